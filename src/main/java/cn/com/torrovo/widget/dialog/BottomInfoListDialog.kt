/*
 * Differs from BottomInfoListDialogMain only in link styling. After the base bindLinkText sets e's
 * visibility, text and underline, this override recolors e from a style attribute. The nested
 * builder adds nothing, and its inherited createDialog already constructs this class.
 */
package cn.com.torrovo.widget.dialog

import android.app.Activity
import android.content.Context
import android.widget.TextView
import cn.com.torrovo.R
import unnamed.getColorStateListByStyle

class BottomInfoListDialog(
    context: Context,
    title: CharSequence?,
    dataList: ArrayList<Any>,
    linkText: CharSequence?,
    onLinkListener: ((TextView) -> Unit)?,
    subDataList: ArrayList<Any>?

) : BottomInfoListDialogMain(
    context = context,
    title = title,
    dataList = dataList,
    linkText = linkText,
    onLinkListener = onLinkListener,
    subDataList = subDataList
) {

    override fun bindLinkText() {
        super.bindLinkText()
        mContentBinding.e.apply {
            setTextColor(this@BottomInfoListDialog.context.getColorStateListByStyle(styleId = R.attr.color_c1e1e1e_c034854))
        }
    }

    class BottomInfoListDialogBuilder(activity: Activity) : BottomInfoListDialogMainBuilder(activity)

}
