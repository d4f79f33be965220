package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener

/** Hands a file that a web page wants to download to the browser, which downloads it. */
class HtmlDownloadListener(private val activity: Activity) : DownloadListener {

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (url.isNullOrEmpty()) return
        runCatching {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
        }.onFailure { LogUtil.w("HtmlDownloadListener", "no app for $url") }
    }
}
