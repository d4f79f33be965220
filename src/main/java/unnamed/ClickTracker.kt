package unnamed

/**
 * Notes item taps in the debug log, with the time they happened.
 */
object ClickTracker {

    fun track() {
        LogUtil.d("ClickTracker", "click at ${System.currentTimeMillis()}")
    }
}
