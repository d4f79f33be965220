/*
 * Turns raw touches into a click or a vertical drag. A gesture becomes a drag once it moves past
 * the touch slop from ACTION_DOWN. From then on, each move reports its step to onMove, and UP or
 * CANCEL ends it with onRelease.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Touches on a pinned message: a tap is a click; a drag passes each vertical step to
 * [Callback.onMove] and its end to [Callback.onRelease].
 */
class SwipeTouchHandler(context: Context, private val callback: Callback) : View.OnTouchListener {

    interface Callback {
        fun onClick()
        fun onMove(deltaY: Float)
        fun onRelease()
    }

    /**
     * This is the distance a finger may wander before a press counts as a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startY = 0f
    private var lastY = 0f
    private var dragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.rawY
                lastY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // With a slop of 8 and a move of 10 px, dragging starts. Because lastY follows
                // every move, the first onMove gets only the last step, not the full 10 px.
                if (!dragging && Math.abs(event.rawY - startY) > touchSlop) {
                    dragging = true
                }
                if (dragging) {
                    // rawY is in screen coordinates, so moving the view does not distort these
                    // steps.
                    callback.onMove(event.rawY - lastY)
                }
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) callback.onRelease() else callback.onClick()
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture never counts as a click.
                if (dragging) callback.onRelease()
                dragging = false
            }
        }
        // Every event is consumed, so this handler sees the whole gesture and click listeners on v
        // do not fire.
        return true
    }
}
