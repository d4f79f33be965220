/*
 * Reuses BottomTimeDialogMain's content and builder, changing only the backgrounds of the views b
 * and c. The backgrounds are applied after the base content setup, and each view's tint is cleared
 * so the drawable shows with its own colours.
 */
package cn.com.torrovo.history.ui

import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import unnamed.TimeFilterViewModel

class BottomTimeDialog(
    context: Context,
    title: String,
    viewModel: TimeFilterViewModel
) : BottomTimeDialogMain(context, title, viewModel) {

    override fun onCreateContent() {
        // The base setup runs first, and these background overrides are applied on top of it.
        super.onCreateContent()
        mContentBinding.b.apply {
            setBackgroundResource(R.drawable.shape_ce35728_r100)
            // The tint is cleared after the drawable is set; otherwise an existing tint would
            // recolour it.
            backgroundTintList = null
        }
        mContentBinding.c.apply {
            setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
            backgroundTintList = null
        }
    }

    /**
     * 底部时间筛选对话框构建器
     */
    class BottomTimeDialogBuilder(
        activity: Activity,
        viewModel: TimeFilterViewModel
    ) : BottomTimeDialogMain.DialogProvider(activity, viewModel)
}
