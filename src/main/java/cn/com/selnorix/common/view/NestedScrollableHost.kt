/*
 * Decides, for a single scrollable child inside a ViewPager2, whether the pager may take each
 * gesture, using the same slop and axis test as the multi-pager host. It only toggles ancestor
 * interception and never changes the pager's input setting. It never consumes events itself.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

class NestedScrollableHost : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var initialX = 0f
    private var initialY = 0f

    /**
     * Any view type may be the child; only its canScroll checks are used.
     */
    private val child get() = if (childCount > 0) { getChildAt(0) } else { null }

    private val parentViewPager: ViewPager2?
        get() {
            var v = parent
            while (v !is ViewPager2 && v != null) {
                v = v.parent
            }
            return v as? ViewPager2
        }

    /**
     * An unknown orientation returns false, so the early return in handleTouchEvent skips all
     * handling instead of throwing.
     */
    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        val direction = -delta.sign.toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> false
        }
    }

    fun handleTouchEvent(e: MotionEvent) {
        val orientation = parentViewPager?.orientation ?: return

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        // Interception stays blocked from touch down until a move past the slop settles who owns
        // the gesture.
        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialX
            val dy = e.y - initialY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // Movement along the parent pager's axis counts half
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

            // Below the slop nothing changes, so the block set on touch down remains in force.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                        // Child can scroll, disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    /**
     * Handling happens before the default result is returned, so this view itself never
     * intercepts.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        e?.let {
            handleTouchEvent(e)
        }
        return super.onInterceptTouchEvent(e)
    }
}
