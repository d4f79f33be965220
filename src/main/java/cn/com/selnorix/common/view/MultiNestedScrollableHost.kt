/*
 * Wraps a ViewPager2 placed inside another ViewPager2 and, on every touch it sees during
 * interception, decides whether its ancestors may take the gesture. On touch down it records the
 * start point and blocks ancestor interception. When this is the outermost host and a further
 * ViewPager2 lies inside its child, it also turns off the parent pager's user input. Once a move
 * passes the touch slop, a perpendicular drag, or a parallel drag the child cannot continue, hands
 * control back to the ancestors, and the latter case also re-enables the parent pager. Up or
 * cancel re-enables it as well.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

class MultiNestedScrollableHost : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var initialX = 0f
    private var initialY = 0f
    /**
     * Set by findChildViewPager and never cleared, so once a nested pager is found it stays
     * recorded.
     */
    private var childViewPager = null as? ViewPager2
    /**
     * The first child must be a ViewPager2, since the cast would throw for any other view type.
     */
    private val child get() = if (childCount > 0) { getChildAt(0) as ViewPager2 } else { null }
    /**
     * Walks up the ancestors; null means no enclosing host exists, which makes this the outermost
     * one.
     */
    private val parentHost get() = run {
        var parent = parent
        while (parent !is MultiNestedScrollableHost && parent != null) parent = parent.parent
        parent as? MultiNestedScrollableHost
    }

    private val parentViewPager
        get() = run {
            var parent = parent
            while (parent !is ViewPager2 && parent != null) parent = parent.parent
            parent as? ViewPager2
        }

    /**
     * A positive delta (finger moving right or down) gives direction -1, asking whether the child
     * can scroll back toward its start. Orientation 0 is horizontal, 1 vertical, and any other
     * value throws.
     */
    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        val direction = -delta.sign.toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Searches depth-first below view, not view itself, and records a ViewPager2 found there.
     */
    fun findChildViewPager(view: View?) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                if (childView is ViewPager2) {
                    childViewPager = childView
                    return
                } else {
                    findChildViewPager(childView)
                }
            }
        }
    }

    fun handleTouchEvent(e: MotionEvent) {
        val orientation = parentViewPager?.orientation ?: return

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y

            findChildViewPager(child)
            // All three conditions together restrict disabling the parent pager to the outermost
            // host that contains a nested pager.
            if (childViewPager != null && parentHost == null && parentViewPager != null) {
                parentViewPager?.apply {
                    isUserInputEnabled = false
                }
            }

            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialX
            val dy = e.y - initialY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // Movement along the parent pager's axis counts half
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
            // Example with a horizontal parent and a slop of 16: dx 30 and dy 20 scale to 15 and
            // 20. Only dy passes the slop, and since the vertical value dominates the drag counts
            // as perpendicular.
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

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
                        if (childViewPager != null && parentHost == null && parentViewPager != null) {
                            parentViewPager?.apply {
                                isUserInputEnabled = true
                            }
                        }
                    }
                }
            }
        } else if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
            // Input is restored on up or cancel whether or not a nested pager was found, so a
            // disable from touch down never outlives the gesture.
            if (parentHost == null && parentViewPager != null) {
                parentViewPager?.apply {
                    isUserInputEnabled = true
                }
            }
        }
    }

    /**
     * Returns the FrameLayout result, so this view only steers its ancestors and leaves the events
     * with its children.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        e?.let {
            handleTouchEvent(e)
        }
        return super.onInterceptTouchEvent(e)
    }
}
