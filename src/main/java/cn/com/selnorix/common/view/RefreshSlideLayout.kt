/*
 * Frame that, once a touch has moved past the system touch slop along its set direction, asks its
 * parent to stop intercepting so a child keeps the gesture. The direction is vertical, and nothing
 * here changes it. The layout never intercepts on its own account and returns the FrameLayout
 * result.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class RefreshSlideLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    // 打搅判定阈值（像素）
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    // 记录起始触摸点
    private var downX = 0f
    private var downY = 0f

    // 当前处于拖动状态（已决定把事件给子 view）
    private var isDragging = false

    // 滑动方向（横向或纵向）
    private val horizontal = 0 // 横向
    private val vertical = 1   // 纵向
    private var direction = vertical  // 控制方向

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                    isDragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Once dragging starts, the decision holds until UP or CANCEL, even if the
                    // finger later moves sideways.
                    if (!isDragging) {
                        // 一旦移动距离超过阈值，就认为是在拖动
                        val dx = abs(ev.x - downX)
                        val dy = abs(ev.y - downY)
                        // 方向 × 阈值判定
                        if (direction == horizontal) {
                            isDragging = dx > touchSlop && dx > dy
                        } else if (direction == vertical) {
                            // With a slop of 8px, dy 12 and dx 5 starts a vertical drag, while dy
                            // 12 and dx 15 does not.
                            isDragging = dy > touchSlop && dy > dx
                        }
                    }
                    // 关键：只要拖动了，就通知父级“你别抢我的事件”
                    parent.requestDisallowInterceptTouchEvent(isDragging)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // 手指抬起或取消时，恢复默认拦截行为
                    isDragging = false
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        } catch (e : Exception) {
            // Any exception while tracking is printed and swallowed, so the event still reaches
            // the default handling below.
            e.printStackTrace()
        }
        // 不拦截（由真实 child 决定是否处理这段 MOVE）
        return super.onInterceptTouchEvent(ev)
    }
}
