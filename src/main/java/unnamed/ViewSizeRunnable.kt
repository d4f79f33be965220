package unnamed

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

/**
 * Posted to a small view once it is laid out: widens the area that takes its taps by [extra]
 * pixels on every side, through a touch delegate on its parent.
 */
open class ViewSizeRunnable(private val view: View, private val extra: Int) : Runnable {
    override fun run() {
        val parent = view.parent as? View ?: return
        val bounds = Rect()
        view.getHitRect(bounds)
        bounds.inset(-extra, -extra)
        parent.touchDelegate = TouchDelegate(bounds, view)
    }
}

/** Widens the tap area of a small entry view by 10 dp on every side. */
class PostRunnable(view: View) : ViewSizeRunnable(view, (view.resources.displayMetrics.density * 10).toInt())
