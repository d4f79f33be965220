/*
 * Shows a web page, or a PDF, inside a WebView borrowed from WebViewPreloader. The page is set up
 * from intent extras that startPage writes and onRestoreData copies into NewHtmlViewModel, and
 * initView, initTitleBar and initData2 then read those fields. Messages from the page come in two
 * ways: DataEvents on viewModel.eventFlow, collected in onInitListener, and EventBus posts handled
 * by the three subscriber methods. The activity answers by changing the title bar, loading state
 * or icon slots, or by calling JavaScript functions back in the page. goBack settles every back
 * press by a fixed order of checks, and onDestroy returns the WebView to the preloader.
 */
package cn.com.torrovo.page.html

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.view.pdfview.PDFView
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.util.opt.PerfTraceUtil
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import cn.com.torrovo.widget.webview.preload.PreloadWebView
import com.google.gson.JsonObject
import com.netease.nis.captcha.Captcha
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Locale
import unnamed.UserSession
import unnamed.ActivityNewHtmlBinding
import unnamed.CaptchaManager
import unnamed.CrashReporter
import unnamed.LoadingDialog
import unnamed.LogUtil
import unnamed.StatusBarHelper
import unnamed.ThemeUtils
import unnamed.ThemeHelper
import unnamed.WebViewHost
import unnamed.WebViewPreloader
import unnamed.ifNull

class NewHtmlActivity : BaseMvvmBindingActivity<ActivityNewHtmlBinding>(), WebViewHost {
    override val viewModel: NewHtmlViewModel by viewModels()
    /**
     * Nullable because the preloader may give no view, so every use goes through ?. and a null
     * WebView quietly skips the JavaScript callbacks; the same instance is handed back in
     * onDestroy.
     */
    override val webView: PreloadWebView? by lazy { createWebView() }
    override var videoView: View? = null

    override val htmlPresenter: PageEventTracker = PageEventTracker()

    override val container: FrameLayout by lazy { findFullscreenContainer() }
    override val pdfView: PDFView by lazy { findPdfView() }

    override val progressBar: ProgressBar by lazy { findProgressBar() }
    override val loadingDialog: LoadingDialog by lazy { createLoadingDialog() }
    /**
     * Lazy, so the bridge is built on first use and shares this activity's viewModel and
     * htmlPresenter with the page's JavaScript calls.
     */
    override val jsBridge: HtmlJsBridge by lazy { HtmlJsBridge(this, viewModel, htmlPresenter) }
    override var filePathCallback: ValueCallback<Array<android.net.Uri?>?>? = null
    override var canRetryOnBackupDomain: Boolean = true
    /**
     * Registered as a field initializer because AndroidX only allows registerForActivityResult
     * before the activity is started; results go to onActivityResultReceived.
     */
    override val intentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onActivityResultReceived(result) }

    /** Also hides the loading dialog */
    override fun onLoadingFinished() {
        super.onLoadingFinished()
        hideLoading()
    }

    /** Initialize action bar, title, and webview */
    override fun initView() {
        // Immersive pages draw edge to edge with no title bar; the insets listener keeps
        // flContainer padding at zero so the page also fills the area behind the system bars.
        if (viewModel.isImmersive) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            StatusBarHelper.setStatusBarTransparent(window)
            StatusBarHelper.setNavigationBarTransparent(window)
            binding.titleBar.visibility = View.GONE
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
                binding.flContainer.setPadding(0, 0, 0, 0)
                insets.inset(0, 0, 0, 0)
            }
        } else {
            binding.titleBar.visibility = View.VISIBLE
        }
        initTitleBar()
        setupWebView(this)
        // The callback is always enabled, so every system back press is sent to goBack instead of
        // the default finish.
        onBackPressedDispatcher.addCallback(this) { goBack() }.isEnabled = true
    }

    /** Enable EventBus for this activity */
    override fun isEventBusEnabled(): Boolean = true

    /**
     * Checks run in priority order and the first match wins. Example: history [about:blank, page]
     * with htmlIsCanBack false makes canNavigateBackInHistory true, so the activity finishes
     * rather than stepping back to the blank entry.
     */
    override fun goBack() {
        // 调试日志：记录返回键的事件
        LogUtil.d("onBackPressedDispatcher ---> ${ThemeHelper.getThemeName()}")

        // 隐藏键盘
        KeyboardUtil.hideSoftInput(this)

        // 记录是否可以返回的状态
        LogUtil.d("mViewModel.htmlIsCanBack ----> ${viewModel.htmlIsCanBack}")
        LogUtil.d("mWebView?.canGoBack()----> ${webView?.canGoBack()?:"null"}")

        // 如果PDF视图可见且当前不是只显示PDF的模式
        if (binding.pdfView.visibility == View.VISIBLE && !viewModel.isPDFOnly) {
            // Puts back the title saved before the PDF was opened, and recycle frees the PDF
            // view's rendering resources before the web container is shown again.
            viewModel.title = viewModel.oldTitle
            binding.titleBar.setTitle(viewModel.title)
            binding.pdfView.visibility = View.GONE
            binding.pdfView.recycle()
            binding.flContainer.visibility = View.VISIBLE
        } else if (viewModel.htmlIsCanBack) {
            // 如果ViewModel允许返回操作，则调用返回处理函数
            onNavBackClick()
        } else if (canNavigateBackInHistory()) {
            // 如果之前的历史记录都是 about:blank，则结束当前Activity
            finish()
        } else if (webView?.canGoBack() == true) {
            // 如果浏览器历史记录允许返回，则调用浏览器的返回功能
            webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
            webView?.goBack()
        } else if (viewModel.isDeposit3) {
            // 如果是deposit3相关的操作，则显示离开对话框
            showLeaveDialog()
        } else {
            // 其他情况下，结束当前Activity
            finish()
        }
    }

    /**
     * Both traces start before super.onCreate, so all the work the base class does during creation
     * is timed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Trace until the H5 page has fully finished
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_H5_All_Finish)
        // Trace from creation until the url is loaded
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_H5_Create_LoadUrl)
        super.onCreate(savedInstanceState)
    }

    /**
     * Every extra not in reservedKeys goes into dataMap as a string. Example: startPage params
     * {"lang" to "en", "n" to 3} arrive as extras lang="en" and n="3", and both end up in dataMap.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Get Intent data
        val bundle = intent.extras
        bundle?.let { data ->
            data.keySet()?.forEach { key ->
                if (!reservedKeys.contains(key)) {
                    viewModel.dataMap[key] = intent.getStringExtra(key).ifNull()
                }
            }
        }
        viewModel.isDeposit3 = intent.getBooleanExtra("KEY_IS_DEPOSIT3", false)
        viewModel.ruleId = intent.getStringExtra("KEY_RULE_ID").ifNull()
        viewModel.appTitle = intent.getStringExtra("vau_html_title").ifNull()
        viewModel.title = viewModel.appTitle
        viewModel.oldTitle = viewModel.appTitle
        viewModel.url = intent.getStringExtra("vau_html_url").ifNull()
        // Immersive mode comes from the url alone, and initView reads it, so it must be set before
        // initView runs.
        viewModel.isImmersive = viewModel.isNoTitleUrl(viewModel.url)
    }

    /**
     * Also run again for "switch_account", which reloads the same url, sends OPEN_PAGE again and
     * repeats the marketing update when ruleId is set.
     */
    override fun initData2() {
        super.initData2()
        LogUtil.d("url ----> ${viewModel.url}")
        LogUtil.d("html", "url: ${viewModel.url}")
        // A PDF url never loads in the WebView, and isPDFOnly keeps goBack from treating the PDF
        // as an overlay it can close.
        if (viewModel.isPdfUrl()) {
            viewModel.isPDFOnly = true
            openPdf(viewModel.url)
        } else {
            loadUrlInView(webView, viewModel.url)
            // Performance tracking end point
            PerfTraceUtil.stopTrace(PerfTraceUtil.StartTrace.Perf_v6_H5_Create_LoadUrl)
            // Trace until the url has finished loading
            PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_H5_LoadUrl_Finish)
        }

        // Marketing event URL handling
        if (viewModel.ruleId.isNotBlank()) {
            viewModel.notificationMarketingClickCntUpdateApi()
        }
        htmlPresenter.bind(viewModel.url)

        htmlPresenter.track(PageEventTracker.PageEventType.OPEN_PAGE, url = viewModel.url)
    }

    /**
     * Deposit3 pages put CLOSE in slot 0 (setLeftIcon) and CUSTOMER in slot 1 (setLeftMidIcon);
     * the page can replace them later through "html_icon_list".
     */
    private fun initTitleBar() {
        // 非全屏情况下正常初始化标题栏
        if (viewModel.isImmersive) return
        binding.titleBar.setBackClickListener { goBack() }

        if (!viewModel.hideDefaultTitleUrl()) {
            binding.titleBar.setTitle(viewModel.title)
        }
        binding.progressBar.visibility = if (viewModel.isNeedProgress) View.VISIBLE else View.GONE

        // Deposit3 pages show the close and customer service icons
        if (viewModel.isDeposit3) {
            val actionIcons = listOf("CLOSE", "CUSTOMER")
            actionIcons.forEachIndexed { index, iconType -> addIconButton(iconType, index) }
        }
    }

    /**
     * Both this method and onMsgEvent(DataEvent) subscribe to DataEvent on the main thread, so
     * each posted DataEvent reaches both and is handled by whichever has a branch for its tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(dataEvent: DataEvent) {
        when (dataEvent.tag) {
            "html_kyc_close" -> {
                // Marks that a KYC close happened, so the next "switch_account" in
                // onMsgEvent(String) skips one reload.
                viewModel.isListenKycClose = true
                // isAPP is true only when data is exactly Boolean true; any other value, null
                // included, sends false.
                runVfxMethod("closeKYC", mapOf("isAPP" to (dataEvent.data == true)))
            }

            "tfa_verify_success" -> {
                // The Gson object is written straight into the call as a JavaScript object
                // literal, e.g.
                // retrieve2FAVerificationStatus({"code":"123456","appVersion":"…","isSuccess":true}).
                val jsonData = com.google.gson.JsonObject()
                // The cast throws ClassCastException when data is set but is not a String.
                jsonData.addProperty("code", dataEvent.data as String?)
                jsonData.addProperty("appVersion", ThemeHelper.getVersionName())
                jsonData.addProperty("isSuccess", true)
                webView?.let { wb ->
                    JSHookAop.loadUrl(wb, "javascript:retrieve2FAVerificationStatus($jsonData)")
                    wb.loadUrl("javascript:retrieve2FAVerificationStatus($jsonData)")
                }
            }

            "tfa_verify_back" -> {
                webView?.let { wb ->
                    JSHookAop.loadUrl(wb, "javascript:retrieve2FAVerificationBack()")
                    wb.loadUrl("javascript:retrieve2FAVerificationBack()")
                }
            }

            "tfa_bind_success" -> {
                val jsonData = com.google.gson.JsonObject()
                jsonData.addProperty("isSuccess", dataEvent.data == true)
                webView?.let { wb ->
                    JSHookAop.loadUrl(wb, "javascript:retrieve2FASettingStatus($jsonData)")
                    wb.loadUrl("javascript:retrieve2FASettingStatus($jsonData)")
                }
            }

            "tfa_reset_success" -> {
                val jsonData = com.google.gson.JsonObject()
                jsonData.addProperty("isSuccess", dataEvent.data == true)
                webView?.let { wb ->
                    JSHookAop.loadUrl(wb, "javascript:retrieve2FAResetStatus($jsonData)")
                    wb.loadUrl("javascript:retrieve2FAResetStatus($jsonData)")
                }
            }

            "notice_h5_sumsub_result" -> {
                val jsonData = com.google.gson.JsonObject()
                // A null data writes "isSuccess":null, while a non-Boolean value throws on the
                // cast.
                jsonData.addProperty("isSuccess", dataEvent.data as Boolean?)
                webView?.let { wb ->
                    val js = "javascript:retrieveSumsubStatus($jsonData)"
                    JSHookAop.loadUrl(wb, js)
                    wb.loadUrl(js)
                }
            }

            "SOCKET_KYC_JUMP_DEPOSIT" -> {
                // The event data's string form is passed on to executeJavascript unchanged.
                executeJavascript(dataEvent.data.toString())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(dataEvent: DataEvent) {
        when (dataEvent.tag) {
            "html_notice_deposit_refresh" -> {
                executeJavascript("closeLastWeb")
            }

            "security_pwd_add_success" -> notifySetFundPassword()
            "html_jump_open_account_back" -> {
                executeJavascript("initWallet")
            }

            "HTML_NOTICE_SENSORS_TRACK" -> {
                // Only Map data is passed to "sensorsTrack"; its keys are taken to be Strings
                // without checking.
                if (dataEvent.data is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    runVfxMethod("sensorsTrack", dataEvent.data as Map<String, Any?>)
                }
            }
        }
    }

    /**
     * Stay only posts a tracking event; Leave calls finish(), which only schedules destruction, so
     * this instance is still registered and its own onMsgEvent also handles the
     * "html_notice_deposit_refresh" it posts.
     */
    fun showLeaveDialog() {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.are_you_sure_page))
            .setContent(getString(R.string.you_wont_be_funds))
            .setStartText(getString(R.string.stay_on_this_page))
            .setEndText(getString(R.string.leave_this_page))
            .setOnStartListener {
                // Stay on this page
                EventBus.getDefault().post(
                    DataEvent("HTML_NOTICE_SENSORS_TRACK", mapOf("button_name" to "Stay on this page"))
                )
            }
            .setOnEndListener {
                // Leave -> close current page
                finish()
                EventBus.getDefault().post(
                    DataEvent("HTML_NOTICE_SENSORS_TRACK", mapOf("button_name" to "Leave this page"))
                )
                EventBus.getDefault().post(DataEvent("html_notice_deposit_refresh"))
            }
            .build().showDialog()
    }

    /**
     * An unknown type gives 0, and getMenuAction gives null for the same type.
     */
    private fun getIconResId(iconType: String): Int = when (iconType) {
        "CLOSE" -> R.drawable.draw_bitmap2_close16x16_c731e1e1e_c61ffffff
        "HISTORY" -> ThemeUtils.getAttrResId(this, R.attr.icon1WalletHistory)
        "CUSTOMER" -> ThemeUtils.getAttrResId(this, R.attr.icon1Cs)
        "QUESTION" -> ThemeUtils.getAttrResId(this, R.attr.icon1Faq)
        "SHARE" -> ThemeUtils.getAttrResId(this, R.attr.icon1Share)
        "MENU" -> ThemeUtils.getAttrResId(this, R.attr.icon1Menu)
        else -> 0
    }

    private fun getMenuAction(iconType: String): (() -> Unit)? = when (iconType) {
        "CLOSE" -> ::handleCloseAction
        "HISTORY" -> ::handleHistoryAction
        "CUSTOMER" -> ::handleCustomerAction
        "QUESTION" -> ::handleQuestionAction
        "SHARE" -> ::handleShareAction
        "MENU" -> ::handleMenuAction
        else -> null
    }

    /**
     * Deposit3 pages ask for confirmation first; otherwise the page gets "clickAppClose" when it
     * said it handles closing, and the activity finishes when it did not.
     */
    private fun handleCloseAction() {
        if (viewModel.isDeposit3) {
            showLeaveDialog()
        } else {
            if (viewModel.htmlIsCanClose) {
                onAppCloseClick()
            } else {
                finish()
            }
        }
    }
    private fun handleHistoryAction() = onWalletHistoryClick()
    private fun handleCustomerAction() = openActivity(HelpCenterActivity::class.java)
    private fun handleQuestionAction() = onQuestionsClick()
    private fun handleShareAction() = onShareClick()
    private fun handleMenuAction() = onMenuClick()

    /**
     * File-chooser results pass data on only when a callback is waiting and the result is
     * RESULT_OK; a missing callback or a cancel both lead to handleFileResult(null).
     */
    private fun onActivityResultReceived(result: ActivityResult) {
        if (filePathCallback == null) {
            handleFileResult(null)
            return
        }

        if (result.resultCode == Activity.RESULT_OK) {
            handleFileResult(result.data)
        } else {
            handleFileResult(null)
        }
    }

    private fun findFullscreenContainer(): FrameLayout = binding.flContainer

    private fun createWebView(): PreloadWebView? = WebViewPreloader.instance.get(this)

    private fun findPdfView(): PDFView = binding.pdfView

    private fun findProgressBar(): ProgressBar = binding.progressBar

    private fun createLoadingDialog(): LoadingDialog = LoadingDialog(this)

    /**
     * Null or blank is false; otherwise the url is trimmed and compared without case, so "
     * ABOUT:BLANK " gives true.
     */
    fun isAboutBlankUrl(url: String?): Boolean {
        return !url.isNullOrBlank() &&
            url.trim().lowercase(Locale.ROOT) == "about:blank".lowercase(Locale.ROOT)
    }

    fun notifySetFundPassword() = runVfxMethod("setFundPassword", mutableMapOf("isSetted" to true))

    /**
     * The captcha is kept in a field while it validates; on success the verify code is sent to
     * sendSmsVerify with the page's JSON parameters.
     */
    private fun showCaptcha(jsJsonParams: String) {
        captcha = CaptchaManager.createCaptcha(this) { verifyCode ->
            sendSmsVerify(jsJsonParams, this, verifyCode)
        }
        captcha?.validate()
    }

    private var captcha: Captcha? = null

    private fun sendSmsVerify(
        jsJsonParams: String,
        host: NewHtmlActivity,
        verifyCode: String
    ) {
        // JSONObject throws JSONException on malformed input, and optString gives "" for a missing
        // key. Example: {"smsCodeId":"a1","smsSendType":"2"} with code c9 gives SMSReceiveCode
        // with verifyCode=c9, smsCodeId=a1, smsSendType=2, in that order because the map is a
        // LinkedHashMap.
        val jsParams = JSONObject(jsJsonParams)
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["verifyCode"] = verifyCode
        params["smsCodeId"] = jsParams.optString("smsCodeId")
        params["smsSendType"] = jsParams.optString("smsSendType")
        host.runVfxMethod("SMSReceiveCode", params)
    }

    private fun onNavBackClick() {
        executeJavascript("clickNavBack")
    }

    private fun onAppCloseClick() {
        executeJavascript("clickAppClose")
    }

    private fun onMenuClick() {
        executeJavascript("appOnMenu")
    }

    private fun onQuestionsClick() {
        executeJavascript("toQuestions")
    }

    private fun onShareClick() {
        executeJavascript("appOnShare")
    }

    private fun onWalletHistoryClick() {
        executeJavascript("toWalletHistory")
    }

    /** 设置左侧图标 */
    fun setLeftIcon(iconResId: Int?, action: (() -> Unit)?) {
        if (iconResId == null) {
            binding.titleBar.setEndIcon3Visible(false)
            return
        }
        binding.titleBar.setEndIcon3Resource(iconResId)
            .setEndIcon3ClickListener(action)
            .setEndIcon3Visible(true)
    }

    /** 设置右侧图标 */
    fun setRightIcon(iconResId: Int?, action: (() -> Unit)?) {
        if (iconResId == null) {
            binding.titleBar.setEndIconVisible(false)
            return
        }
        binding.titleBar.setEndIconResource(iconResId)
            .setEndIconClickListener(action)
            .setEndIconVisible(true)
    }

    /** 左中 icon 按钮 */
    fun setLeftMidIcon(iconResId: Int?, action: (() -> Unit)?) {
        if (iconResId == null) {
            binding.titleBar.setEndIcon2Visible(false)
            return
        }
        binding.titleBar.setEndIcon2Resource(iconResId)
            .setEndIcon2ClickListener(action)
            .setEndIcon2Visible(true)
    }

    /** 右中 icon 按钮 */
    fun setRightMidIcon(iconResId: Int?, action: (() -> Unit)?) {
        if (iconResId == null) {
            binding.titleBar.setEndIcon1Visible(false)
            return
        }
        binding.titleBar.setEndIcon1Resource(iconResId)
            .setEndIcon1ClickListener(action)
            .setEndIcon1Visible(true)
    }

    /** Whether every history entry before the current page is about:blank */
    fun canNavigateBackInHistory(): Boolean {
        return try{
            val webView = webView ?: return false
            if (!webView.canGoBack()) {
                return false
            }
            val backForwardList = webView.copyBackForwardList()
            val currentIndex = backForwardList.currentIndex

            // Nothing before the first entry
            if (currentIndex <= 0) {
                return false
            }

            // Only two entries and the first one is about:blank
            if (backForwardList.size == 2 && currentIndex == 1) {
                val item0 = backForwardList.getItemAtIndex(0)
                if (isAboutBlankUrl(item0?.url)) {
                    return true
                }
            }

            // Check if all pages are about:blank
            val previousIndex = currentIndex - 1
            // Example: [blank, blank, page] at index 2 checks index 1, then the loop checks index
            // 0, and both are blank, so true; [blank, page, page2] at index 2 stops at index 1
            // with false.
            val previousItem = backForwardList.getItemAtIndex(previousIndex)
            if (!isAboutBlankUrl(previousItem?.url)) {
                return false
            }

            for (i in 0 until previousIndex) {
                val item = backForwardList.getItemAtIndex(i)
                if (!isAboutBlankUrl(item?.url)) {
                    return false
                }
            }

            return true
        }catch (e: Exception){
            // Any exception is recorded and counts as false, so goBack moves on to its next check.
            CrashReporter.recordException(e)
            return false
        }
    }

    /**
     * Gets the plain-string tags posted on EventBus, as opposed to the DataEvent handlers above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(tag: String) {
        when (tag) {
            "html_dialog_net_finish" -> {
                hideLoading()
            }
            "js_interface_104" -> {
                finish()
            }

            "switch_account" -> {
                // Reloads on account switch unless a KYC close just set the flag; the flag is
                // cleared either way, so only one switch is skipped.
                if(!viewModel.isListenKycClose){
                    initData2()
                }
                viewModel.isListenKycClose = false
            }
            "js_interface_50",
            "js_open_account_open_app" -> {
                showLoading()
            }

            "notice_h5_account_type" -> {
                // The page receives responseCallback({"accountId":…,"isDemo":…}) with the current
                // account from UserSession.
                val jsonData = JsonObject()
                jsonData.addProperty("accountId", UserSession.getAccountId())
                jsonData.addProperty("isDemo", UserSession.isDemo())
                webView?.let { wv ->
                    val js = "javascript:responseCallback($jsonData)"
                    JSHookAop.loadUrl(wv, js)
                    wv.loadUrl(js)
                }
            }
            "notice_h5_kyc_refresh" -> {
                executeJavascript("refreshPageState")
            }

            "refresh_account_manager" -> finish()
        }
    }

    override fun onDestroy() {
        // EventBus delivers MAIN-mode events at once when posted on the main thread, so every
        // still-registered instance gets "html_kyc_close" with false, this one included since it
        // unregisters only afterwards.
        EventBus.getDefault().post(DataEvent("html_kyc_close",  false))
        // Hands the WebView back to the preloader before the base class tears down.
        WebViewPreloader.instance.recycle(webView)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Runs after super.onDestroy; viewModel.url is still readable because the field is kept in
        // memory.
        htmlPresenter.track(PageEventTracker.PageEventType.CLOSE_PAGE, url = viewModel.url)
    }

    /**
     * The four extras onRestoreData reads into their own viewModel fields, kept out of dataMap.
     */
    val reservedKeys: HashSet<String> by lazy { createReservedKeys() }

    private fun createReservedKeys(): HashSet<String> {
        return HashSet<String>().apply {
            add("vau_html_title")
            add("vau_html_url")
            add("KEY_IS_DEPOSIT3")
            add("KEY_RULE_ID")
        }
    }

    companion object {
        var appActive: Boolean = true

        /**
         * Only numbers, character sequences, booleans and chars are passed as extras; null, lists
         * and other objects are dropped.
         */
        private fun isPrimitiveValue(value: Any?): Boolean {
            return value is Number || value is CharSequence || value is Boolean || value is Char
        }

        fun startPage(
            context: Context?,
            url: String,
            title: String? = null,
            params: MutableMap<String?, Any?>? = null,
            isAllowJumpKycModule: Boolean = false,
            ruleId: String = "",
            execute: (() -> Unit)? = null,
        ) {
            // Send the user to the login page first when the url needs a login
            if (NewHtmlViewModel.isNeedLoginUrl(url) && !UserSession.isLoggedIn()) {
                context?.startActivity(Intent(context, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            }
            val intent = Intent(context, NewHtmlActivity::class.java)
            intent.putExtra("vau_html_url", url)
            intent.putExtra("vau_html_title", title)
            intent.putExtra("KEY_IS_DEPOSIT3", isAllowJumpKycModule)
            intent.putExtra("KEY_RULE_ID", ruleId)
            params?.forEach { (key, value) ->
                if (isPrimitiveValue(value)) {
                    intent.putExtra(key, value.toString())
                }
            }
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the page; with a null
            // context nothing is started but execute still runs.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
            execute?.invoke()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // Collection runs in lifecycleScope until the activity is destroyed; collectLatest cancels
        // any handler still running when a newer event arrives.
        lifecycleScope.launch {
            viewModel.eventFlow.collectLatest { event ->
                if (event !is DataEvent) return@collectLatest
                when (event.tag) {
                    "html_back" -> goBack()
                    "html_is_hide_back" -> {
                        val hide = event.data as? Boolean ?: return@collectLatest
                        // The back icon changes only when its state differs from the request, so
                        // repeating the same value does nothing.
                        if (hide && binding.titleBar.getStartBackIconVisible()) {
                            binding.titleBar.setStartBackIconVisible(false)
                        } else if (!hide && !binding.titleBar.getStartBackIconVisible()) {
                            binding.titleBar.setStartBackIconVisible(true)
                        }
                    }
                    "html_title" -> {
                        // Page titles are ignored while the app title is pinned; the old title is
                        // saved so closing a PDF overlay can restore it.
                        if (!viewModel.isUseAppTitle) {
                            viewModel.oldTitle = viewModel.title
                            viewModel.title = event.data.toString()
                            binding.titleBar.setTitle(viewModel.title)
                        }
                    }
                    "html_status_bar_color" -> {
                        StatusBarHelper.setStatusBarLightMode(window, event.data == true)
                        StatusBarHelper.setNavigationBarLightMode(window, event.data == true)
                    }
                    // HTML isUseAppTitle flag
                    "HTML_IS_USE_APP_TITLE" -> {
                        viewModel.isUseAppTitle = event.data == true
                        if (viewModel.isUseAppTitle) {
                            viewModel.title = viewModel.appTitle
                            binding.titleBar.setTitle(viewModel.title)
                        }
                    }
                    "html_is_can_close" -> viewModel.htmlIsCanClose = event.data == true
                    "html_is_can_back" -> viewModel.htmlIsCanBack = event.data == true
                    "html_control_loading" -> {
                        if (event.data == true) {
                            showLoading()
                            if (viewModel.isNeedProgress) {
                                binding.progressBar.visibility = View.VISIBLE
                            }
                        } else {
                            hideLoading()
                            if (viewModel.isNeedProgress) {
                                binding.progressBar.visibility = View.GONE
                            }
                        }
                    }
                    "html_icon_list" -> {
                        // Slots are cleared only if an earlier list set icons, so the first list
                        // just overwrites the slots it names. Non-String entries are skipped but
                        // keep their index: ["SHARE", 5, "MENU"] puts MENU in slot 2, and an empty
                        // list after icons clears every slot.
                        val iconList = event.data as? List<*>
                        if (viewModel.isUserH5Icon) {
                            clearActionIcons()
                        }
                        if (!iconList.isNullOrEmpty()) {
                            viewModel.isUserH5Icon = true
                            iconList.forEachIndexed { index, iconType ->
                                if (iconType is String) {
                                    addIconButton(iconType, index)
                                }
                            }
                        }
                    }
                    "html_show_captcha" -> {
                        val json = event.data as? String ?: return@collectLatest
                        showCaptcha(json)
                    }
                }
            }
        }
    }

    /** 添加图标按钮 */
    private fun addIconButton(type: String, position: Int) {
        when (position) {
            0 -> setLeftIcon(getIconResId(type), getMenuAction(type))
            1 -> setLeftMidIcon(getIconResId(type), getMenuAction(type))
            2 -> setRightMidIcon(getIconResId(type), getMenuAction(type))
            3 -> setRightIcon(getIconResId(type), getMenuAction(type))
        }
    }

    /** 清除所有图标 */
    private fun clearActionIcons() {
        setLeftIcon(null, null)
        setLeftMidIcon(null, null)
        setRightMidIcon(null, null)
        setRightIcon(null, null)
    }


}
