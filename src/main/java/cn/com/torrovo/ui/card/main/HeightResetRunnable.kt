/*
 * Reads the web view's layout params, changes the height in place and sets the params back on the
 * view so the change takes effect.
 */
package cn.com.torrovo.ui.card.main

import android.view.ViewGroup

/**
 * 视图已挂载时将其高度恢复为 wrap_content
 */
class HeightResetRunnable(@JvmField val activity: CardMainActivity) : Runnable {

    /**
     * Does nothing until the web view has a parent.
     */
    override fun run() {
        val view = CardMainActivity.provideWebView(activity)
        var params: ViewGroup.MarginLayoutParams? = null
        // With no web view, or one without a parent, the run does nothing.
        if (view?.getParent() != null) {
            val layoutParams = CardMainActivity.provideWebView(activity)?.getLayoutParams()
            // Only MarginLayoutParams have their height changed.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                params = layoutParams
            }
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            val target = CardMainActivity.provideWebView(activity)
            if (target != null) {
                // Setting the params again, rather than only editing them, makes the view request
                // a new layout.
                target.setLayoutParams(params)
            }
        }
    }
}
