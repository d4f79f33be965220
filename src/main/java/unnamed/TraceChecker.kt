package unnamed

import com.google.firebase.perf.metrics.Trace

/**
 * 性能 Trace 的时长检查
 */
object TraceChecker {

    /** Whether [trace] has run longer than [maxMicros] microseconds. */
    @JvmStatic
    fun exceeds(trace: Trace, maxMicros: Long): Boolean = trace.elapsedMs * 1000L > maxMicros
}
