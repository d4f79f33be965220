package unnamed

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isGone

class PageFinishedWebViewClient(
    private val mCurrentWebView: WebViewHost,
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (mCurrentWebView.viewModel.isNeedProgress) {
            mCurrentWebView.progressBar.isGone = true
            mCurrentWebView.onLoadingFinished()
        }
    }
}
