/*
 * Reuses the filter dialog from BottomCommunityFilterDialogMain and only recolors its title after
 * the parent content is created. The color comes from a theme attribute and is resolved lazily on
 * first use. The nested builder only inherits the parent builder.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import unnamed.ThemeUtils

class BottomCommunityFilterDialog
    constructor(context: Context) : BottomCommunityFilterDialogMain(context) {

    private val color_c1e1e1e_c034854: Int by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_c034854) }

    override fun onCreateContent() {
        super.onCreateContent()
        mContentBinding.tvTitle.setTextColor(color_c1e1e1e_c034854)
    }


    class BottomCommunityFilterDialogBuilder(
        activity: Activity
    ) : BottomCommunityFilterDialogMain.BottomCommunityFilterDialogMainBuilder(activity)
}
