/*
 * Ends the loading UI when a page finishes: it hides the progress bar and closes the loading
 * dialog, but only for hosts whose view model asks for progress display. Popup windows created by
 * the host's chrome client use it.
 */
package unnamed

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isGone

class PageFinishedWebViewClient(
    private val host: WebViewHost,
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (host.viewModel.isNeedProgress) {
            host.progressBar.isGone = true
            host.onLoadingFinished()
        }
    }
}
