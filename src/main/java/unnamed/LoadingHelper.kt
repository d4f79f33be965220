/*
 * The spinner layer is a clickable FrameLayout, filling the activity's decor view, with a centred
 * ProgressBar. show and dismiss find it again by its tag, which is the class name, so no reference
 * to the layer is kept. The lazy singleton instance only looks up the front activity through
 * ActivityStack before calling them.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A loading spinner laid over the whole of an activity, which also swallows touches while it shows.
 * [setLoading] acts on the activity in front.
 */
class LoadingHelper private constructor() {

    fun setLoading(loading: Boolean) {
        // With no activity in front the call does nothing.
        val activity = ActivityStack.getInstance().currentActivity() ?: return
        if (loading) show(activity) else dismiss(activity)
    }

    companion object {
        private val TAG = LoadingHelper::class.java.name

        @JvmStatic
        val instance: LoadingHelper by lazy { LoadingHelper() }

        @JvmStatic
        fun show(activity: Activity) {
            val decor = activity.window?.decorView as? ViewGroup ?: return
            // A second show while the layer is up does nothing, so one dismiss removes it; show
            // calls are not counted.
            if (decor.findViewWithTag<FrameLayout>(TAG) != null) return
            val layer = FrameLayout(activity).apply {
                tag = TAG
                // Clickable, so touches stop at the layer instead of reaching the views under it.
                isClickable = true
                addView(ProgressBar(activity), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            decor.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        @JvmStatic
        fun dismiss(activity: Activity?) {
            // A null activity or one without a ViewGroup decor view is ignored.
            val decor = activity?.window?.decorView as? ViewGroup ?: return
            decor.findViewWithTag<FrameLayout>(TAG)?.let { decor.removeView(it) }
        }
    }
}
