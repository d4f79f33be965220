package unnamed

import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import android.view.ViewGroup
import cn.com.torrovo.widget.webview.preload.PreloadWebView

/**
 * A pool of one ready-made [PreloadWebView], so that an H5 page does not wait for a WebView to be
 * built. A web view is built on the application context and moved to the page's context when taken
 * ([get]); a page gives it back on close ([recycle]), cleared, and the pool builds the next one when
 * the main thread is idle.
 */
class WebViewPreloader private constructor() {

    private var cached: PreloadWebView? = null

    /** A web view for a page with [context]: the pooled one, or a new one if none is ready. */
    fun get(context: Context): PreloadWebView? {
        val webView = cached ?: create()
        cached = null
        (webView.context as MutableContextWrapper).baseContext = context
        preloadWhenIdle()
        return webView
    }

    /** Takes back [webView] from a closing page and keeps it for the next page, cleared. */
    fun recycle(webView: PreloadWebView?) {
        webView ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.webChromeClient = null
        (webView.context as MutableContextWrapper).baseContext = AppContextProvider.getContext()
        if (cached == null) {
            cached = webView
        } else {
            webView.destroy()
        }
    }

    private fun create(): PreloadWebView = PreloadWebView(AppContextProvider.getContext())

    private fun preloadWhenIdle() {
        Looper.myQueue().addIdleHandler {
            if (cached == null) cached = create()
            false
        }
    }

    companion object {
        val instance: WebViewPreloader by lazy { WebViewPreloader() }
    }
}
