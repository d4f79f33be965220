/*
 * A scrolling-view behavior that stops scrolling and flinging inside the scrolling child when a
 * touch goes down at or above that child's top, before the usual behavior handling runs.
 */
package cn.com.torrovo.common.view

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

class RecyclerViewBehavior(context: Context?, attributeSet: AttributeSet?) :
    AppBarLayout.ScrollingViewBehavior(context, attributeSet) {

    // 判断触摸点是否在该视图顶部的下方
    fun isTouchBelowView(child: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        child.getLocationOnScreen(location)
        // rawY and the location are both screen coordinates, so parent offsets do not affect the
        // comparison.
        return ev.rawY > location[1]
    }


    // 递归停止所有滑动和惯性滑动
    fun stopScrollingRecursively(view: View?) {
        when (view) {
            is RecyclerView -> {
                view.stopNestedScroll()
                view.stopScroll()
            }
            is ViewPager -> {
                // Follows only the child whose index equals currentItem.
                stopScrollingRecursively(view.getChildAt(view.currentItem))
            }
            is ViewPager2 -> {
                // ViewPager2 keeps its pages in an inner RecyclerView child, which the recursion
                // reaches and stops.
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    if (child is ViewGroup) {
                        stopScrollingRecursively(child)
                    }
                }
            }
        }
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: View,
        ev: MotionEvent
    ): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // 判断触摸事件是否在子项下方
            if (!isTouchBelowView(child, ev)) {

                // 递归停止所有滑动和惯性滑动
                stopScrollingRecursively(child)


            }
        }
        // The result always comes from the superclass; this behavior never intercepts on its own.
        return super.onInterceptTouchEvent(parent, child, ev)
    }


}
