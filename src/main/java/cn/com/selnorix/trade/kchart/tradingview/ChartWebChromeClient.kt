/*
 * Acts as the chart WebView's chrome client, but every override only calls the WebChromeClient
 * default, so confirm and prompt dialogs, load progress and page titles behave exactly as they
 * would without it.
 */
package cn.com.selnorix.trade.kchart.tradingview

import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class ChartWebChromeClient : WebChromeClient() {
    /**
     * Returning the default result leaves confirm handling to the platform.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        return super.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult,
    ): Boolean {
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }
}
