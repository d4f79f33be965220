/*
 * Specializes BottomInfoWithIconListDialogMain for a list of HintLocalData, and after the base
 * populate runs, it recolors d from a style attribute. Its nested builder inherits everything from
 * BottomInfoWithIconListDialogMainBuilder.
 */
package cn.com.torrovo.widget.dialog

import android.app.Activity
import android.content.Context
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import unnamed.getColorStateListByStyle

class BottomInfoWithIconListDialog(
    context: Context,
    title: CharSequence?,
    dataList: ArrayList<HintLocalData>,
    linkText: CharSequence?,
    onLinkListener: ((TextView) -> Unit)?
) : BottomInfoWithIconListDialogMain(
    context = context,
    title = title,
    dataList = dataList,
    linkText = linkText,
    onLinkListener = onLinkListener
) {

    /**
     * super.populate() runs first, so this color is set only after the base populate returns.
     */
    override fun populate() {
        super.populate()
        mContentBinding.d.apply {
            setTextColor(this@BottomInfoWithIconListDialog.context.getColorStateListByStyle(styleId = R.attr.color_c1e1e1e_c034854))
        }
    }

    class BottomInfoWithIconListDialogBuilder(activity: Activity) : BottomInfoWithIconListDialogMain.BottomInfoWithIconListDialogMainBuilder(activity)
}
