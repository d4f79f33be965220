/*
 * Scrolling behaviour for a view under an AppBarLayout. When a new touch starts at or above the
 * child's top edge on screen, it halts any ongoing scroll in that child. stopScrolling walks into
 * pagers to reach the RecyclerView doing the scrolling, and normal interception then proceeds
 * unchanged.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout

class RecyclerViewBehavior(context: Context, attrs: AttributeSet?) : AppBarLayout.ScrollingViewBehavior(context, attrs) {
    private fun isTouchOutside(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rawY = event.rawY
        // Compares only the vertical screen position: the result is true when the touch lies below
        // the view's top edge.
        return rawY > location[1]
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout, child: View,
        ev: MotionEvent
    ): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (!isTouchOutside(child, ev)) {
                stopScrolling(child)
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    private fun stopScrolling(view: View) {
        if (view is RecyclerView) {
            view.stopNestedScroll()
            view.stopScroll()
        } else if (view is ViewPager) {
            // Picks the child whose index equals the current item and repeats the checks on it.
            view.getChildAt(view.getCurrentItem())?.let { stopScrolling(it) }
        } else if (view is ViewPager2) {
            // Recurses into each ViewGroup child, which reaches the RecyclerView that ViewPager2
            // holds internally.
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                if (child is ViewGroup) {
                    stopScrolling(child)
                }
            }
        }
    }
}
