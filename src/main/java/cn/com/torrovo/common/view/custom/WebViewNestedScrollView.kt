/*
 * Scroll container that lets a direct WebView child keep horizontal drags while the container
 * keeps vertical scrolling. For touches over the WebView, onInterceptTouchEvent compares movement
 * since ACTION_DOWN with the touch slop and records a horizontal drag in horizontalDragging.
 * onTouchEvent reads that flag to decline such events. The flag is cleared at every ACTION_DOWN,
 * and exceptions from the base touch handler go to CrashReporter.
 */
package cn.com.torrovo.common.view.custom

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebView

import androidx.core.widget.NestedScrollView

import kotlin.math.abs

import unnamed.CrashReporter

class WebViewNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    private var downX = 0f
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var horizontalDragging: Boolean = false // 是否进入水平滑动模式

    /**
     * Tests raw event coordinates against the WebView's global visible rectangle, so only its
     * visible part counts.
     */
    private fun isInsideView(ev: MotionEvent, view: View): Boolean {
        val viewRect = Rect()
        view.getGlobalVisibleRect(viewRect)
        return viewRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    /**
     * 动态查找 WebView 子控件
     */
    fun findWebView(): WebView? {
        // Checks direct children only and returns the first WebView.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is WebView) return child
        }
        return null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val webView = findWebView() ?: return super.onInterceptTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            horizontalDragging = false // 每次新手势开始时重置
        }

        if (isInsideView(ev, webView)) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                    horizontalDragging = false // 重置状态
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = abs(ev.x - downX)
                    val dy = abs(ev.y - downY)

                    // Example with touchSlop 8: dx 20 and dy 5 are not intercepted, so the WebView
                    // keeps the drag. dx 3 and dy 12 are intercepted for vertical scrolling.
                    // Movement within the slop falls through to the base class.
                    if (dx > touchSlop && dx > dy) {
                        if (!horizontalDragging) {
                            // Stays set until the next ACTION_DOWN.
                            horizontalDragging = true // 标记进入了水平滑动模式
                        }
                        return false // 水平滑动时，让 WebView 处理
                    } else if (dy > touchSlop) {
                        return true // 竖向滚动，ScrollView 处理
                    }
                }
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            val webView = findWebView()
            // Declines events over the WebView once this gesture has been seen as a horizontal
            // drag.
            if (webView != null && isInsideView(ev, webView) && horizontalDragging) {
                return false
            }
            return super.onTouchEvent(ev)
        }catch (e: Exception){
            CrashReporter.recordException(Exception("WebViewNestedScrollView onTouchEvent Exception:${e.message}"))
        }
        return false
    }
}
