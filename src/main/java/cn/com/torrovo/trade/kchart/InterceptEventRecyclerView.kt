package cn.com.torrovo.trade.kchart

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class InterceptEventRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var interceptEnabled = true

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While interceptEnabled is set, every event, not just the first touch, asks the ancestors
        // not to intercept, so a scrolling parent never takes over from this list.
        if (interceptEnabled) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }
}
