/*
 * Lets this list keep a gesture from its parents until the gesture turns mostly vertical.
 * ACTION_DOWN blocks parent interception, and each move then compares its step with the previous
 * event's position.
 */
package cn.com.torrovo.trade.kchart

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class InterceptScrollEventRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var lastX = 0f
    private var lastY = 0f

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val currentX = event.x
        val currentY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 直接拦截手势事件
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas run between consecutive events, not from the down point. Moving from
                // (10,10) to (12,20) gives 2 and 10, so the parent may intercept. Equal deltas
                // keep it blocked.
                val deltaX = currentX - lastX
                val deltaY = currentY - lastY
                // 判断是否向父布局传递事件
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        lastX = currentX
        lastY = currentY
        return super.dispatchTouchEvent(event)
    }
}
