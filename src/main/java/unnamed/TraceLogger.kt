package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Trace lines of the quote feed (a market seen as closed, with the times compared): written to
 * the log with their code and the time they were made.
 */
object TraceLogger {

    @JvmStatic
    fun record(message: String, code: String, timeMillis: Long) {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(Date(timeMillis))
        LogUtil.w("TraceLogger", "[$code] $time $message")
    }
}
