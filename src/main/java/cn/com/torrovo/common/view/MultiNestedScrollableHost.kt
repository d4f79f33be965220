/*
 * Wraps one ViewPager2, its first child, and decides whether the child or the nearest ancestor
 * ViewPager2 gets a drag. On ACTION_DOWN it blocks ancestor interception, and when it is the
 * outermost host around a further pager, it disables the ancestor's user input. On ACTION_MOVE it
 * keeps or releases that block by drag direction and by whether the child can still scroll. On
 * ACTION_UP or ACTION_CANCEL, the outermost host re-enables the ancestor.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL
import kotlin.math.absoluteValue
import kotlin.math.sign

// 处理 ViewPager2 多层嵌套时的滑动冲突
class MultiNestedScrollableHost : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f
    /**
     * Throws ClassCastException if the first child is not a ViewPager2, and gives null when there
     * are no children.
     */
    private val child: ViewPager2? get() = if (childCount > 0) getChildAt(0) as ViewPager2 else null
    /**
     * Never cleared, so a pager found on an earlier gesture stays recorded.
     */
    private var innerPager: ViewPager2? = null

    init { touchSlop = ViewConfiguration.get(context).scaledTouchSlop }

    /**
     * Null means this host is outermost, and only the outermost host toggles the ancestor pager's
     * user input.
     */
    private val parentHost: MultiNestedScrollableHost?
        get() {
            var v = parent as? View
            while (v != null && v !is MultiNestedScrollableHost) v = (v.parent as? View)
            return v as? MultiNestedScrollableHost
        }

    private val parentViewPager: ViewPager2?
        get() {
            var v = parent as? View
            while (v != null && v !is ViewPager2) v = (v.parent as? View)
            return v as? ViewPager2
        }

    /**
     * The direction has the opposite sign of the finger movement: a delta of +30 gives -1, which
     * asks whether the child can scroll back toward its start. A delta of 0 gives 0, and a missing
     * child gives false.
     */
    fun canScrollInDirection(parentOrientation: Int, delta: Float): Boolean {
        val direction = -delta.sign.toInt()
        return when (parentOrientation) {
            ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction)
            ORIENTATION_VERTICAL -> child?.canScrollVertically(direction)
            else -> throw IllegalArgumentException()
        } ?: false
    }

    /**
     * Depth-first search below view for the first ViewPager2. The view passed in is not itself
     * matched.
     */
    fun findInnerPager(view: View?) {
        if (view !is ViewGroup) return
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child is ViewPager2) {
                innerPager = child
                return
            }
            findInnerPager(child)
        }
    }

    fun handleTouchEvent(e: MotionEvent) {
        val parentPager = parentViewPager ?: return
        val orientation = parentPager.orientation
        // If the child cannot scroll either way along the ancestor's axis, the ancestor handles
        // the gesture normally.
        if (!canScrollInDirection(orientation, -1f) && !canScrollInDirection(orientation, 1f)) return

        if (e.action == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y

            findInnerPager(child)

            if (innerPager != null && parentHost == null && parentViewPager != null) {
                parentViewPager?.setUserInputEnabled(false)
            }

            parent.requestDisallowInterceptTouchEvent(true)

        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - downX
            val dy = e.y - downY
            val isVpHorizontal = orientation == ORIENTATION_HORIZONTAL
            // 与父 ViewPager2 同方向的位移按一半计算
            val scaledDx = dx.absoluteValue * (if (isVpHorizontal) .5f else 1f)
            val scaledDy = dy.absoluteValue * (if (isVpHorizontal) 1f else .5f)

            // Example with a horizontal ancestor and touchSlop 16: dx 40 and dy 30 give scaledDx
            // 20 and scaledDy 30, so the drag counts as cross-axis and ancestors may intercept. A
            // pure along-axis drag must exceed twice the slop.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    val delta = if (isVpHorizontal) dx else dy
                    // The child keeps the gesture while it can scroll that way. At its edge,
                    // ancestors may intercept, and the outermost host lets the ancestor pager page
                    // again.
                    if (canScrollInDirection(orientation, delta)) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                        if (innerPager != null && parentHost == null && parentViewPager != null) {
                            parentViewPager?.setUserInputEnabled(true)
                        }
                    }
                }
            }
        } else if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
            // This check needs no inner pager, so the outermost host ends every tracked gesture
            // with the ancestor's input enabled.
            if (parentHost == null && parentViewPager != null) {
                parentViewPager?.setUserInputEnabled(true)
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleTouchEvent(e)
        // Only observes the event and returns the FrameLayout result, so this host does not take
        // the gesture itself.
        return super.onInterceptTouchEvent(e)
    }
}
