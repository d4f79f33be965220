package unnamed

import cn.com.torrovo.widget.webview.preload.PreloadWebView
import java.util.WeakHashMap

/**
 * The pooled web views that H5 pages have taken and set up ([bind]); [clear] stops whatever they
 * are still loading and lets them go, so that a closing page leaves no load running.
 */
object PreloadManager {

    private val bound = WeakHashMap<PreloadWebView, Boolean>()

    @JvmStatic
    fun bind(webView: PreloadWebView) {
        bound[webView] = true
    }

    @JvmStatic
    fun clear() {
        bound.keys.toList().forEach { it.stopLoading() }
        bound.clear()
    }
}
