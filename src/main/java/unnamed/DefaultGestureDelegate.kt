package unnamed

import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * The chart's long-press selection: a long press locks the touch and shows the cross, moves then
 * move it, and lifting the finger (or a second finger scaling) ends it. While it runs, scrolls are
 * consumed and flings are not started.
 */
class DefaultGestureDelegate(private val host: TouchLockHost) : GestureDelegate, ChartAnimator {
    private var longPressing = false

    override fun onTouchEvent(event: MotionEvent) {
        if (!longPressing) return
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> host.onLongPressMove(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stop()
        }
    }

    override fun onDown(event: MotionEvent): Boolean {
        return !longPressing
    }

    override fun onLongPress(event: MotionEvent) {
        longPressing = true
        host.lockTouch()
        host.onLongPressMove(event)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = longPressing

    override fun onScale(detector: ScaleGestureDetector) {
        stop()
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean = longPressing

    override fun isRunning(): Boolean = longPressing

    override fun stop() {
        if (!longPressing) return
        longPressing = false
        host.onLongPressEnd()
    }
}
