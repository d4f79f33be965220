/*
 * Writes trade log lines under one Logcat tag, with optional call type, code and elapsed time.
 * Every entry point builds its text with line, and most add a fixed word at the front such as
 * "request" or "error".
 */
package unnamed

import android.util.Log

/**
 * The trading log: requests, responses and errors of orders and chart data, each with the type of
 * call and the time it has taken since [startTime] (milliseconds since the epoch).
 */
object LogUtils {
    private const val TAG = "TradeLog"

    /**
     * Example: message "open", type "order", code 200 and a start 1000 ms ago give "[order] open
     * code:200  cost:1000ms". A null or non-positive startTime leaves out the cost.
     */
    private fun line(message: String, type: String?, startTime: Long?, code: Any? = null): String = buildString {
        if (!type.isNullOrEmpty()) append('[').append(type).append("] ")
        append(message)
        if (code != null) append("  code:").append(code)
        if (startTime != null && startTime > 0) append("  cost:").append(System.currentTimeMillis() - startTime).append("ms")
    }

    fun debug(message: String, type: String? = null, startTime: Long? = null) {
        Log.d(TAG, line(message, type, startTime))
    }

    fun info(message: String, type: String? = null, startTime: Long? = null) {
        Log.i(TAG, line(message, type, startTime))
    }

    fun error(message: String, type: String? = null, startTime: Long? = null) {
        Log.e(TAG, line(message, type, startTime))
    }

    /**
     * startTime is not used here, so start and request lines carry no cost.
     */
    fun logStart(message: String, type: String?, startTime: Long) {
        Log.i(TAG, "start " + line(message, type, null))
    }

    fun logRequest(message: String, type: String?, startTime: Long) {
        Log.i(TAG, "request " + line(message, type, null))
    }

    fun logResponse(message: String, type: String?, startTime: Long) {
        Log.i(TAG, "response " + line(message, type, startTime))
    }

    fun logSuccess(message: String, type: String?, startTime: Long) {
        Log.i(TAG, "success " + line(message, type, startTime))
    }

    fun logEnd(message: String, type: String?, startTime: Long) {
        Log.i(TAG, "end " + line(message, type, startTime))
    }

    fun logError(message: String, code: Any?, type: String?, startTime: Long) {
        Log.e(TAG, "error " + line(message, type, startTime, code))
    }

    /**
     * No type is passed, so this line never has a bracketed prefix.
     */
    fun log(message: String, code: Any?, startTime: Long) {
        Log.i(TAG, line(message, null, startTime, code))
    }

    /** The same log, for callers that reach it as LogUtils.logger. */
    val logger: LogUtils get() = this

    /**
     * The message is empty, so the line shows only the optional type, code and cost after
     * "failure".
     */
    fun logFailure(code: Any?, type: String?, startTime: Long) {
        Log.e(TAG, "failure " + line("", type, startTime, code))
    }
}
