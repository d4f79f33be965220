/*
 * Lets the user drag the first child anywhere inside this frame with ViewDragHelper, and keeps the
 * child fully within bounds. The stored childLeft and childTop are the only position state.
 * onLayout places every child there, the drag clamps update them during a drag, and
 * setChildPosition sets them from code. The initial spot comes from the setOnChildPosition
 * provider, or is bottom-center when there is no provider or it returns null. It is applied after
 * the first global layout and on each size change. On release the final offset goes to the
 * released listener, and a KLineDrawingToolbar child is told when a drag starts and ends.
 */
package cn.com.torrovo.common.view.kchart.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

class DragLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Top-left offset of the children in this layout's coordinates, written both by
     * setChildPosition and by the drag clamps.
     */
    private var childLeft = 0
    private var childTop = 0

    private var childPositionProvider: (() -> Pair<Int, Int>?)? = null
    private var viewReleasedListener: ((Int, Int) -> Unit)? = null
    private val viewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    init {
        //通过viewTreeObserver添加全局的监听器，实现当view大小测量完成时，设置childView的位置
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so this placement runs once; later size changes are handled in
                // onSizeChanged.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (childCount > 0) {
                    applyChildPosition()
                }
            }
        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercept = false
        if (childCount > 0) {
            val childView = getChildAt(0)
            // Only touches inside the first child's current bounds go to the drag helper, so
            // touches elsewhere are never intercepted.
            if (ev.x >= childView.left && ev.x <= childView.right &&
                ev.y >= childView.top && ev.y <= childView.bottom
            ) {
                intercept = viewDragHelper.shouldInterceptTouchEvent(ev)
            }
        }
        return intercept
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        viewDragHelper.processTouchEvent(event)
        // Consumes events only while the helper is not idle (state 0), that is, while dragging or
        // settling.
        return viewDragHelper.viewDragState != 0
    }

    /**
     * super is not called, so gravity and margins are ignored: every child is placed at the stored
     * offset with its measured size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        for (i in 0 until count) {
            val childView = getChildAt(i)
            val width = childView.measuredWidth
            val height = childView.measuredHeight
            childView.layout(childLeft, childTop, childLeft + width, childTop + height)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (childCount > 0 && w > 0 && h > 0) {
            applyChildPosition()
        }
    }

    fun resetChildPosition() {
        if (childCount == 0) return
        val childView = getChildAt(0)
        // Example: a 1080 px wide layout with a 600 px child gives left 240, and the top puts the
        // child flush with the bottom edge.
        val centerX = (measuredWidth - childView.measuredWidth) / 2
        val bottomY = measuredHeight - childView.measuredHeight
        setChildPosition(centerX, bottomY)
    }

    fun setChildPosition(left: Int, top: Int) {
        if (childCount == 0) return
        val childView = getChildAt(0)
        // Clamped so the child stays inside: with a layout 1080 px wide and a child 600 px wide, a
        // left of 900 becomes 480 and a left of -50 becomes 0.
        val safeLeft = left.coerceIn(0, measuredWidth - childView.measuredWidth)
        val safeTop = top.coerceIn(0, measuredHeight - childView.measuredHeight)
        childLeft = safeLeft
        childTop = safeTop
        // Only the stored offset changes here; the child moves when the requested layout reaches
        // onLayout.
        requestLayout()
    }

    fun applyChildPosition() {
        // A missing provider and a provider that returns null both fall back to bottom-center.
        val position = childPositionProvider?.invoke() ?: run {
            resetChildPosition()
            return
        }
        setChildPosition(position.first, position.second)
    }

    fun setOnChildPosition(action: (() -> Pair<Int, Int>?)?) {
        childPositionProvider = action
    }

    fun setOnViewReleased(action: ((Int, Int) -> Unit)?) {
        viewReleasedListener = action
    }

    inner class DragCallback : ViewDragHelper.Callback() {
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Writing the clamped value back keeps onLayout in step with the drag, so a relayout
            // does not snap the child back to an older spot.
            childLeft = left.coerceIn(0, measuredWidth - child.measuredWidth)
            return childLeft
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            childTop = top.coerceIn(0, measuredHeight - child.measuredHeight)
            return childTop
        }

        /**
         * These ranges equal the free space the child can travel on each axis, and a non-zero
         * value lets the helper treat moves on that axis as drags.
         */
        override fun getViewHorizontalDragRange(child: View): Int =
            measuredWidth - child.measuredWidth

        override fun getViewVerticalDragRange(child: View): Int =
            measuredHeight - child.measuredHeight

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            (getChildAt(0) as? KLineDrawingToolbar)?.setDragUp(false)
            // Reports the last clamped offset.
            viewReleasedListener?.invoke(childLeft, childTop)
        }

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            (getChildAt(0) as? KLineDrawingToolbar)?.setDragUp(true)
            // Any child under the pointer may be captured.
            return true
        }
    }
}
