package unnamed

import android.view.MotionEvent
import android.view.ScaleGestureDetector

/** Gesture handling that a chart view hands its touch events to before it scrolls or scales. */
interface GestureDelegate {
    fun onTouchEvent(event: MotionEvent)

    fun onDown(event: MotionEvent): Boolean

    fun onLongPress(event: MotionEvent)

    /** True when the delegate consumed the scroll, so the chart must not move. */
    fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean

    fun onScale(detector: ScaleGestureDetector)

    fun onSingleTapUp(event: MotionEvent): Boolean
}
