package unnamed

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * Performance traces of app code: each trace is started when it is made and its caller stops it.
 */
object PerfMonitor {

    @JvmStatic
    fun startTrace(name: String): Trace = FirebasePerformance.getInstance().newTrace(name).apply { start() }
}
