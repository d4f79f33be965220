/*
 * Shows an in-app web page, or a PDF in a PDF view, chosen from the intent extras that
 * onRestoreData reads. initView sets up the WebView, its two clients, the JavaScript bridge and
 * the header bar. initData2 then picks a target by tradeType and sends it to buildPageUrl (which
 * adds query parameters and loads), to loadPdfUrl, or to a background PDF download. Load results
 * come back through the WebViewClient and drive the loading indicators and the page tracker, and a
 * main-frame failure triggers switchH5Domain. EventBus messages and view-model events push results
 * into the page as JavaScript calls or cause reloads and finishes, while onBackPressed steps back
 * through the PDF view, the WebView history and then the activity.
 */
package cn.com.torrovo.page.html

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.offline.webview.OfflineWebManager
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.util.domain.DomainManager
import cn.com.torrovo.util.domain.data.DomainH5Type
import com.google.gson.JsonObject
import java.io.IOException
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.DomainConfig
import unnamed.DomainRegions
import unnamed.DomainReportManager
import unnamed.AnalyticsTracker
import com.github.barteksc.pdfviewer.util.FitPolicy
import unnamed.HtmlBinding
import unnamed.HtmlDownloadListener
import unnamed.IpAddressHelper
import unnamed.LocaleManager
import unnamed.LogUtil
import unnamed.NetworkStatusHolder
import com.github.barteksc.pdfviewer.listener.OnDrawListener
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import unnamed.RxHelper
import unnamed.RetryCounter
import unnamed.ScreenshotHelper
import unnamed.ShareManager
import unnamed.StringUtils
import io.reactivex.disposables.Disposable
import unnamed.ThemeHelper
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.WebLogger
import unnamed.WebViewHelper
import androidx.core.os.bundleOf

/**
 * The activity is its own PDF view listener, so load, render, draw and error callbacks from
 * loadHtmlStream all come back here, and every one of them only hides the loading indicator.
 */
class HtmlActivity : BaseMvvmBindingActivity<HtmlBinding>(),
    OnErrorListener, OnPageErrorListener, OnLoadCompleteListener, OnRenderListener, OnDrawListener {

    /**
     * Kept in the companion object, so the value is shared by every instance and lasts beyond one
     * page. A tradeType branch that does not assign it leaves the previous page's title in place
     * when buildPageUrl sets the header.
     */
    companion object {
        var pageTitle: String = ""
    }

    /**
     * Chooses the branch in initData2. A missing extra reads as 0, which matches no numbered case,
     * so the else branch calls buildPageUrl with an empty target.
     */
    private var tradeType: Int = 0
    /**
     * Any non-zero value replaces the header's start icon with the close drawable in initView.
     */
    private var leftResourceType: Int = 0
    /**
     * When true, onBackPressed does not return from the PDF view to the WebView. initData2 also
     * forces it to true for the PDF-only branches.
     */
    private var pdfOnly: Boolean = false
    private var ruleId: String = ""
    /**
     * The value "deposit" routes loading feedback to the loading layout driven by
     * onProgressChanged, and the show/hide helpers then skip the general loading dialog.
     */
    var fromPage: String = ""
        private set
    /**
     * Cleared by the "html_hide_title_bar" event; after that, back finishes the activity at once.
     */
    private var showTitleBar: Boolean = true
    /**
     * Lets switchH5Domain do its work at most once for each activity instance.
     */
    private var domainCheckPending: Boolean = true

    private val viewModel: NewHtmlViewModel by viewModels()
    /**
     * Resolves a theme attribute to a resource id on first use and passes it to the header bar as
     * the second end icon.
     */
    val iconColor: Int by lazy { ThemeUtils.getAttrResId(this, R.attr.icon1Cs) }
    /**
     * Built with this activity as its argument; initView attaches it to the WebView and
     * resetWebSession calls its clearSession.
     */
    private val webViewHelper = WebViewHelper(this)
    /**
     * Bound to each loaded URL and given open, load success, load fail and close events from the
     * clients and lifecycle methods below.
     */
    private val pageTracker = PageEventTracker()

    private var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Holds the callback from onShowFileChooser until onActivityResult or handleFileChooserResult
     * delivers a result. It is cleared after each delivery.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private var extras: Bundle? = null
    /**
     * Set by the "switch_account" event so that the next history update after the reload clears
     * the WebView history.
     */
    private var switchingAccount: Boolean = false
    /**
     * When false, back finishes the activity instead of walking the WebView history. Case 25 in
     * initData2 clears it.
     */
    private var needBack: Boolean = true
    private var needRefresh: Boolean = true
    private var needCs: Boolean = false
    private var needRightClose: Boolean = false
    /**
     * Set by buildPageUrl for "/noTitle/" and invite URLs. Unless noTitleCanBack is set, back
     * presses are then ignored entirely.
     */
    private var noTitle: Boolean = false
    private var showProgress: Boolean = false
    private var noTitleCanBack: Boolean = false
    private var createTime: Long = 0
    private var loadFinishTime: Long = 0

    /**
     * Registers with EventBus here, which pairs with the unregister in onDestroy, so the two
     * onMsgEvent handlers receive events for the life of the activity. Each missing extra falls
     * back to the default written beside its key.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        EventBus.getDefault().register(this)
        extras = intent.extras
        tradeType = extras?.getInt("tradeType") ?: 0
        leftResourceType = extras?.getInt("leftResourceType") ?: 0
        pdfOnly = StringUtils.ifNull(
            extras?.getBoolean("isPDFOnly", false),
            false
        )
        needBack = extras?.getBoolean("isNeedBack", true) ?: true
        needRefresh = extras?.getBoolean("isNeedFresh", true) ?: true
        showProgress = extras?.getBoolean("isProgress", false) ?: false
        needCs = extras?.getBoolean("isNeedCS", false) ?: false
        needRightClose = extras?.getBoolean("isNeedRightClose", false) ?: false
        noTitleCanBack = extras?.getBoolean("isNoTitleCanBack", false) ?: false
        ruleId = intent?.extras?.getString("ruleId") ?: ""
        // Defaults to 1 when the extra is absent.
        viewModel.openType = intent.getIntExtra("key_asic_open_fifth_open_type", 1)
        fromPage = intent?.extras?.getString("from") ?: ""
    }

    /**
     * Sends {"ruleId": ruleId} as a JSON POST body. initData2 calls it only when ruleId is
     * non-empty, and the response is cast to BaseBean.
     */
    fun requestRuleId() {
        val ruleBody = JsonObject().apply {
            addProperty("ruleId", ruleId)
        }
        val requestBody = ruleBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
        RxHelper.subscribe(ApiClient.strategyTradeApi().getRuleId(requestBody), object : BaseObserver<Any>() {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(data: Any) {
                onRuleIdSuccess(data as BaseBean)
            }

            fun onRuleIdSuccess(data: BaseBean) {}
        })
    }

    /**
     * Appends tracking, locale, device and, when logged in, session parameters to url. It then
     * sets the header state from the result, loads the result into the WebView and binds the page
     * tracker to it. Each parameter is added only when its name is not already in the URL. That
     * test is a plain substring match over the whole string, so a name counts as present if it
     * appears inside a longer name or anywhere in the path.
     */
    fun buildPageUrl(url: String): String {
        val token = UserSession.getToken()
        var buildUrl = url
        buildUrl += if (url.contains("?")) "" else "?"
        buildUrl += "&appsflyerid=${SpManager.getAppsflyerId()}"
        buildUrl =
            if (buildUrl.contains("?&appsflyerid")) buildUrl.replace("?&appsflyerid", "?appsflyerid") else buildUrl
        buildUrl += "&promoteId=${SpManager.getPromoteId()}"
        buildUrl += "&uuid=${ThemeHelper.getDeviceId()}"
        if (!buildUrl.contains("lang=")) {
            buildUrl += "&lang=${LocaleManager.getLanguageCode()}"
        }
        if (!buildUrl.contains("timeZone=")) {
            buildUrl += "&timeZone=${ThemeHelper.getTimeZone()}"
        }
        if (!buildUrl.contains("zone=")) {
            buildUrl += "&zone=${ThemeHelper.getTimeZone()}"
        }
        if (!buildUrl.contains("appVersion=")) {
            buildUrl += "&appVersion=${ThemeHelper.getVersionName()}"
        }
        if (!buildUrl.contains("device=")) {
            buildUrl += "&device=android"
        }
        if (!buildUrl.contains("theme=")) {
            buildUrl += "&theme=${SpManager.getStyleState(0)}"
        }
        if (!buildUrl.contains("ip=")) {
            buildUrl += "&ip=${IpAddressHelper.getIp(this)}"
        }
        // Session identifiers are added only while a user is logged in. Values already present in
        // the incoming URL are left unchanged.
        if (UserSession.isLoggedIn()) {
            val login = if (UserSession.hasAccount()) {
                UserSession.getAccountNo()
            } else {
                UserSession.getAccountNo()
            }
            if (!buildUrl.contains("token=")) {
                buildUrl += "&token=$token"
            }
            if (!buildUrl.contains("xtoken=")) {
                buildUrl += "&xtoken=${UserSession.getXToken()}"
            }
            if (!buildUrl.contains("userToken=")) {
                buildUrl += "&userToken=$token"
            }
            if (!buildUrl.contains("userAccount=")) {
                buildUrl += "&userAccount=${UserSession.getAccountNo()}"
            }
            if (!buildUrl.contains("accountId=")) {
                buildUrl += "&accountId=$login"
            }
            if (!buildUrl.contains("mt4=")) {
                buildUrl += "&mt4=${UserSession.getAccountNo()}"
            }
            if (!buildUrl.contains("userId=")) {
                buildUrl += "&userId=${UserSession.getUserId()}"
            }
            if (!buildUrl.contains("userid=")) {
                buildUrl += "&userid=${UserSession.getUserId()}"
            }
            if (!buildUrl.contains("stUserId=")) {
                buildUrl += "&stUserId=${UserSession.getStUserId()}"
            }
            if (!buildUrl.contains("type=")) {
                buildUrl += "&type=${SpManager.getSuperviseNum("")}"
            }
            if (!buildUrl.contains("regulator=")) {
                buildUrl += "&regulator=${SpManager.getSuperviseNum("")}"
            }
            if (!buildUrl.contains("sign=")) {
                buildUrl += "&sign=${viewModel.sign}"
            }
            if (!buildUrl.contains("sign=")) {
                buildUrl += "&sign=${viewModel.sign}"
            }
            if (!buildUrl.contains("crmUserId=")) {
                buildUrl += "&crmUserId=${UserSession.getCrmUserId()}"
            }
        }
        // Catches a user who has an account but is not logged in. If the logged-in block already
        // added stUserId, the contains check skips this, and a blank id is never appended.
        if (UserSession.hasAccount() && !buildUrl.contains("stUserId=")) {
            val stUserId = UserSession.getStUserId()
            if (stUserId.isNotBlank()) {
                buildUrl += "&stUserId=$stUserId"
            }
        }
        // These checks run on the finished URL, query included. Besides hiding the header, setting
        // noTitle makes onBackPressed ignore back presses unless noTitleCanBack is set.
        if (buildUrl.contains("/noTitle/")) {
            binding.headerBar.visibility = android.view.View.GONE
            noTitle = true
        }
        binding.headerBar.setTitle(pageTitle)
        if (buildUrl.contains("h5/active/invite")) {
            binding.headerBar.visibility = android.view.View.GONE
            noTitle = true
        }
        // The query carries session tokens, so only the path part is logged
        LogUtil.d("HTML >>${buildUrl.substringBefore("?")}")
        LogUtil.i("html", "url: ${buildUrl.substringBefore("?")}")
        // The offline manager is told a page is starting before loadUrl, so its interceptRequest
        // calls that follow belong to this page.
        OfflineWebManager.onPageStart()
        binding.webView.loadUrl(buildUrl)
        // The tracker is bound to the full built URL, parameters included, and the same URL is
        // reported as the open event.
        pageTracker.bind(buildUrl)
        pageTracker.track(PageEventTracker.PageEventType.OPEN_PAGE, url = buildUrl)
        return buildUrl
    }

    override fun initView() {
        binding.webView.setBackgroundColor(
            ThemeUtils.getAttrColor(this, R.attr.mainLayoutBg)
        )
        if (showProgress) {
            binding.progressBar.visibility = android.view.View.VISIBLE
        }
        // The end icon closes the activity. The second end icon either reloads the page or opens
        // the help center, as wired below.
        binding.headerBar
            .setEndIconResource(R.drawable.draw_bitmap2_close16x16_c731e1e1e_c61ffffff)
            .setEndIcon1Resource(iconColor)
            .setEndIconVisible(needRightClose)
            .setEndIcon1Visible(needCs)
        if (leftResourceType != 0) {
            binding.headerBar.setStartIconResource(R.drawable.draw_bitmap2_close16x16_c731e1e1e_c61ffffff)
        }
        binding.headerBar.setBackClickListener {
            if ("deposit" == fromPage) {
                AnalyticsTracker.logEvent(
                    "deposit_lvl3_return_button_click",
                    bundleOf("Payment_method" to pageTitle)
                )
            }
            onBackPressed()
        }.setEndIcon1ClickListener {
            // needRefresh defaults to true, so the help center opens only when refreshing is
            // turned off and needCs is on. A reload targets whichever of the WebView and PDF view
            // is currently visible.
            if (needRefresh) {
                showLoadingUnlessDeposit()
                if (binding.webView.visibility == android.view.View.VISIBLE) {
                    binding.webView.reload()
                } else {
                    binding.pdfView.refresh()
                }
            } else if (needCs) {
                openActivity(HelpCenterActivity::class.java)
            }
        }.setEndIconClickListener { finish() }

        val settings = binding.webView.settings
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true
        settings.textZoom = 100
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // Multiple windows together with automatic window opening let page scripts call
        // window.open, which reaches onCreateWindow below.
        settings.setSupportMultipleWindows(true)
        // Appends "/um_android" to the default user agent so page scripts can tell they are
        // running inside this app.
        settings.userAgentString = WebSettings.getDefaultUserAgent(this) + "/um_android"
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webViewHelper.attach(binding.webView)
        // The bridge is exposed to pages as window.vfx_android, which is the same object
        // callJsMethod calls into.
        binding.webView.addJavascriptInterface(
            HtmlJsBridge(this, viewModel, pageTracker),
            "vfx_android"
        )
        // File URLs may be loaded, but scripts in them cannot read other file URLs or any other
        // origin.
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.javaScriptCanOpenWindowsAutomatically = true

        binding.webView.webViewClient = object : WebViewClient() {
            // Runs after a navigation is added to history. Resetting the flag first means only the
            // first history update after an account switch clears the history, so back cannot
            // reach pages from the previous session.
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (switchingAccount) {
                    switchingAccount = false
                    view.clearHistory()
                }
            }

            // Records the finish time, hides the loading dialog (except for deposit pages), tells
            // the offline manager the page finished and logs a load success.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                setLoadFinishTime(System.currentTimeMillis())
                hideLoadingUnlessDeposit()
                OfflineWebManager.onPageLoaded(url)
                pageTracker.track(PageEventTracker.PageEventType.LOAD_SUCCESS, url = url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val desc = error?.description
                val code = error?.errorCode
                LogUtil.d("onReceivedError: $desc $code")
                // Only error code -1 (WebViewClient.ERROR_UNKNOWN) on the main-frame document
                // starts a domain switch. Failed subresources and other codes are only tracked as
                // load failures.
                if (error != null && -1 == error.errorCode && request?.isForMainFrame == true) {
                    switchH5Domain(view?.url)
                }
                pageTracker.track(PageEventTracker.PageEventType.LOAD_FAIL, url = view?.url)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                pageTracker.track(PageEventTracker.PageEventType.LOAD_FAIL, url = view?.url)
            }

            // Every SSL error cancels the load, and the page never proceeds over a bad
            // certificate. The failure is then tracked.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
                super.onReceivedSslError(view, handler, error)
                pageTracker.track(PageEventTracker.PageEventType.LOAD_FAIL, url = view.url)
            }

            // Serves a response from the offline manager when it has one. A null return lets
            // WebView fetch the request from the network as usual.
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                // Request queries may carry session tokens, so only the path part is logged
                WebLogger.log("shouldInterceptRequest url:${url.substringBefore("?")}")
                return OfflineWebManager.interceptRequest(this@HtmlActivity, url)
            }

            // Handles a link in this order: PDF URLs go to the PDF view, non-http schemes go to an
            // external app (retried as https), the listed store hosts go to an external app, and
            // everything else loads in this WebView. The method always returns true, so WebView
            // never navigates on its own, and any exception falls back to loading the URL here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    showLoadingUnlessDeposit()
                    if (!TextUtils.isEmpty(url) && viewModel.isPdfUrl(url)) {
                        loadPdfUrl(url)
                        return true
                    }
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        val opened = tryOpenWithIntent(this@HtmlActivity, url)
                        if (opened) {
                            return true
                        }
                        val httpsUrl = toHttpsUrl(url)
                        return tryOpenWithIntent(this@HtmlActivity, httpsUrl)
                    }
                    // A URL without a host yields an empty string, which matches neither host. The
                    // match ignores case and accepts subdomains and any host containing these
                    // strings.
                    val host = Uri.parse(url).host ?: ""
                    if (host.contains("item.m.jd.com", ignoreCase = true) ||
                        host.contains("play.google.com", ignoreCase = true)
                    ) {
                        return tryOpenWithIntent(this@HtmlActivity, url)
                    }
                    view.loadUrl(url)
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.loadUrl(url)
                }
                return true
            }
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            // Removes the popup WebView from its parent before destroying it, so no destroyed view
            // stays in the layout.
            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                (window.parent as? ViewGroup)?.removeView(window)
                window.destroy()
                LogUtil.w("onCloseWindow")
            }

            // Creates a popup WebView with only JavaScript enabled; it gets none of the main
            // view's settings, bridge or client logic. Passing it back through the
            // WebViewTransport and then sending resultMsg is what connects the new window to the
            // page that opened it. Returning true tells WebView that a window was created.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                LogUtil.w("onCreateWindow")
                val webView = WebView(this@HtmlActivity)
                webView.settings.javaScriptEnabled = true
                showLoading()
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) {
                        super.onPageFinished(view, url)
                        hideLoading()
                    }
                }
                // Reusing this chrome client means the popup's own window.open and window.close
                // calls come back to onCreateWindow and onCloseWindow.
                webView.webChromeClient = this
                // A 0 by 0 size with these constraints stretches the popup over the main WebView
                // area below the header bar, inside whatever parent holds the calling view.
                val layoutParams = ConstraintLayout.LayoutParams(
                    0,
                    0
                ).apply {
                    topToBottom = binding.headerBar.id
                    startToStart = binding.webView.id
                    endToEnd = binding.webView.id
                    bottomToBottom = binding.webView.id
                }
                (view?.parent as? ViewGroup)?.addView(webView, layoutParams)
                val transport = resultMsg?.obj
                if (transport is WebView.WebViewTransport) {
                    transport.webView = webView
                }
                resultMsg?.sendToTarget()
                return true
            }

            // Does nothing unless showProgress is set. Deposit pages also show the loading layout
            // while the value is below 100 and hide it at 100.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (!showProgress) {
                    return
                }
                binding.progressBar.progress = newProgress
                if (newProgress == 100) {
                    binding.progressBar.visibility = android.view.View.GONE
                    if ("deposit" == fromPage) {
                        hideLoadingBar()
                    }
                } else {
                    binding.progressBar.visibility = android.view.View.VISIBLE
                    if ("deposit" == fromPage) {
                        showLoadingBar()
                    }
                }
            }

            // Returning true takes ownership of callback, which must be given a value later.
            // onActivityResult hands the picked result to handleFileChooserResult, which does
            // this.
            override fun onShowFileChooser(
                webView: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams
            ): Boolean {
                fileChooserCallback = callback
                launchImageChooser()
                return true
            }
        }

        // Sends system and gesture back events to the overridden onBackPressed so both take the
        // same path.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@HtmlActivity.onBackPressed()
            }
        })
    }

    /**
     * Opens the document picker for any openable file of any type. Request code 10000 is the value
     * onActivityResult and handleFileChooserResult check for.
     */
    private fun launchImageChooser() {
        startActivityForResult(
            Intent.createChooser(
                Intent("android.intent.action.OPEN_DOCUMENT").apply {
                    addCategory("android.intent.category.OPENABLE")
                    type = "*/*"
                },
                "Image Chooser"
            ),
            10000
        )
    }

    /**
     * Skipped while finishing or destroyed. Otherwise it captures the WebView as a bitmap and
     * shares it as an image.
     */
    fun shareWebContent() {
        if (isFinishing || isDestroyed) {
            return
        }
        val bitmap = ScreenshotHelper.capture(binding.webView)
        ShareManager.shareImage(this, bitmap)
    }

    fun setLoadFinishTime(timestamp: Long) {
        loadFinishTime = timestamp
    }

    /**
     * Does nothing if the loading layout is already visible. The animation is started only if it
     * is not already running.
     */
    private fun showLoadingBar() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (binding.loadingLayout.visibility == android.view.View.VISIBLE) {
            return
        }
        if (!binding.loadingAnimation.isAnimating()) {
            binding.loadingAnimation.playAnimation()
        }
        binding.loadingLayout.visibility = android.view.View.VISIBLE
    }

    /**
     * Deposit pages use the progress-driven loading layout instead of the general loading dialog,
     * so this and hideLoadingUnlessDeposit skip them.
     */
    private fun showLoadingUnlessDeposit() {
        if ("deposit" != fromPage) {
            showLoading()
        }
    }

    /**
     * Consuming long presses keeps WebView's own long-press handling from running. Events are
     * collected only while the lifecycle is at least started, and collectLatest drops the handling
     * of an event when a newer one arrives.
     */
    override fun onAfterInit() {
        super.onAfterInit()
        binding.webView.setDownloadListener(HtmlDownloadListener(this))
        binding.webView.setOnLongClickListener { true }
        lifecycleScope.launch {
            viewModel.eventFlow.flowWithLifecycle(lifecycle).collectLatest { event ->
                when (event) {
                    is DataEvent -> {
                        when (event.tag) {
                            "html_ib_url" -> {
                                // Delivers the URL fetched by viewModel.getIbpUrl, started from
                                // case 25 in initData2. It is loaded only after buildPageUrl adds
                                // its parameters.
                                buildPageUrl("${event.data}")
                            }
                            "html_control_loading" -> {
                                // Only a data value of exactly true shows loading. Any other value
                                // hides it, and the progress bar follows only when the view model
                                // asks for progress.
                                if (event.data == true) {
                                    showLoading()
                                    if (viewModel.isNeedProgress) {
                                        binding.progressBar.visibility =
                                            android.view.View.VISIBLE
                                    }
                                } else {
                                    hideLoading()
                                    if (viewModel.isNeedProgress) {
                                        binding.progressBar.visibility =
                                            android.view.View.GONE
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        // Any event that is not a DataEvent hides the loading dialog.
                        hideLoading()
                    }
                }
            }
        }
    }

    /**
     * Builds a call to window.vfx_android. For example, ("refresh", mapOf("a" to 1, "b" to "x"))
     * yields window.vfx_android.refresh({"a":1,"b":"x"}). Booleans and numbers keep their JSON
     * types, and any other value is written as its toString text. The script's result is ignored.
     */
    fun callJsMethod(methodName: String, params: Map<String, Any>? = null) {
        val jsCode = if (params != null) {
            val paramJson = JsonObject()
            for ((key, value) in params) {
                when (value) {
                    is Boolean -> paramJson.addProperty(key, value)
                    is Number -> paramJson.addProperty(key, value)
                    is CharSequence -> paramJson.addProperty(key, value as String)
                    else -> paramJson.addProperty(key, value.toString())
                }
            }
            "window.vfx_android.$methodName($paramJson)"
        } else {
            "window.vfx_android.$methodName()"
        }
        LogUtil.d(jsCode)
        binding.webView.evaluateJavascript(jsCode) {
        }
    }

    fun resetWebSession() {
        webViewHelper.clearSession()
    }

    /**
     * Swaps the PDF view in before the download. The stream is opened on a worker thread because
     * network access on the main thread is not allowed. On an IOException it swaps the WebView
     * back and hides loading on the UI thread.
     */
    private fun loadPdfUrl(url: String) {
        binding.webView.visibility = android.view.View.GONE
        binding.pdfView.visibility = android.view.View.VISIBLE
        Thread {
            try {
                val inputStream = URL(url).openStream()
                loadHtmlStream(inputStream)
            } catch (e: IOException) {
                e.printStackTrace()
                runOnUiThread {
                    binding.pdfView.visibility = android.view.View.GONE
                    binding.webView.visibility = android.view.View.VISIBLE
                    hideLoadingUnlessDeposit()
                }
            }
        }.start()
    }

    /**
     * Renders the PDF from the open stream with this activity as every listener: vertical
     * scrolling, width fitting, snapping to pages, antialiasing on and annotations off.
     */
    private fun loadHtmlStream(inputStream: InputStream) {
        binding.pdfView.fromStream(inputStream)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .defaultPage(0)
            .onLoad(this)
            .onError(this)
            .onPageError(this)
            .onRender(this)
            .onDraw(this)
            .enableAnnotationRendering(false)
            .password(null)
            .scrollHandle(null)
            .enableAntialiasing(true)
            .spacing(0)
            .autoSpacing(false)
            .linkHandler(DefaultLinkHandler(binding.pdfView))
            .pageFitPolicy(FitPolicy.WIDTH)
            .pageSnap(true)
            .pageFling(false)
            .nightMode(false)
            .load()
    }

    /**
     * Returns false instead of throwing when no app can handle the URI or starting the activity
     * fails, so callers can try another form of the URL.
     */
    private fun tryOpenWithIntent(activity: Activity, url: String): Boolean {
        return try {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            LogUtil.w("tryOpenWithIntent exception: ${e.message}")
            false
        }
    }

    private fun toHttpsUrl(url: String): String {
        if (url.startsWith("tg:join?")) {
            val invite = url.substringAfter("tg:join?invite=")
            return "https://t.me/$invite"
        }
        return if (url.contains("://")) {
            url.replaceFirst(Regex("^(\\w+)://"), "https://")
        } else {
            "https://$url"
        }
    }

    /**
     * Runs once per activity, because domainCheckPending is cleared on every path that passes the
     * first check. When domain switching is off, it resets the current H5 base to the default and
     * stores it. Otherwise it counts the failure and reports it. The failing page itself is not
     * reloaded here; a new base applies only to URLs built later.
     */
    private fun switchH5Domain(failingUrl: String?) {
        if (!domainCheckPending) {
            return
        }
        if (!DomainManager.isDomainEnabled()) {
            DomainConfig.setCurrentH5Url(DomainConfig.getH5Url())
            SpManager.setCurrentTypeUrl(
                DomainH5Type.H5_HTTPS,
                DomainConfig.getCurrentH5Url()
            )
        } else {
            // RetryCounter is shared across activities, and each activity adds at most one. A
            // switch therefore needs three separate failing pages, for example counts 1, 2 and 3,
            // before the threshold below is reached.
            RetryCounter.count++
            val oldDomain = DomainRegions.getNontradeDomain()
            val currentUrl = DomainConfig.getCurrentH5Url()
            val defaultUrl = DomainConfig.getH5Url()
            // The last argument is "0" when the failing base is the default H5 URL and "1" when an
            // alternate base was in use.
            DomainReportManager.report(
                oldDomain,
                "h5",
                currentUrl,
                "https",
                failingUrl,
                if (currentUrl == defaultUrl) "0" else "1"
            )
            LogUtil.d(
                "h5页面加载失败，重试次数----->" + RetryCounter.count + " ---- url ---> " +
                    DomainConfig.getCurrentH5Url()
            )
            // Without network the counter keeps growing and no switch happens. The switch waits
            // for a failure that occurs while the network is up.
            if (RetryCounter.count >= 3 && NetworkStatusHolder.isNetworkAvailable()) {
                val domainType = DomainH5Type.H5_HTTPS
                val urls = DomainManager.getDomainUrls(domainType)
                if (urls != null) {
                    // Drops the failing base and moves to the first remaining candidate, or back
                    // to the default when none remain. The counter is reset and the choice stored
                    // before the primary domains are refreshed.
                    urls.remove(DomainConfig.getCurrentH5Url())
                    DomainConfig.setCurrentH5Url(
                        StringUtils.ifNull(urls.firstOrNull(), DomainConfig.getH5Url())
                    )
                    RetryCounter.count = 0
                    SpManager.setCurrentTypeUrl(domainType, DomainConfig.getCurrentH5Url())
                    DomainManager.refreshPrimaryDomains()
                }
            }
        }
        domainCheckPending = false
    }

    /**
     * Leaving the screen, for example to an external app opened by a link, hides the loading
     * dialog that shouldOverrideUrlLoading showed.
     */
    override fun onPause() {
        super.onPause()
        hideLoadingUnlessDeposit()
    }

    /**
     * Does nothing when the layout is already gone. This and showLoadingBar keep the animation and
     * the visibility in step.
     */
    private fun hideLoadingBar() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (binding.loadingLayout.visibility == android.view.View.GONE) {
            return
        }
        binding.loadingAnimation.cancelAnimation()
        binding.loadingLayout.visibility = android.view.View.GONE
    }

    private fun hideLoadingUnlessDeposit() {
        if ("deposit" != fromPage) {
            hideLoading()
        }
    }

    /**
     * For the chooser request, fileChooserCallback takes priority and is served by
     * handleFileChooserResult. The single-Uri callback gets data.data only on RESULT_OK, and null
     * otherwise. Any other request code releases whichever callback is still pending with null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10000) {
            if (filePathCallback == null && fileChooserCallback == null) {
                return
            }
            var result: Uri? = null
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.data
            }
            if (fileChooserCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data)
            } else {
                filePathCallback?.let {
                    it.onReceiveValue(result)
                    filePathCallback = null
                }
            }
        } else {
            if (filePathCallback != null) {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            } else {
                fileChooserCallback?.let {
                    it.onReceiveValue(null)
                    fileChooserCallback = null
                }
            }
        }
    }

    /**
     * On RESULT_OK it collects every clip item, but a non-null dataString then replaces that list
     * with its single Uri. If reading the clip data throws, dataString is used as well.
     * Cancellation or missing data passes null, and the callback is always cleared afterwards so
     * it is answered only once.
     */
    fun handleFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != 10000) {
            return
        }
        if (fileChooserCallback == null) {
            return
        }
        var uris: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val dataUri = intent.dataString
            try {
                val clipData = intent.clipData
                if (clipData != null) {
                    val uriList = ArrayList<Uri>()
                    for (i in 0 until clipData.itemCount) {
                        uriList.add(clipData.getItemAt(i).uri)
                    }
                    uris = uriList.toTypedArray()
                }
                if (dataUri != null) {
                    uris = arrayOf(Uri.parse(dataUri))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (dataUri != null) {
                    uris = arrayOf(Uri.parse(dataUri))
                }
            }
        }
        fileChooserCallback?.onReceiveValue(uris)
        fileChooserCallback = null
    }

    /**
     * Handles back in this order: a hidden title bar finishes; a PDF opened from a page closes
     * back to the WebView; needBack off finishes; a no-title page without noTitleCanBack ignores
     * the press; WebView history goes back; otherwise the activity finishes.
     */
    override fun onBackPressed() {
        KeyboardUtil.hideSoftInput(this)
        if (!showTitleBar) {
            finish()
            return
        }
        if (binding.pdfView.visibility == android.view.View.VISIBLE && !pdfOnly) {
            binding.pdfView.visibility = android.view.View.GONE
            binding.pdfView.release()
            binding.webView.visibility = android.view.View.VISIBLE
            return
        }
        if (!needBack) {
            finish()
            return
        }
        if (noTitle && !noTitleCanBack) {
            return
        }
        if (binding.webView.canGoBack()) {
            // Switching to no-cache before goBack makes the previous page reload from the network
            // instead of the cache. The mode then stays in place for the rest of this WebView's
            // life.
            binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            binding.webView.goBack()
            return
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createTime = System.currentTimeMillis()
    }

    /**
     * Tears down the WebView inside a try block, so a failure there is only printed and
     * super.onDestroy and the EventBus unregister still run.
     */
    override fun onDestroy() {
        fixInputMethodLeak(this)
        if (binding.webView != null) {
            try {
                // Detaches the WebView from the layout first, then stops loading, turns off
                // JavaScript, clears history and content and destroys it.
                if (binding.webView.parent != null) {
                    (binding.webView.parent as ViewGroup).removeView(binding.webView)
                }
                binding.webView.stopLoading()
                binding.webView.settings.javaScriptEnabled = false
                binding.webView.clearHistory()
                binding.webView.clearView()
                binding.webView.removeAllViews()
                binding.webView.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        pageTracker.track(
            PageEventTracker.PageEventType.CLOSE_PAGE,
            url = binding.webView.url
        )
    }

    // 修复 input_method 内存泄漏的问题
    fun fixInputMethodLeak(destContext: Context?) {
        val imm = destContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            ?: return
        // Checks these input-method fields in order. A null or non-View value is skipped, and a
        // field that cannot be read is logged and skipped.
        val fieldNames = arrayOf("mCurRootView", "mServedView", "mNextServedView")
        for (fieldName in fieldNames) {
            try {
                val field = imm.javaClass.getDeclaredField(fieldName)
                if (!field.isAccessible) {
                    field.isAccessible = true
                }
                val obj = field.get(imm)
                // 判断 IMM 持有的上下文是否是被销毁的那个
                if (obj != null && obj is View) {
                    if (obj.context === destContext) {
                        // 置空 IMM 持有的引用
                        field.set(imm, null)
                    } else {
                        // A View from another context means the input method is now serving a
                        // different window, so the remaining fields are left alone.
                        return
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * A PDF that fails to load only hides loading; the PDF view stays on screen.
     */
    override fun onError(e: Throwable?) {
        hideLoadingUnlessDeposit()
    }

    override fun onPageError(page: Int, t: Throwable?) {
        hideLoadingUnlessDeposit()
    }

    override fun loadComplete(nbPages: Int) {
        hideLoadingUnlessDeposit()
    }

    override fun onInitiallyRendered(nbPages: Int) {
        hideLoadingUnlessDeposit()
    }

    /**
     * String events arrive on the main thread. Some end the activity, some change loading state,
     * and "switch_account" reruns initData2 so the page reloads under the new session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(event: String) {
        when (event) {
            "notice_h5_kyc_refresh" -> {
                callJsMethod("refreshPageState")
            }
            "js_interface_104" -> {
                finish()
            }
            "switch_account" -> {
                // Setting the flag before initData2 makes the history update of the reload clear
                // the old session's pages from history.
                switchingAccount = true
                initData2()
            }
            "js_interface_50",
            "js_open_account_open_app" -> {
                showLoadingUnlessDeposit()
            }
            "html_dialog_net_finish" -> {
                hideLoadingUnlessDeposit()
            }
            "refresh_account_manager" -> {
                finish()
            }
            "html_hide_title_bar" -> {
                showTitleBar = false
            }
            "notice_h5_account_type" -> {
                // A javascript: URL runs its script in the current page. For example, account
                // "123" on a live account produces
                // responseCallback({"accountId":"123","isDemo":false}).
                val accountInfo = JsonObject().apply {
                    addProperty("accountId", UserSession.getAccountNo())
                    addProperty("isDemo", UserSession.isDemo())
                }
                val jsCode = "javascript:responseCallback($accountInfo)"
                binding.webView.loadUrl(jsCode)
            }
        }
    }

    /**
     * Passes two-factor and verification results to the page as javascript: URLs. For example, a
     * "tfa_bind_success" event with data true runs retrieve2FASettingStatus({"isSuccess":true}),
     * and any data other than true reports false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: DataEvent) {
        when (event.tag) {
            "tfa_verify_success" -> {
                val result = JsonObject().apply {
                    addProperty("code", event.data as String)
                    addProperty("appVersion", ThemeHelper.getVersionName())
                    addProperty("isSuccess", true)
                }
                val jsCode = "javascript:retrieve2FAVerificationStatus($result)"
                binding.webView.loadUrl(jsCode)
            }
            "tfa_verify_back" -> {
                val jsCode = "javascript:retrieve2FAVerificationBack()"
                binding.webView.loadUrl(jsCode)
            }
            "tfa_bind_success" -> {
                val result = JsonObject().apply {
                    addProperty("isSuccess", event.data == true)
                }
                val jsCode = "javascript:retrieve2FASettingStatus($result)"
                binding.webView.loadUrl(jsCode)
            }
            "tfa_reset_success" -> {
                val result = JsonObject().apply {
                    addProperty("isSuccess", event.data == true)
                }
                val jsCode = "javascript:retrieve2FAResetStatus($result)"
                binding.webView.loadUrl(jsCode)
            }
            "notice_h5_sumsub_result" -> {
                val result = JsonObject().apply {
                    addProperty("isSuccess", event.data as Boolean)
                }
                val jsCode = "javascript:retrieveSumsubStatus($result)"
                binding.webView.loadUrl(jsCode)
            }
        }
    }

    override fun onLayerDrawn(
        canvas: Canvas?,
        pageWidth: Float,
        pageHeight: Float,
        displayedPage: Int
    ) {
        hideLoadingUnlessDeposit()
    }

    /**
     * Shows loading, requests the rule when ruleId is set, then loads content by tradeType. The
     * negative codes take their content straight from the "url" extra without adding parameters,
     * and the numbered codes build an H5 URL from the current base.
     */
    override fun initData2() {
        super.initData2()
        showLoadingUnlessDeposit()
        if (ruleId.isNotEmpty()) {
            requestRuleId()
        }
        val token = UserSession.getToken()
        var defaultUrl = "url-1=null"
        when {
            tradeType == -1 -> {
                binding.headerBar.setTitle(extras?.getString("title") ?: getString(R.string.app_name))
                val content = extras?.getString("url") ?: defaultUrl
                // In this branch the "url" extra holds the HTML markup itself. Base64 encoding
                // keeps characters such as # and % in the markup from being read as URL syntax by
                // loadData.
                val encoded = Base64.encodeToString(
                    content.toByteArray(Charsets.UTF_8),
                    0
                )
                binding.webView.loadData(
                    encoded,
                    "text/html; charset=utf-8",
                    "base64"
                )
                pageTracker.bind(encoded)
                pageTracker.track(PageEventTracker.PageEventType.OPEN_PAGE, url = encoded)
            }
            tradeType == -2 -> {
                binding.headerBar.setTitle(extras?.getString("title") ?: getString(R.string.app_name))
                // Loads the URL exactly as given, so none of the query parameters from
                // buildPageUrl are added.
                val targetUrl = extras?.getString("url") ?: defaultUrl
                binding.webView.loadUrl(targetUrl)
                pageTracker.bind(targetUrl)
                pageTracker.track(PageEventTracker.PageEventType.OPEN_PAGE, url = targetUrl)
            }
            tradeType == -3 -> {
                binding.headerBar.setTitle(extras?.getString("title") ?: getString(R.string.app_name))
                pdfOnly = true
                val pdfUrl = extras?.getString("url") ?: defaultUrl
                binding.webView.visibility = android.view.View.GONE
                binding.pdfView.visibility = android.view.View.VISIBLE
                // Unlike loadPdfUrl, a failed download here only hides loading and leaves the PDF
                // view visible, because pdfOnly pages have no WebView to fall back to.
                Thread {
                    try {
                        val inputStream = URL(pdfUrl).openStream()
                        loadHtmlStream(inputStream)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        runOnUiThread { hideLoadingUnlessDeposit() }
                    }
                }.start()
            }
            else -> {
                var targetUrl = ""
                // Cases that do not assign pageTitle (7, 17, 21, 23) keep whatever title the
                // shared pageTitle last held. Each path is appended to the current H5 base, which
                // ends with "/" in these templates.
                when (tradeType) {
                    1 -> {
                        pageTitle = getString(R.string.announcements)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/noTitle/notice/${extras?.getString("id")}"
                    }
                    3 -> {
                        pageTitle = extras?.getString("title") ?: getString(R.string.app_name)
                        targetUrl = extras?.getString("url") ?: ""
                    }
                    4 -> {
                        pageTitle = getString(R.string.newsletter)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/noTitle/newsletter/${extras?.getString("id")}"
                    }
                    7 -> {
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/commandOrder/index"
                    }
                    9 -> {
                        pageTitle = extras?.getString("title") ?: getString(R.string.app_name)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/support/regPro"
                    }
                    11 -> {
                        pageTitle = getString(R.string.market_analysis)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/noTitle/analysis/${extras?.getString("id")}"
                    }
                    12 -> {
                        pageTitle = getString(R.string.about_us)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/support/productIntro"
                    }
                    13 -> {
                        pageTitle = getString(R.string.privacy_policy)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/support/privacyClause"
                    }
                    14 -> {
                        pageTitle = getString(R.string.disclaimer)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/support/disclaimer"
                    }
                    // Loads a fixed PDF and returns early, so the shared pdf-versus-page check at
                    // the end does not run.
                    15 -> {
                        binding.headerBar.setTitle(getString(R.string.privacy_policy))
                        pdfOnly = true
                        val regulator = SpManager.getSuperviseNum("")
                        if (regulator == "1" || regulator == "13") {
                        }
                        targetUrl = "https://www.broker.example/pdf/Privacy_Policy.pdf?v=5"
                        binding.webView.visibility = android.view.View.GONE
                        binding.pdfView.visibility = android.view.View.VISIBLE
                        Thread {
                            try {
                                val inputStream = URL(targetUrl).openStream()
                                loadHtmlStream(inputStream)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                runOnUiThread { hideLoadingUnlessDeposit() }
                            }
                        }.start()
                        return
                    }
                    16 -> {
                        pageTitle = getString(R.string.terms_and_conditions)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/support/copyTrading"
                    }
                    17 -> {
                        binding.headerBar.visibility = android.view.View.GONE
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/noTitle/socialTradingAccount/copyTrading?token=$token"
                    }
                    20 -> {
                        val id = extras?.getString("id")
                        pageTitle = getString(R.string.market_analysis)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/noTitle/fxStreet/$id"
                    }
                    21 -> {
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/noTitle/pro/index"
                    }
                    22 -> {
                        pageTitle = getString(R.string.copy_trading)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}web/h5/active/socialTrading/index.html"
                    }
                    // This URL already carries token, lang and theme. The substring checks in
                    // buildPageUrl therefore skip those names and add only the missing ones.
                    23 -> {
                        targetUrl = DomainConfig.getCurrentH5Url() + "web/h5/active/bank_channel_auth/financialWorkInformation.html?from=deposit" +
                            "&token=${UserSession.getToken()}" +
                            "&userID=${UserSession.getUserId()}" +
                            "&lang=${LocaleManager.getLanguageCode()}" +
                            "&theme=${SpManager.getStyleState(0)}"
                    }
                    24 -> {
                        pageTitle = getString(R.string.more_illustrations)
                        targetUrl = "${DomainConfig.getCurrentH5Url()}h5/feature/socialTrading/profitSharingCalculation"
                    }
                    // The URL arrives later as the "html_ib_url" event handled in onAfterInit.
                    // Turning needBack off makes back finish the activity instead of walking
                    // history.
                    25 -> {
                        pageTitle = "IB"
                        needBack = false
                        showLoading()
                        viewModel.getIbpUrl()
                        return
                    }
                    // Shows a PDF from the "url" extra with an empty title. An empty or invalid
                    // URL makes URL() throw MalformedURLException, which is an IOException, so the
                    // catch only hides loading.
                    26 -> {
                        binding.headerBar.setTitle("")
                        targetUrl = extras?.getString("url") ?: ""
                        pdfOnly = true
                        binding.webView.visibility = android.view.View.GONE
                        binding.pdfView.visibility = android.view.View.VISIBLE
                        Thread {
                            try {
                                val inputStream = URL(targetUrl).openStream()
                                loadHtmlStream(inputStream)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                runOnUiThread { hideLoadingUnlessDeposit() }
                            }
                        }.start()
                        return
                    }
                }
                // The suffix test is case-sensitive for exactly ".pdf" and ".PDF". A URL such as
                // "a.Pdf", or one with a query after ".pdf", goes through buildPageUrl instead.
                if (targetUrl.endsWith(".pdf") || targetUrl.endsWith(".PDF")) {
                    loadPdfUrl(targetUrl)
                } else {
                    buildPageUrl(targetUrl)
                }
            }
        }
    }
}
