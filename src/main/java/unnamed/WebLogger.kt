package unnamed

/** The log of the app's web pages (loads, intercepted requests). */
object WebLogger {
    private const val TAG = "WebView"

    @JvmStatic
    fun log(msg: String) {
        LogUtil.d(TAG, msg)
    }
}
