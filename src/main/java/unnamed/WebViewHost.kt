/*
 * Defines what an HTML screen supplies to drive one WebView and a PDF view, with default methods
 * that forward to stateless helpers that take the host as an argument. setupWebView attaches and
 * configures the WebView, registers the JS bridge and installs clients whose callbacks send loads,
 * errors, popups, file picking and fullscreen video back through the host. A clicked link goes
 * into the WebView, out to another app, or to the PDF path, which hides the container, downloads
 * on a worker thread and renders on the UI thread. Main-frame failures feed a retry counter shared
 * by all hosts, which rotates the H5 domain.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.pdfview.PDFView
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler
import com.github.barteksc.pdfviewer.util.FitPolicy
import cn.com.torrovo.offline.webview.OfflineWebManager
import cn.com.torrovo.page.html.HtmlJsBridge
import cn.com.torrovo.page.html.NewHtmlViewModel
import cn.com.torrovo.page.html.PageEventTracker
import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.util.domain.data.DomainH5Type
import cn.com.torrovo.util.opt.PerfTraceUtil
import cn.com.torrovo.widget.webview.preload.PreloadWebView

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.JsonObject
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import java.io.IOException
import java.io.InputStream
import java.net.URL
import androidx.activity.result.ActivityResultLauncher

/**
 * Members without bodies are supplied by the screen, and every default method forwards to
 * WebViewHelper with this host, so overriding one changes only that entry point.
 */
interface WebViewHost {
    /**
     * Supplies isNeedProgress, which gates the progress bar in both WebView clients, and isPdfUrl,
     * which decides whether a clicked link goes to the PDF view.
     */
    val viewModel: NewHtmlViewModel
    /**
     * Nullable: setupWebView returns early without it, and the load, JavaScript and back-key
     * helpers do nothing while it is null.
     */
    val webView: PreloadWebView?
    val container: FrameLayout
    /**
     * Shown only while progress is below 100 and the view model wants progress, and hidden by
     * every PDF callback.
     */
    val progressBar: ProgressBar
    /**
     * Holds the fullscreen view the page asked to show, so onHideCustomView can remove it from the
     * container.
     */
    var videoView: View?
    val pdfView: PDFView
    /**
     * Defaults to the PreloadManager object itself, so hosts that keep this getter share one
     * instance; setupWebView binds the WebView to it.
     */
    val preloadManager: PreloadManager get() = PreloadManager
    val htmlPresenter: PageEventTracker
    val loadingDialog: LoadingDialog
    /**
     * When null, startFileChooser finds a handler but launches nothing.
     */
    val intentLauncher: ActivityResultLauncher<Intent>?
    val jsBridge: HtmlJsBridge
    /**
     * Set by onShowFileChooser and consumed once by handleFileResult, which passes the picked URIs
     * to it and then clears it.
     */
    var filePathCallback: ValueCallback<Array<Uri?>?>?
    /** True until the first load failure has been retried on a backup domain. */
    var canRetryOnBackupDomain: Boolean
    fun loadUrlInView(view: WebView?, url: String?) = WebViewHelper.loadUrlInView(this, view, url)
    /**
     * Called from both page-finished clients and from every PDF callback; repeated calls are
     * harmless because the dialog is dismissed only while it is showing.
     */
    fun onLoadingFinished() = WebViewHelper.dismissLoadingDialog(this)
    fun openImageChooser(activity: AppCompatActivity) = WebViewHelper.startFileChooser(this, activity)
    /**
     * The back-key handler calls this only after canGoBack has returned true.
     */
    fun goBack()
    fun openPdf(url: String) = WebViewHelper.loadPdfFromUrl(this, url)
    fun runVfxMethod(methodName: String, params: Map<String, Any?>? = null) =
        WebViewHelper.evaluateVfxMethod(this, methodName, params)
    fun executeJavascript(methodName: String, params: Map<String, Any>? = null) =
        WebViewHelper.executeJavascript(this, methodName, params)
    fun setupWebView(activity: AppCompatActivity) = WebViewHelper.setupWebView(this, activity)
    fun handleFileResult(data: Intent?) = WebViewHelper.onFileChooserResult(this, data)
    /** Shows the PDF read from [inputStream]; may be called from any thread. */
    fun loadPdfStream(inputStream: InputStream) {
        // Posting to the PDF view's queue runs the builder on the UI thread, which is how the
        // download thread hands its stream over.
        pdfView.post { WebViewHelper.loadPdf(this, inputStream) }
    }

    /**
     * Holds no state of its own: each function takes the host and keeps state only in the host or
     * in shared objects such as RetryCounter and DomainConfig.
     */
    object WebViewHelper {
        // Counts H5 load failures and, after three of them, switches to another H5 domain.
        fun retryWithBackupDomain(host: WebViewHost, url: String?) {
            // The flag is cleared at the end of every call that gets past this check, so each host
            // adds at most one failure to the shared counter until the flag is set true again.
            if (!host.canRetryOnBackupDomain) return
            if (DomainManager.isDomainEnabled()) {
                RetryCounter.count = RetryCounter.count + 1
                val domainName = DomainRegions.getNontradeDomain()
                // The last argument reports whether the current H5 URL is the default one: "0"
                // when they match, "1" after a switch.
                DomainReportManager.report(
                    domainName,
                    "h5",
                    DomainConfig.getCurrentH5Url(),
                    "https",
                    url,
                    if (DomainConfig.getCurrentH5Url() == DomainConfig.getH5Url()) "0" else "1"
                )
                LogUtil.i("h5\u9875\u9762\u52a0\u8f7d\u5931\u8d25\uff0c\u91cd\u8bd5\u6b21\u6570----->${RetryCounter.count} ---- url ---> ${DomainConfig.getCurrentH5Url()}")
                // Example: failures on three pages take the count to 1, 2 and 3, and the third
                // one, if the network is up, rotates the domain and resets the count to 0. Without
                // a network the count keeps growing, and because the test is >=, the next failure
                // while online rotates at once.
                if (RetryCounter.count >= 3 && NetworkStatusHolder.isNetworkAvailable()) {
                    val h5DomainList =
                        DomainManager.getDomainUrls(DomainH5Type.H5_HTTPS)
                    if (h5DomainList != null) {
                        // Drops the current URL from the candidates so that the next one is
                        // chosen. With candidates A, B, C and current A, B becomes current; if A
                        // was the only candidate, the default H5 URL is used.
                        h5DomainList.remove(DomainConfig.getCurrentH5Url())
                        DomainConfig.setCurrentH5Url(
                            StringUtils.ifNull(
                                h5DomainList.firstOrNull(),
                                DomainConfig.getH5Url()
                            )
                        )
                        RetryCounter.count = 0
                        // Stores the chosen URL under the H5 HTTPS type before asking the domain
                        // manager to refresh its list.
                        SpManager.setCurrentTypeUrl(DomainH5Type.H5_HTTPS, DomainConfig.getCurrentH5Url())
                        DomainManager.requestDomainUpdate()
                    }
                }
            } else {
                // With domain switching off, any earlier rotation is undone: the default H5 URL
                // becomes current again and is stored.
                DomainConfig.setCurrentH5Url(DomainConfig.getH5Url())
                SpManager.setCurrentTypeUrl(DomainH5Type.H5_HTTPS, DomainConfig.getCurrentH5Url())
            }
            host.canRetryOnBackupDomain = false
        }

        // Turns a custom-scheme or scheme-less link into an https URL.
        fun normalizeUrl(host: WebViewHost, url: String): String = when {
            // Only the part after invite= is appended to the fixed https base. A tg:join? link
            // without invite= keeps its whole text after the base, because substringAfter returns
            // the input when the delimiter is missing.
            url.startsWith("tg:join?") -> "https://t.me/" + url.substringAfter("tg:join?invite=")
            url.contains("://") -> url.replace("^(\\w+)://".toRegex(), "https://")
            else -> "https://$url"
        }

        /**
         * Any failure, including no installed app for the scheme, is logged and returned as false,
         * so the caller can try another form or let the WebView load the link.
         */
        fun tryOpenWithIntent(host: WebViewHost, activity: Activity, url: String): Boolean =
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            } catch (e: Exception) {
                LogUtil.d("tryOpenWithIntent exception: ${e.message}")
                false
            }

        fun handleBackKey(host: WebViewHost, view: View, keyCode: Int, event: KeyEvent): Boolean {
            // Only the down event of the back key is handled, so each press steps back at most
            // once.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_DOWN) return false
            if (host.webView?.canGoBack() == true) {
                host.goBack()
                return true
            }
            // Returning false when there is no history leaves the back press to the activity.
            return false
        }

        fun loadUrlInView(host: WebViewHost, webView: WebView?, url: String?) {
            if (url.isNullOrEmpty()) return
            // Anything that does not start with http (https also starts with it) is treated as
            // HTML markup and shown with a null base URL.
            if (!url.startsWith("http")) {
                webView?.let {
                    JSHookAop.loadDataWithBaseURL(it, null, url, "text/html", "utf-8", null)
                    it.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
                }
                return
            }
            // Only real URLs tell the offline manager that a page load is starting, which pairs
            // with onPageLoaded in onPageFinished.
            OfflineWebManager.onPageStart()
            webView?.let {
                JSHookAop.loadUrl(it, url)
                it.loadUrl(url)
            }
        }

        fun clearPreload(host: WebViewHost) {
            // Empties the host's preload manager; with the default getter, that is the manager
            // shared by all hosts.
            host.preloadManager.clear()
        }

        fun dismissLoadingDialog(host: WebViewHost) {
            if (host.loadingDialog.isShowing()) {
                host.loadingDialog.dismiss()
            }
        }

        fun startFileChooser(host: WebViewHost, activity: AppCompatActivity) {
            try {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // Matching activities are queried first, so a device without a picker gets a toast
                // instead of a failed launch. The picked result arrives later through
                // handleFileResult.
                val resolved = activity.packageManager.queryIntentActivities(intent, 0)
                if (resolved.size > 0) {
                    host.intentLauncher?.launch(intent)
                } else {
                    ToastUtils.showToast("No app found to handle this action")
                }
            } catch (e: ActivityNotFoundException) {
                LogUtil.e("No activity found to handle file chooser intent", e)
            } catch (e: Exception) {
                LogUtil.e("Error opening image chooser", e)
            }
        }

        fun setupWebView(host: WebViewHost, activity: AppCompatActivity) {
            // Without a WebView nothing is attached or configured, so none of the clients below
            // exist for that host.
            host.webView ?: return
            host.container.addView(
                host.webView,
                FrameLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                )
            )
            host.webView?.setBackgroundColor(activity.getAttrColor(R.attr.mainLayoutBg))
            host.webView?.settings?.apply {
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
                loadWithOverviewMode = true
                setTextZoom(100)
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                // Multiple-window support sends window.open and target=_blank links to
                // onCreateWindow below instead of loading them in this view.
                setSupportMultipleWindows(true)
                userAgentString = WebSettings.getDefaultUserAgent(activity) + "/um_android"
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                host.webView?.let(host.preloadManager::bind)
                // The bridge is exposed to page scripts as window.vfx_android, the same name that
                // evaluateVfxMethod calls into.
                host.webView?.addJavascriptInterface(host.jsBridge, "vfx_android")

                host.webView?.webViewClient = object : WebViewClient() {
                    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                        super.doUpdateVisitedHistory(view, url, isReload)
                    }

                    // This String overload returns the offline manager's response for the URL; a
                    // null result lets the WebView fetch the URL from the network.
                    override fun shouldInterceptRequest(view: WebView, request: String): WebResourceResponse? {
                        WebLogger.log("shouldInterceptRequest url:$request")
                        return OfflineWebManager.interceptRequest(activity, request)
                    }

                    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                        // Cancelling the handler stops the load on any certificate error, and the
                        // failure is then tracked against the page's current URL.
                        handler.cancel()
                        super.onReceivedSslError(view, handler, error)
                        host.htmlPresenter.track(PageEventTracker.PageEventType.LOAD_FAIL, url = view.url)
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        // Records the two load-finished performance points before the dialog is
                        // closed and the offline manager and the tracker are told about the loaded
                        // URL.
                        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_H5_LoadUrl_Finish)
                        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_H5_All_Finish)
                        host.onLoadingFinished()
                        OfflineWebManager.onPageLoaded(url)
                        host.htmlPresenter.track(PageEventTracker.PageEventType.LOAD_SUCCESS, url = url)
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?,
                    ) {
                        super.onReceivedError(view, request, error)
                        LogUtil.i("onReceivedError: ${error?.description} ${error?.errorCode}")
                        // Only an unknown-error failure of the main document counts toward the
                        // domain retry; sub-resource failures are tracked below but never rotate
                        // the domain.
                        if (error != null && WebViewClient.ERROR_UNKNOWN == error.errorCode && request?.isForMainFrame == true) {
                            retryWithBackupDomain(host, view?.url)
                        }
                        // Every error, whether main frame or not, is tracked with the view's
                        // current URL rather than the URL of the failing request.
                        host.htmlPresenter.track(PageEventTracker.PageEventType.LOAD_FAIL, url = view?.url)
                    }

                    override fun onReceivedHttpError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        errorResponse: WebResourceResponse?,
                    ) {
                        super.onReceivedHttpError(view, request, errorResponse)
                        // HTTP error statuses are tracked the same way but never trigger a domain
                        // retry.
                        host.htmlPresenter.track(PageEventTracker.PageEventType.LOAD_FAIL, url = view?.url)
                    }

                    // Returning true means the app handled the link. The http branch still shows
                    // the link in this view by loading it explicitly through loadUrlInView, so the
                    // offline manager is notified.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        try {
                            LogUtil.i("shouldOverrideUrlLoading: url:$url")
                            // PDF links leave the WebView: the container is hidden and the file is
                            // downloaded into the PDF view.
                            if (!TextUtils.isEmpty(url) && host.viewModel.isPdfUrl(url)) {
                                host.openPdf(url)
                                return true
                            }
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                val urlHost = Uri.parse(url).host ?: ""
                                // Links to these two hosts go to an external app. A false result,
                                // when no app is installed, lets the WebView load them itself.
                                if (urlHost.contains("item.m.jd.com", ignoreCase = true) ||
                                    urlHost.contains("play.google.com", ignoreCase = true)
                                ) {
                                    return tryOpenWithIntent(host, activity, url)
                                }
                                // If a PDF is being shown the container is hidden, so it is
                                // restored and the PDF view hidden before the new page loads.
                                if (host.container.isGone) {
                                    host.container.isVisible = true
                                    host.pdfView.visibility = View.GONE
                                }
                                host.loadUrlInView(view, url)
                            } else if (!tryOpenWithIntent(host, activity, url)) {
                                return tryOpenWithIntent(host, activity, normalizeUrl(host, url))
                            }
                        } catch (e: Exception) {
                            // Any failure above falls back to loading the link directly in this
                            // view, restoring the container if a PDF had hidden it.
                            e.printStackTrace()
                            if (host.container.isGone) {
                                host.container.isVisible = true
                                host.pdfView.visibility = View.GONE
                            }
                            JSHookAop.loadUrl(view, url)
                            view.loadUrl(url)
                        }
                        return true
                    }
                }

                host.webView?.webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // Example: at 40 the bar shows 40 and stays visible, and at 100 it is
                        // hidden. Hosts that do not want progress never touch the bar here.
                        if (host.viewModel.isNeedProgress) {
                            host.progressBar.progress = newProgress
                            host.progressBar.isVisible = newProgress != 100
                        }
                    }

                    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                        super.onShowCustomView(view, callback)
                        // The fullscreen view is stored and laid over the page inside the same
                        // container, filling it.
                        host.videoView = view
                        host.container.addView(
                            view,
                            FrameLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ),
                        )
                    }

                    override fun onHideCustomView() {
                        super.onHideCustomView()
                        // Removes the view stored by onShowCustomView from the container.
                        host.videoView?.let(host.container::removeView)
                    }

                    override fun onShowFileChooser(
                        webView: WebView,
                        filePathCallback: ValueCallback<Array<Uri?>?>?,
                        fileChooserParams: FileChooserParams?,
                    ): Boolean {
                        // Returning true tells the WebView that the app will deliver the result
                        // later, through handleFileResult and the stored callback.
                        host.filePathCallback = filePathCallback
                        host.openImageChooser(activity)
                        return true
                    }

                    override fun onCreateWindow(
                        view: WebView?,
                        isDialog: Boolean,
                        isUserGesture: Boolean,
                        resultMsg: Message?,
                    ): Boolean {
                        // The popup WebView gets JavaScript but none of the other settings, the
                        // bridge or the offline interception configured above. It uses the lighter
                        // page-finished client and shares this chrome client, so its own popups
                        // also come back here.
                        val newView = WebView(activity)
                        newView.settings.javaScriptEnabled = true
                        newView.layoutParams =
                            ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                            )
                        newView.webViewClient = PageFinishedWebViewClient(host)
                        newView.webChromeClient = this
                        (view?.parent as? ViewGroup)?.addView(newView)
                        (resultMsg?.obj as? WebView.WebViewTransport)?.setWebView(newView)
                        // Handing the new view through the transport and sending the message lets
                        // the WebView deliver the popup's content into it.
                        resultMsg?.sendToTarget()
                        return true
                    }

                    override fun onCloseWindow(window: WebView?) {
                        super.onCloseWindow(window)
                        (window?.parent as? ViewGroup)?.removeView(window)
                        // The closed popup is detached from its parent and destroyed, so it must
                        // not be used afterwards.
                        window?.destroy()
                        LogUtil.d("onCloseWindow")
                    }
                }

                // Key events while the WebView has focus go through handleBackKey.
                host.webView?.setOnKeyListener { view, keyCode, event -> handleBackKey(host, view, keyCode, event) }
            }
        }

        fun executeJavascript(host: WebViewHost, methodName: String, params: Map<String, Any>?) {
            // Example: method f with a=1 and b=true gives javascript:f({"a":1,"b":true}). Values
            // that are not Boolean, Number or CharSequence are sent as their toString text, and
            // null params give f().
            val command = if (params != null) {
                val jsonParams = JsonObject()
                params.entries.forEach { entry ->
                    when (val value = entry.value) {
                        is Boolean -> jsonParams.addProperty(entry.key, value)
                        is Number -> jsonParams.addProperty(entry.key, value)
                        is CharSequence -> jsonParams.addProperty(entry.key, entry.value as String)
                        else -> jsonParams.addProperty(entry.key, entry.value.toString())
                    }
                }
                "javascript:$methodName($jsonParams)"
            } else {
                "javascript:$methodName()"
            }
            LogUtil.i(command)
            host.webView?.let { webView ->
                JSHookAop.loadUrl(webView, command)
                // The command runs as a javascript: URL through loadUrl, so, unlike
                // evaluateVfxMethod, no result comes back.
                webView.loadUrl(command)
            }
        }

        fun evaluateVfxMethod(host: WebViewHost, methodName: String, params: Map<String, Any?>?) {
            // Builds the JSON the same way as executeJavascript, but values may be null and then
            // become the text "null" through toString. The call targets the named method on
            // window.vfx_android.
            val command = if (params != null) {
                val jsonParams = JsonObject()
                params.entries.forEach { entry ->
                    when (val value = entry.value) {
                        is Boolean -> jsonParams.addProperty(entry.key, value)
                        is Number -> jsonParams.addProperty(entry.key, value)
                        is CharSequence -> jsonParams.addProperty(entry.key, entry.value as String)
                        else -> jsonParams.addProperty(entry.key, entry.value.toString())
                    }
                }
                "window.vfx_android.$methodName($jsonParams)"
            } else {
                "window.vfx_android.$methodName()"
            }
            LogUtil.i(command)
            // evaluateJavascript runs the script in the current page and passes its result string
            // to onEvaluateResult.
            host.webView?.evaluateJavascript(command) { onEvaluateResult(it) }
        }

        fun loadPdfFromUrl(host: WebViewHost, pdfUrl: String) {
            // The WebView container is hidden before the download starts. Opening the URL is a
            // blocking network read, so it runs on a new thread.
            host.container.isGone = true
            host.pdfView.visibility = View.VISIBLE
            Thread { downloadPdfStream(pdfUrl, host) }.start()
        }

        fun onFileChooserResult(host: WebViewHost, data: Intent?) {
            val results = mutableListOf<Uri?>()
            // Read before the try so that the catch block can still fall back to the single URI.
            val dataString = data?.dataString
            try {
                val clipData = data?.clipData
                if (clipData != null) {
                    // Multiple picks arrive as clip items, whose URIs are added first, followed by
                    // dataString if it is also set. A cancelled pick with null data delivers an
                    // empty array.
                    val clipUris = (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
                    results.addAll(clipUris)
                }
                if (dataString != null) {
                    results.add(Uri.parse(dataString))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (dataString != null) {
                    results.add(Uri.parse(dataString))
                }
            }
            host.filePathCallback?.onReceiveValue(results.toTypedArray())
            // Cleared after delivery so that a later result cannot answer the same request twice.
            host.filePathCallback = null
        }

        fun onEvaluateResult(result: String) {
        }

        fun loadPdf(host: WebViewHost, inputStream: InputStream) {
            // Renders from page 0 with vertical scrolling, width fitting and page snapping. The
            // load, error, render and draw callbacks all lead to handlers that close the loading
            // UI.
            host.pdfView
                .fromStream(inputStream)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad { page -> onPdfPageChanged(host, page) }
                .onError { throwable -> onPdfLoadError(host, throwable) }
                .onPageError { page, throwable -> onPdfPageError(host, page, throwable) }
                .onRender { page -> onPdfRender(host, page) }
                .onDraw { canvas, pageWidth, pageHeight, page -> onPdfDraw(host, canvas, pageWidth, pageHeight, page) }
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .autoSpacing(false)
                .linkHandler(DefaultLinkHandler(host.pdfView))
                .pageFitPolicy(FitPolicy.WIDTH)
                .pageSnap(true)
                .pageFling(false)
                .nightMode(false)
                .load()
        }

        fun onPdfPageChanged(host: WebViewHost, page: Int) {
            // Each PDF callback does the same two steps; repeating them per page or per draw is
            // harmless because dismissing acts only while the dialog is showing.
            host.onLoadingFinished()
            host.progressBar.visibility = View.GONE
        }

        fun onPdfLoadError(host: WebViewHost, throwable: Throwable) {
            host.onLoadingFinished()
            host.progressBar.visibility = View.GONE
        }

        fun onPdfPageError(host: WebViewHost, page: Int, throwable: Throwable) {
            host.onLoadingFinished()
            host.progressBar.visibility = View.GONE
        }

        fun onPdfRender(host: WebViewHost, page: Int) {
            host.onLoadingFinished()
            host.progressBar.visibility = View.GONE
        }

        fun onPdfDraw(host: WebViewHost, canvas: Canvas, pageWidth: Float, pageHeight: Float, page: Int) {
            host.onLoadingFinished()
            host.progressBar.visibility = View.GONE
        }

        fun downloadPdfStream(pdfUrl: String, host: WebViewHost) {
            try {
                // The stream is opened through the Firebase Performance wrapper so the request is
                // measured. A malformed URL also reaches the IOException branch, because
                // MalformedURLException extends it.
                val inputStream = FirebasePerfUrlConnection.openStream(URL(pdfUrl))
                host.loadPdfStream(inputStream)
            } catch (e: IOException) {
                e.printStackTrace()
                // Failure handling is posted to the UI thread: the PDF view is hidden, the web
                // container is shown again and the loading UI is closed.
                host.pdfView.post {
                    host.pdfView.visibility = View.GONE
                    host.container.isVisible = true
                    onPdfLoadError(host, e)
                }
            }
        }
    }
}
