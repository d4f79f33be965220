package unnamed

import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

/**
 * The app's WebViewClient for a page shown in [webView]: the bridge's client, so each loaded page
 * gets the bridge; the page's own links load in the same view; other schemes (mailto:, tel:, app
 * links) are left to the system.
 */
open class VauWebViewClient(private val webView: BridgeWebView) : BridgeWebViewClient(webView) {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        shouldOverrideUrlLoading(view, request?.url?.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        if (super.shouldOverrideUrlLoading(view, url)) return true
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("javascript:")) {
            return false
        }
        return try {
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            webView.context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
