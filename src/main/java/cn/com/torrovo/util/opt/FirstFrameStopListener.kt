/*
 * Draw listener that, on the view's first draw, stops each given trace through PerfTraceUtil, then
 * drops every cold-start trace and marks startup finished; its own removal is posted because
 * ViewTreeObserver rejects removing a draw listener during onDraw.
 */
package cn.com.torrovo.util.opt

import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import unnamed.CrashReporter

class FirstFrameStopListener(
    val traces: Array<out PerfTraceUtil.StartTrace>,
    val view: View,
    val intent: Intent?
) :
    ViewTreeObserver.OnDrawListener {
    /**
     * Keeps the work one-shot if more frames draw before the posted removal runs.
     */
    var pending = true

    override fun onDraw() {
        if (pending) {
            pending = false
            // 在这里停止所有传入的Trace
            for (trace in traces) {
                PerfTraceUtil.stopTrace(trace, intent)
            }
            PerfTraceUtil.clearStartTraces()
            view.post { removeListenerSafely(view, this) }
        }
    }

    companion object {
        /** 移除绘制监听器，异常时上报 */
        private fun removeListenerSafely(view: View, listener: FirstFrameStopListener) {
            try {
                view.viewTreeObserver.removeOnDrawListener(listener)
            } catch (e: Exception) {
                CrashReporter.recordException(Exception("stopTraceOnFirstFrame Exception:" + e.message))
            }
        }
    }
}
