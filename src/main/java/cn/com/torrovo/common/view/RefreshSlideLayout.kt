/*
 * A FrameLayout that asks its ancestors not to intercept the rest of a gesture once a finger has
 * moved past the touch slop mostly along the chosen axis. It tracks the down point and a dragging
 * flag across one gesture, and it clears both the flag and the request on release or cancel. It
 * never intercepts for itself; the result always comes from FrameLayout.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 *
 * Describe : 刷新布局，控制模式为垂直滑动
 */
class RefreshSlideLayout @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    private var horizontalMode = 0
    private val verticalMode = 1
    /**
     * Nothing in this class changes it, so detection is always vertical.
     */
    private var direction = verticalMode
    private val touchSlop: Int


    private var downX = 0f
    private var downY = 0f
    private var dragging = false


    // 滑动模式 0 水平滑动
    // 滑动模式 1 垂直滑动


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 接触点的坐标与最后更新的位置
                    downX = ev.x
                    downY = ev.y
                    // 滑动标识
                    dragging = false
                }

                MotionEvent.ACTION_MOVE -> {
                    if (!dragging) {
                        //判断触摸的模式是哪种模式
                        val dx = abs(ev.x - downX).toDouble()
                        val dy = abs(ev.y - downY).toDouble()
                        //水平滑动
                        if (direction == horizontalMode) {
                            dragging = dx > touchSlop && dx > dy
                            //垂直滑动
                        } else if (direction == verticalMode) {
                            // Example: with a slop of 8 px, moving 3 px across and 12 px down
                            // marks a vertical drag.
                            dragging = dy > touchSlop && dy > dx
                        }
                    }

                    // This is sent on every move, so once dragging is set the ancestors stay
                    // blocked for the rest of the gesture.
                    parent.requestDisallowInterceptTouchEvent(dragging)
                }

                MotionEvent.ACTION_CANCEL -> {
                    // 停止拖拽
                    dragging = false
                    parent.requestDisallowInterceptTouchEvent(false)
                }

                MotionEvent.ACTION_UP -> {
                    // 停止拖拽
                    dragging = false
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.onInterceptTouchEvent(ev)
    }

    init {
        // Scaled for screen density; it is assigned here because the property has no initializer.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }
}
