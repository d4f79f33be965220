package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.sign

/**
 * 父ViewPager2协调冲突布局
 */
class NestedScrollableHost : FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Only the first child is checked. With no child this is null, and canChildScroll then returns
     * false.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    private fun getParentViewPager(): ViewPager2? {
        var parentView = parent as? View

        // Walks up to the nearest ViewPager2 ancestor. It yields null once a parent is not a View.
        while (parentView != null && parentView !is ViewPager2) {
            parentView = parentView.parent as? View
        }

        return parentView as? ViewPager2
    }

    /**
     * orientation: 0 横向  1 纵向 ，direction < 0 右手势， > 0左手势
     */
    fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The scroll direction is the opposite sign of the finger delta. For example, delta 30f
        // (finger moving right or down) asks about direction -1. A delta of 0 gives 0.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> false
        }
    }

    private fun updateParentIntercept(e: MotionEvent) {
        val parentViewPager = getParentViewPager() ?: return

        val parentViewPagerOrientation = parentViewPager.orientation
        // Only take part if the child can scroll along the ViewPager2's orientation,
        // otherwise leave interception to the parents
        val canChildScrollSameDirection = canChildScroll(parentViewPagerOrientation, -1.0f)
                || canChildScroll(parentViewPagerOrientation, 1.0f)
        // If the child cannot scroll along the pager's axis at all, the parents' intercept flag is
        // left untouched.
        if (!canChildScrollSameDirection) return

        if (e.action == MotionEvent.ACTION_DOWN) {
            touchDownX = e.x
            touchDownY = e.y
            // Make sure parent(s) don't intercept events
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - touchDownX
            val dy = e.y - touchDownY
            // Calculate the direction of the scroll:
            val isHorizontal = parentViewPagerOrientation == ViewPager2.ORIENTATION_HORIZONTAL
            // Halve the distance along the pager's orientation, so the child needs
            // twice the touch slop in that direction
            val scaledDx = Math.abs(dx) * if (isHorizontal) .5f else 1f
            val scaledDy = Math.abs(dy) * if (isHorizontal) 1f else .5f

            // Example: with touchSlop 8px on a horizontal pager, dx must pass 16px but dy only
            // 8px.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // This is true when the dominant movement runs across the pager's axis.
                val disallowIntercept: Boolean = if (isHorizontal == scaledDy > scaledDx) {
                    // Gesture is perpendicular to the pager, let the parents intercept
                    false
                } else {
                    // Gesture is along the pager
                    if (canChildScroll(parentViewPagerOrientation, if (isHorizontal) dx else dy)) {
                        // Child can scroll that way, keep the events for it
                        true
                    } else {
                        // Child can't scroll that way, let the parents intercept
                        false
                    }
                }
                parent.requestDisallowInterceptTouchEvent(disallowIntercept)
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        updateParentIntercept(e)
        // This view never intercepts beyond the default. It only changes whether its parents may
        // intercept.
        return super.onInterceptTouchEvent(e)
    }
}
