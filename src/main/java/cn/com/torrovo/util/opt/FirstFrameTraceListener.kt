/*
 * Draw listener that, on the view's first draw, stops one trace and starts the next, making that
 * frame the boundary between two phases; it runs once and removes itself in a later post.
 */
package cn.com.torrovo.util.opt

import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import unnamed.CrashReporter

class FirstFrameTraceListener(
    val stopTrace: PerfTraceUtil.StartTrace,
    val intent: Intent?,
    val startTrace: PerfTraceUtil.StartTrace,
    val view: View) :
    ViewTreeObserver.OnDrawListener {
    var pending = true

    override fun onDraw() {
        if (pending) {
            pending = false
            // Stop comes first: if it clears cold-start traces, the following start of a
            // cold-start trace returns early.
            PerfTraceUtil.stopTrace(stopTrace, intent)
            PerfTraceUtil.startTrace(startTrace, intent)
            view.post { removeListenerSafely(view, this) }
        }
    }

    companion object {
        /** 移除绘制监听器，异常时上报 */
        private fun removeListenerSafely(view: View, listener: FirstFrameTraceListener) {
            try {
                view.getViewTreeObserver().removeOnDrawListener(listener)
            } catch (e: Exception) {
                CrashReporter.recordException(Exception("firstFrameTrace Exception:" + e.message))
            }
        }
    }
}
