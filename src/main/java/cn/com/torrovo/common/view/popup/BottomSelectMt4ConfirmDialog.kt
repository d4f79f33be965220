/*
 * Uses the same two-action confirm sheet as its base, but recolors the confirm text after the base
 * has bound the content and click handlers.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class BottomSelectMt4ConfirmDialog(context: Context) :
    BottomSelectMt4ConfirmDialogMain(context) {

    class ConfirmDialogBuilder(activity: Activity) : BottomSelectMt4ConfirmDialogMain.Builder(activity)

    /**
     * Resolved once, on its first use in onCreateContent.
     */
    private val c1e1e1e by lazy { ContextCompat.getColor(context, R.color.c1e1e1e) }

    override fun onCreateContent() {
        super.onCreateContent()

        mContentBinding.tvConfirm.setTextColor(c1e1e1e)
    }
}
