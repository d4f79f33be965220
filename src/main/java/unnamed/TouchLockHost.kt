package unnamed

import android.view.MotionEvent

/** A chart view whose long press takes the touch from its parents and moves a selection cross. */
interface TouchLockHost {
    /** Keeps the parents from intercepting the touch that is in progress. */
    fun lockTouch()

    fun onLongPressMove(event: MotionEvent)

    fun onLongPressEnd()
}
