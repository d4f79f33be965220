package unnamed

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * The web session of one page's WebView: [attach] lets the view keep the H5 login cookies (also
 * third-party ones), [clearSession] drops the session cookies and loads the page again.
 */
class WebViewHelper(activity: Activity) {

    private val activityRef = WeakReference(activity)
    private var webViewRef: WeakReference<WebView>? = null

    fun attach(webView: WebView) {
        webViewRef = WeakReference(webView)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }

    fun clearSession() {
        // Nothing to reset once the page is gone.
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        CookieManager.getInstance().removeSessionCookies(null)
        webViewRef?.get()?.reload()
    }
}
