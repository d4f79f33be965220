/*
 * Shows a web page, raw HTML, or a document streamed into an image viewer, chosen by the integer
 * tradeType taken from the launching intent. initParam copies the extras into fields, and initData
 * depends on them. initView configures the WebView, its clients and webViewHelper. initData then
 * builds the URL, appends app and session query parameters and loads it. Event handlers push JSON
 * results into the current page through javascript: URLs. When from is "deposit", the network
 * dialog is not used and a progress-driven loading animation appears in its place.
 */
package cn.com.selnorix.page.html

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import com.google.gson.JsonObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityHelper
import unnamed.AnalyticsTracker2
import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.AppUtils
import unnamed.DrawListener
import unnamed.ErrorListener
import unnamed.FeatureFlags
import unnamed.FileTypeUtils
import cn.com.selnorix.page.html.HtmlBinding
import unnamed.ImagePlace
import unnamed.ImageScaleType
import cn.com.selnorix.page.html.JsInterface
import unnamed.LanguageUtils
import unnamed.LoadErrorListener
import unnamed.PreferenceHelper
import unnamed.ResponseCallback
import unnamed.ResultListener
import unnamed.RxHelper
import unnamed.ShareHelper
import unnamed.ToastUtils
import unnamed.UploadRequest
import unnamed.UriFileHelper
import unnamed.UserSession
import unnamed.ViewCallback
import unnamed.ViewCapture
import unnamed.WebDownloadListener
import cn.com.selnorix.page.html.WebViewHelper
import unnamed.g96
import unnamed.ifNull
import unnamed.lt2
import unnamed.px
import unnamed.qb
import unnamed.te2
import unnamed.vn9

/**
 * Every image-viewer callback interface implemented here does the same thing: it hides the network
 * dialog. showImageStream registers this activity as each of those listeners.
 */
class HtmlActivity : BaseActivity(), LoadErrorListener, ResultListener, DrawListener,
    ErrorListener, ViewCallback {

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    private val binding: HtmlBinding by lazy { HtmlBinding.inflate(layoutInflater) }
    /**
     * Null when the intent has no extras, so every ?. read in initParam and initData falls back to
     * its default.
     */
    private var extras: Bundle? = null

    // 1=公告 3=URL 4=电子报 7=TCS 11=外汇分析 12=关于我们 13=隐私条款 14=免责声明 15=隐私政策 16=相关条款 22=跟单 24=更多图解
    // <0 自定义
    private var tradeType = 0
    /**
     * Any nonzero value replaces the left icon with the close icon. The back behaviour does not
     * change.
     */
    private var leftResourceType = 0

    companion object {
        /**
         * 15 × 1024 × 1024 = 15,728,640 bytes, compared with File.length of the converted upload
         * file.
         */
        private const val UPLOAD_FILE_MAX_SIZE = 15 * 1024 * 1024L
    }

    /**
     * When false, a back press that is not closing a link-opened document finishes the screen
     * instead of walking WebView history.
     */
    private var needBack = true
    /**
     * Controls the right icon. When true it reloads the page. Only when false does
     * needCustomService open the customer service screen.
     */
    private var needFresh = true
    /**
     * When true, the progress bar is shown and updated. Only then does a deposit flow toggle its
     * loading overlay.
     */
    private var showProgress: Boolean = false
    private var needCustomService = false
    private var needRightClose: Boolean = false
    private var superviseNum = ""
    /**
     * Set when the URL matches a no-title pattern. After that, back presses are ignored unless an
     * earlier branch in onBackPressed applies.
     */
    private var titleBarHidden: Boolean = false

    /**
     * Created in initView. Until then every ?. call on it does nothing, including the upload at
     * the end of the launcher.
     */
    private var webViewHelper: WebViewHelper? = null
    /**
     * One-shot flag. It is set by switch_account and consumed at the next history update, so pages
     * from the previous account cannot be reached with back.
     */
    private var clearHistoryPending = false

    // 为 false 时返回键直接关闭页面
    private var titleBarVisible = true
    /**
     * Set per tradeType in initData and written to the title bar. It is also sent as the payment
     * method in the deposit return-button analytics event.
     */
    private var title: String = ""

    /**
     * When non-empty, a read report is sent on every initData call, including the one triggered by
     * switch_account.
     */
    private var ruleId: String = ""
    /**
     * The value "deposit" swaps the network dialog for the loading overlay.
     */
    var from: String = ""
        private set
    private var startTime: Long = 0
    private var finishTime: Long = 0
    /**
     * True when the screen opened directly on a document (tradeType -3 or 15). Back then skips the
     * "return to web view" branch.
     */
    private var pdfMode: Boolean = false

    private var uploadCallback: ValueCallback<Uri>? = null
    /**
     * Set by onShowFileChooser. It is answered and cleared in onActivityResult, with the picked
     * URIs for request 10000 or with null for any other request.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Checks a picked file before uploading it, in this order: readable extension, allowed type,
     * size. Example: "Scan.JPG" lowercases to "jpg", matches, and is uploaded with suffix "jpg".
     * "a.txt" shows the type restriction dialog.
     */
    val activityResultLauncher =
        registerForActivityResult(qb()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A cancelled pick, or a result with no URI, ends here silently.
                val uri = result.data?.data ?: return@registerForActivityResult
                // A conversion exception becomes a null file, which leaves isLegalSuffix false and
                // ends at the type restriction dialog.
                val file = runCatching { UriFileHelper.toFile(uri) }.getOrNull()
                val suffixArr = arrayOf("png", "jpg", "jpeg", "bmp", "pdf", "doc", "docx")
                var isLegalSuffix = false
                var suffix = ""
                if (file != null) {
                    try {
                        val fileType = FileTypeUtils.getExtension(file)
                        // An undetectable extension gets its own "upload failed" dialog instead of
                        // the type restriction dialog.
                        if (fileType.isEmpty()) {
                            val builder = GenericDialog.Builder()
                            builder.setTitle(getString(R.string.upload_failed))
                            builder.setDetailString(getString(R.string.unfortunately_the_files_again))
                            builder.setOneButton(true)
                            builder.setOneButtonString(getString(R.string.ok))
                            builder.show(context)
                            return@registerForActivityResult
                        }
                        for (string in suffixArr) {
                            if (fileType.lowercase() == string) {
                                isLegalSuffix = true
                                suffix = string
                                break
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // Also reached when the file is null or the extension lookup threw IOException.
                if (!isLegalSuffix) {
                    val builder = GenericDialog.Builder()
                    builder.setTitle(getString(R.string.file_type_restriction))
                    builder.setDetailString(getString(R.string.please_choose_a_format))
                    builder.setOneButton(true)
                    builder.setOneButtonString(getString(R.string.ok))
                    builder.show(this)
                    return@registerForActivityResult
                }
                // The file is non-null here, because a null file keeps isLegalSuffix false and
                // returns above.
                val filePath = file?.path ?: ""
                // Example: a 16 MiB file is 16,777,216 bytes, which exceeds 15,728,640, so the
                // size dialog is shown and nothing is uploaded.
                if (getFileSize(filePath) > UPLOAD_FILE_MAX_SIZE) {
                    val builder = GenericDialog.Builder()
                    builder.setTitle(getString(R.string.file_size_restriction))
                    builder.setDetailString(getString(R.string.the_selected_file_exceeds))
                    builder.setOneButton(true)
                    builder.setOneButtonString(getString(R.string.ok).ifNull())
                    builder.show(this)
                    return@registerForActivityResult
                }
                // Uploads by the original content URI. Only the suffix and the display name come
                // from the converted file.
                webViewHelper?.uploadFile(
                    UploadRequest(
                        uri = uri,
                        suffix = suffix,
                        imageName = file?.name
                    )
                )
            }
        }

    override fun onLoadError(case: Int, t: Throwable?) {
        finishIfNotDeposit()
    }

    override fun onResult(n: Int) {
        finishIfNotDeposit()
    }

    override fun onFailure(n: Int) {
        finishIfNotDeposit()
    }

    override fun onDraw(canvas: Canvas, scrollX: Float, scrollY: Float, contentHeight: Int) {
        finishIfNotDeposit()
    }

    /**
     * startTime marks creation. initData and the WebView are set up elsewhere.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        startTime = System.currentTimeMillis()
    }

    /**
     * The input-method references are cleared before teardown. The WebView is then detached from
     * its parent before destroy, and JavaScript is disabled so nothing runs while it is destroyed.
     */
    override fun onDestroy() {
        clearInputMethodLeak(this)
        if (binding.webview != null) {
            try {
                if (binding.webview.parent != null) {
                    val viewGroup = binding.webview.parent as ViewGroup
                    viewGroup.removeView(binding.webview)
                }
                binding.webview.stopLoading()
                binding.webview.settings.javaScriptEnabled = false
                binding.webview.clearHistory()
                binding.webview.clearView()
                binding.webview.removeAllViews()
                binding.webview.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
        // Paired with the lt2.c().q(this) call in initParam.
        lt2.c().t(this)
    }

    override fun onError(t: Throwable) {
        finishIfNotDeposit()
    }

    /**
     * Each string event maps to one action. Unknown strings are ignored.
     */
    @vn9(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: String) {
        when (event) {
            "js_interface_50", "js_open_account_open_app" -> {
                // These events only show the network dialog. The page itself is not reloaded here.
                reloadIfNotDeposit()
            }

            "switch_account" -> {
                // The flag must be set before initData loads the new URL, so that the history
                // update for that load clears the old account's pages.
                clearHistoryPending = true
                // Rebuilds and reloads the URL with the current session's token and account id.
                initData()
            }

            "refresh_account_manager" -> finish()
            "html_dialog_net_finish" -> finishIfNotDeposit()
            "js_interface_104" -> finish()
            "html_hide_title_bar" -> titleBarVisible = false
            "notice_h5_account_type" -> {
                // Builds an object with accountId and isDemo. isDemo is true only when the account
                // type string equals "4".
                val jsonObj = JsonObject()
                jsonObj.addProperty(
                    "accountId",
                    UserSession.getAccountId()
                )
                jsonObj.addProperty(
                    "isDemo",
                    UserSession.getAccountType() == "4"
                )
                // The JSON text is inlined as the argument of a global page function. The call
                // runs in whatever page is loaded at that moment.
                binding.webview.loadUrl("javascript:responseCallback($jsonObj)")
            }

            "tfa_bind_success" -> {
                val jsonObj = JsonObject()
                jsonObj.addProperty("isSuccess", true)
                binding.webview.loadUrl("javascript:retrieve2FASettingStatus($jsonObj)")
            }
        }
    }

    /**
     * Hides the network dialog so it does not remain when the screen goes to the background.
     */
    override fun onPause() {
        super.onPause()
        finishIfNotDeposit()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied permission shows a toast and stops. Only when every entry is granted is the
        // helper told. An empty result array skips the loop and also reaches cancelUpload.
        if (requestCode == 85) {
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(getString(R.string.please_give_us_settings))
                    shouldShowRequestPermissionRationale(permissions[i])
                    return
                }
            }
            cancelUpload()
        }
    }

    /**
     * Forwards to webViewHelper.onPermissionGranted. Before initView it does nothing.
     */
    private fun cancelUpload() {
        webViewHelper?.onPermissionGranted()
    }

    /**
     * Shows the network dialog first, then handles the negative types, which load and return
     * before any query parameters are added. Positive types pick a URL, divert documents to the
     * image viewer, append parameters, decide whether to hide the title bar, and load.
     */
    override fun initData() {
        super.initData()
        reloadIfNotDeposit()
        if (ruleId.isNotEmpty()) {
            reportRuleRead()
        }

        val token = UserSession.getToken()
        var url = ""

        // The negative types take their title from the extras, falling back to the app name.
        if (tradeType == -1 || tradeType == -2 || tradeType == -3) {
            binding.barTitleBar.tvTitle.text = extras?.getString("title") ?: getString(
                R.string.app_name
            )
        }

        if (tradeType == -1) { // html显示
            // The "url" extra holds HTML markup here. It is base64-encoded so that characters such
            // as # and % in the markup survive loadData.
            var html: String = extras?.getString("url") ?: "url-1=null"
            html = Base64.encodeToString(html.toByteArray(charset("utf-8")), Base64.DEFAULT)
            binding.webview.loadData(html, "text/html; charset=utf-8", "base64")
            return
        } else if (tradeType == -2) { // 自定义
            // Loaded exactly as given, with no appended parameters.
            url = extras?.getString("url") ?: "url-1=null"
            binding.webview.loadUrl(url)
            return
        } else if (tradeType == -3) { // 自定义
            pdfMode = true
            url = extras?.getString("url") ?: "url-1=null"
            binding.webview.visibility = View.GONE
            binding.ivPicture.visibility = View.VISIBLE
            // URL.openStream blocks, so the fetch runs on a worker thread. The image viewer
            // renders the resulting stream.
            Thread {
                loadHtmlFromUrl(url)
            }.start()
            return
        }

        when (tradeType) {
            1 -> {
                url = "${FeatureFlags.getH5Url()}support/notice/notice.html?id=${extras?.getString("id")}"
                title = getString(R.string.announcements)
            }

            4 -> {
                url =
                    "${FeatureFlags.getH5Url()}noTitle/active/newletter/index.html?id=${extras?.getString("id")}"
                title = getString(R.string.newsletter)
            }

            7 -> {
                url = "${FeatureFlags.getH5Url()}active/commandOrder/index.html"
                title = getString(R.string.tcs)
            }

            // An external URL from the extras. If it is missing, url stays empty and only the
            // appended parameters remain.
            3 -> {
                title = extras?.getString("title") ?: getString(R.string.app_name)
                url = extras?.getString("url") ?: ""
            }

            9 -> {
                title = extras?.getString("title") ?: getString(R.string.app_name)
                url = "${FeatureFlags.getH5Url()}support/protocol/regPro.html"
            }

            11 -> {
                url =
                    "${FeatureFlags.getH5Url()}support/news/detail.html?id=${extras?.getString("id")}"
                title = getString(R.string.market_analysis)
            }

            12 -> {
                url = "${FeatureFlags.getH5Url()}support/protocol/ProductIntro.html"
                title = getString(R.string.about_us)
            }

            13 -> {
                url = "${FeatureFlags.getH5Url()}support/protocol/privacyClause.html"
                title = getString(R.string.privacy_policy)
            }

            14 -> {
                url = "${FeatureFlags.getH5Url()}support/protocol/disclaimer.html"
                title = getString(R.string.disclaimer)
            }

            15 -> {
                url =
                    "https://www.broker.example/pdf/privacy_policy.pdf?v=5"
                binding.barTitleBar.tvTitle.text = getString(R.string.privacy_policy)
                pdfMode = true
                binding.webview.visibility = View.GONE
                binding.ivPicture.visibility = View.VISIBLE
                Thread {
                    loadHtmlFromUrl(url)
                }.start()
                return
            }

            16 -> {
                val now = "copyTrading"
                url =
                    "${FeatureFlags.getH5Url()}support/protocol/$now.html"
                title = getString(R.string.terms_and_conditions)
            }

            // The token is already in the URL, so the later "token=" check skips it. Because
            // contains is case-sensitive, userToken is still appended.
            17 -> {
                binding.barTitleBar.root.visibility = View.GONE
                url =
                    "${FeatureFlags.getH5Url()}noTitle/active/socialTradingAccountV2/copyTrading.html?token=$token"
            }

            20 -> {
                title = getString(R.string.market_analysis)
                url =
                    "${FeatureFlags.getH5Url()}noTitle/active/fxstreet/index.html?id=${extras?.getString("id")}"
            }

            21 -> {
                url = "${FeatureFlags.getH5Url()}noTitle/active/AuPro/index.html"
            }

            22 -> {
                url =
                    "${FeatureFlags.getH5Url()}active/socialTrading/index.html"
                title = getString(R.string.copy_trading)
            }

            23 -> {
                // This URL already carries token, userID, lang and theme, so those checks below
                // skip them. "userID=" does not match "userId=" or "userid=", so both of those are
                // still added.
                val H5_ORDINARY_PATH = "active/bank_channel_auth/financialWorkInformation.html"
                val appTheme =
                    PreferenceHelper.getInt("style_state", 0)
                url =
                    "${FeatureFlags.getH5Url()}$H5_ORDINARY_PATH?from=deposit&token=${UserSession.getToken()}&userID=${UserSession.getUserId()}&lang=${LanguageUtils.getLanguage()}&theme=$appTheme"
            }

            24 -> {
                url =
                    "${FeatureFlags.getH5Url()}active/socialTrading/profitSharingCalculation.html"
                title = getString(R.string.more_illustrations)
            }

            else -> {
            }
        }

        // Only an exact ".pdf" or ".PDF" ending goes to the image viewer here. A URL like
        // "a.pdf?x=1" is loaded in the WebView.
        if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
            showImageUrl(url)
            return
        }

        // Guarantees a "?". For example, "h/a.html" becomes "h/a.html?&appsflyerid=X", and the
        // replace turns that into "h/a.html?appsflyerid=X". "h/a.html?id=5" becomes
        // "h/a.html?id=5&appsflyerid=X".
        url += (if (url.contains("?")) "" else "?")
        url += "&appsflyerid=${PreferenceHelper.getString("appsflyer_id", "")}"
        if (url.contains("?&appsflyerid")) {
            url = url.replace("?&appsflyerid", "?appsflyerid")
        }
        url += "&promoteId=${PreferenceHelper.getString("google_advertising_id", "")}"
        url += "&uuid=${AppUtils.getUuid()}"
        // These are substring checks, so a value already in the URL, in any parameter whose name
        // ends the same way, stops a duplicate.
        if (!url.contains("lang=")) {
            url += "&lang=${LanguageUtils.getLanguage()}"
        }
        if (!url.contains("timeZone=")) {
            url += "&timeZone=${AppUtils.getTimeZone()}"
        }
        if (!url.contains("zone=")) {
            url += "&zone=${AppUtils.getTimeZone()}"
        }
        if (!url.contains("appVersion=")) {
            url += "&appVersion=${AppUtils.getVersionName(context)}"
        }
        if (!url.contains("device=")) {
            url += "&device=android"
        }
        // Any nonzero stored style maps to theme=1.
        val appTheme = PreferenceHelper.getInt("style_state", 0)
        if (!url.contains("theme=")) {
            url += "&theme=${if (appTheme == 0) 0 else 1}"
        }
        if (!url.contains("debug=")) {
            url += "&debug=${FeatureFlags.isDebug()}"
        }
        // Session parameters are added only for a logged-in user, and for type 3 only when the
        // host matches the H5 base host. For example, a type 3 URL on another host gets no token.
        if (UserSession.isLogin() && (tradeType != 3 || Uri.parse(url).host == Uri.parse(FeatureFlags.getH5Url()).host)) {
            if (!url.contains("token=")) {
                url += "&token=$token"
            }
            if (!url.contains("userToken=")) {
                url += "&userToken=$token"
            }
            if (!url.contains("userAccount=")) {
                url += "&userAccount=${UserSession.getAccountId()}"
            }
            if (!url.contains("mt4=")) {
                url += "&mt4=${UserSession.getAccountId()}"
            }
            if (!url.contains("userId=")) {
                url += "&userId=${UserSession.getUserId()}"
            }
            if (!url.contains("userid=")) {
                url += "&userid=${UserSession.getUserId()}"
            }
            if (!url.contains("stUserId=")) {
                url += "&stUserId=${UserSession.getStUserId()}"
            }
            if (!url.contains("type=")) {
                // Reads the supervise_num preference, not the superviseNum field.
                url += "&type=${PreferenceHelper.getString("supervise_num", "")}"
            }
        }
        // URLs containing these paths hide the title bar and set titleBarHidden, which makes later
        // back presses be ignored.
        if (url.contains("h5/noTitle") || url.contains("h5/active/GreenID/index")) {
            binding.barTitleBar.root.visibility = View.GONE
            titleBarHidden = true
        }

        // Types that set no title (17, 21, 23) keep the previous value, which is empty on first
        // load.
        binding.barTitleBar.tvTitle.text = title
        if (url.contains("h5/active/invite")) {
            binding.barTitleBar.root.visibility = View.GONE
            titleBarHidden = true
        }
        // Logs only the part before "?", so the query string with the token stays out of the log.
        AppLogger.log("HTML >>${url.substringBefore("?")}")

        binding.webview.loadUrl(url)
    }

    /**
     * Returning true from the long-click listener consumes the event, so the WebView's own
     * long-press handling never runs.
     */
    override fun initListener() {
        super.initListener()
        binding.barTitleBar.ivLeft.setOnClickListener(this)
        binding.webview.setDownloadListener(WebDownloadListener(this))
        binding.webview.setOnLongClickListener { true }
    }

    /**
     * initData reads every field filled here. Missing extras fall back to the defaults shown.
     */
    override fun initParam() {
        super.initParam()
        lt2.c().q(this)
        extras = intent.extras
        // A missing tradeType becomes 0, which matches no branch and loads an empty base URL.
        tradeType = extras?.getInt("tradeType") ?: 0
        leftResourceType = extras?.getInt("leftResourceType") ?: 0
        needBack = extras?.getBoolean("isNeedBack", true) ?: true
        needFresh = extras?.getBoolean("isNeedFresh", true) ?: true
        showProgress = extras?.getBoolean("isProgress", false) ?: false
        needCustomService = extras?.getBoolean("isNeedCS", false) ?: false
        needRightClose = extras?.getBoolean("isNeedRightClose", false) ?: false
        superviseNum = intent?.extras?.getString("supervise_num") ?: ""
        ruleId = intent?.extras?.getString("ruleId") ?: ""
        from = intent?.extras?.getString("from") ?: ""
    }

    /**
     * Applies the extras to the toolbar first, then configures the WebView. webViewHelper is
     * created before the clients are assigned.
     */
    override fun initView() {
        super.initView()
        val toolbar = binding.barTitleBar
        if (showProgress) {
            binding.progressBar.visibility = View.VISIBLE
        }
        if (needCustomService) {
            toolbar.ivRight.visibility = View.VISIBLE
        }
        if (needRightClose) {
            toolbar.ivEnd.visibility = View.VISIBLE
            toolbar.ivEnd.setImageResource(R.drawable.x_close_window)
            val layoutParams = toolbar.ivEnd.layoutParams
            layoutParams.width = 18.px
            layoutParams.height = 18.px
            toolbar.ivEnd.layoutParams = layoutParams
        }
        // Only the icon changes. The click still goes through onBackPressed.
        if (leftResourceType != 0) {
            toolbar.ivLeft.setImageResource(R.drawable.x_close_window)
        }
        toolbar.ivRight.setOnClickListener(this)
        toolbar.ivEnd.setOnClickListener(this)

        val setting = binding.webview.settings
        // Single-column layout with overview mode, plus a fixed 100% text zoom, keeps the page
        // from following the system font scale.
        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        setting.loadWithOverviewMode = true
        setting.textZoom = 100
        setting.javaScriptEnabled = true
        setting.domStorageEnabled = true
        setting.databaseEnabled = true
        // Compatibility mode lets an HTTPS page load some HTTP subresources.
        setting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webViewHelper = WebViewHelper(this, binding.webview)
        binding.webview.addJavascriptInterface(JsInterface(this), "vfx_android") // html调用Android
        // Pages loaded from file URLs cannot read other files or reach other origins.
        setting.allowFileAccess = true
        setting.allowFileAccessFromFileURLs = false
        setting.allowUniversalAccessFromFileURLs = false
        binding.webview.webViewClient = object : WebViewClient() {
            // Clears history once, on the first update after switch_account, then resets the flag.
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // 切换账户后清空历史记录
                if (clearHistoryPending) {
                    clearHistoryPending = false
                    view.clearHistory()
                }
            }

            // Fires for every finished page, so each navigation that showed the dialog also hides
            // it here.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                finishTime = System.currentTimeMillis()
                finishIfNotDeposit()
            }

            // Any certificate error cancels the load, and the user is not prompted.
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                handler.cancel()
                super.onReceivedSslError(view, handler, error)
            }

            // Always returns true, so the WebView never navigates on its own. Every link goes
            // through these branches, and each one shows the network dialog first unless from is
            // "deposit".
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    reloadIfNotDeposit()
                    // A ".pdf" anywhere in the URL opens the image viewer without setting pdfMode,
                    // so back returns to the page.
                    if (!TextUtils.isEmpty(url) && url.contains(".pdf")) {
                        showImageUrl(url)
                    } else if (url.contains("item.m.jd.com") || url.contains("play.google.com")) {
                        // These hosts open in another app. If no app handles the intent, the
                        // exception is caught below and the link does nothing.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else {
                        // Restores the WebView if a document view hid it earlier.
                        if (binding.webview.visibility == View.GONE) {
                            binding.webview.visibility = View.VISIBLE
                            binding.ivPicture.visibility = View.GONE
                        }
                        view.loadUrl(url)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        }
        binding.webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (showProgress) {
                    binding.progressBar.progress = newProgress
                    // At 100 the bar and the deposit overlay hide. Any lower value shows them
                    // again.
                    if (newProgress == 100) {
                        binding.progressBar.visibility = View.GONE
                        if ("deposit" == from) {
                            hideLoadingView()
                        }
                    } else {
                        binding.progressBar.visibility = View.VISIBLE
                        if ("deposit" == from) {
                            showLoadingView()
                        }
                    }
                }
            }

            // Replaces any earlier callback, opens the picker, and returns true to signal that the
            // callback will be answered later.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                fileChooserCallback = filePathCallback
                openGetContentChooser()
                return true
            }
        }
        // Routes the dispatcher's back event into onBackPressed, so that method handles both the
        // key and the toolbar icon.
        onBackPressedDispatcher.addCallback(this, object : g96(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        })
    }

    /**
     * The checks run in order: always-finish, link-opened document, needBack, hidden title bar,
     * WebView history, finish. The first one that matches decides.
     */
    override fun onBackPressed() {
        ActivityHelper.handleBack(this)
        if (!titleBarVisible) {
            finish()
            return
        }
        // A document opened from a link is released, and the page shows again.
        if (binding.ivPicture.visibility == View.VISIBLE && !pdfMode) {
            binding.ivPicture.visibility = View.GONE
            binding.ivPicture.release()
            binding.webview.visibility = View.VISIBLE
        } else {
            if (!needBack) {
                finish()
                return
            }
            if (titleBarHidden) {
                return
            }
            if (binding.webview.canGoBack()) {
                // The no-cache mode stays set for every later load in this WebView.
                binding.webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                binding.webview.goBack()
            } else {
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> {
                // Tracked only for deposit flows, with the current title as the payment method.
                if ("deposit" == from) {
                    AnalyticsTracker2.getInstance()
                        .track("deposit_lvl3_return_button_click", mapOf("Payment_method" to title))
                }
                onBackPressed()
            }

            R.id.ivRight -> {
                // needFresh defaults to true, so the extras must set isNeedFresh false for the
                // customer service branch to run.
                if (needFresh) {
                    reloadIfNotDeposit()
                    if (binding.webview.visibility == View.VISIBLE) {
                        binding.webview.reload()
                    } else {
                        binding.ivPicture.refresh()
                    }
                } else if (needCustomService) {
                    openActivity(CustomServiceActivity::class.java)
                }
            }

            R.id.ivEnd -> finish()
        }
    }

    /**
     * Ignores both the subscription and the response, so the read report is fire-and-forget.
     */
    private class BaseBeanCallback() :
        ResponseCallback<BaseBean>() {
        override fun onSubscribed(disposable: te2) {}

        override fun onSuccess(bean: BaseBean) {}
    }

    @Suppress("unused")
    private fun shareWebPage() {
        // Capturing a finishing or destroyed activity's view is skipped.
        if (!isFinishing && !isDestroyed) {
            val view = ViewCapture.capture(binding.webview)
            ShareHelper.share(this, view)
        }
    }

    /**
     * Only shows the network dialog. Deposit flows skip it because they use the loading overlay.
     */
    private fun reloadIfNotDeposit() {
        if ("deposit" != from) {
            showNetDialog()
        }
    }

    /**
     * Hides the network dialog for non-deposit flows. This is the shared handler for the load-end
     * and error callbacks.
     */
    private fun finishIfNotDeposit() {
        if ("deposit" != from) {
            hideNetDialog()
        }
    }

    private fun showLoadingView() {
        // Idempotent. The animation starts only if it is not already running.
        if (!isFinishing && !isDestroyed && binding.loadingView.visibility != View.VISIBLE) {
            if (!binding.animView.isAnimating()) {
                binding.animView.playAnimation()
            }
            binding.loadingView.visibility = View.VISIBLE
        }
    }

    private fun hideLoadingView() {
        if (!isFinishing && !isDestroyed && binding.loadingView.visibility != View.GONE) {
            binding.animView.cancelAnimation()
            binding.loadingView.visibility = View.GONE
        }
    }

    /**
     * File.length returns 0 for a missing path, so an unreadable path passes the size limit.
     */
    private fun getFileSize(filePath: String): Long {
        return File(filePath).length()
    }

    /**
     * Accepts any MIME type. Request code 10000 is the one onActivityResult and
     * handleFileChooserResult check.
     */
    private fun openGetContentChooser() {
        val chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
        chooserIntent.type = "*/*"
        startActivityForResult(
            Intent.createChooser(chooserIntent, "Image Chooser"),
            10000
        )
    }

    /**
     * Builds the answer for the pending chooser callback and clears it. A cancelled pick delivers
     * null. Multiple picks come from clipData, but a non-null dataString replaces them with that
     * single URI. For example, two clip items and no data yield both URIs.
     */
    fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10000) {
            if (fileChooserCallback != null) {
                var results: Array<Uri>? = null
                if (resultCode == RESULT_OK && data != null) {
                    val dataString = data.dataString
                    try {
                        val clipData = data.clipData
                        if (clipData != null) {
                            val size = clipData.itemCount
                            val uris = ArrayList<Uri>()
                            for (i in 0 until size) {
                                uris.add(clipData.getItemAt(i).uri)
                            }
                            results = uris.toTypedArray()
                        }
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }
                }
                // The callback is answered and then cleared, so a later chooser starts with a
                // fresh callback.
                fileChooserCallback?.onReceiveValue(results)
                fileChooserCallback = null
            }
        }
    }

    /**
     * Request 10000 answers whichever callback is pending, preferring the multi-URI chooser
     * callback. Any other request answers a pending callback with null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10000) { // ValueCallback+WebView
            // Nothing is waiting, so the result is dropped.
            if (uploadCallback == null && fileChooserCallback == null) return
            var result: Uri? = null
            if (data != null && resultCode == RESULT_OK) {
                result = data.data
            }
            if (fileChooserCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data)
            } else {
                uploadCallback?.onReceiveValue(result)
                uploadCallback = null
            }
        } else {
            if (uploadCallback != null) {
                uploadCallback?.onReceiveValue(null)
                uploadCallback = null
            } else if (fileChooserCallback != null) {
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = null
            }
        }
    }

    /**
     * Reflectively nulls input-method fields that still point at a view of this activity. A
     * missing field only logs. The return inside the inlined forEach exits the whole method, so
     * once a field holds another context's view, the remaining names are not checked.
     */
    private fun clearInputMethodLeak(context: Context?) {
        context ?: return
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")
        arr.forEach {
            try {
                val f = imm.javaClass.getDeclaredField(it)
                if (!f.isAccessible) {
                    f.isAccessible = true
                }
                val obj_get = f[imm]
                if (obj_get != null && obj_get is View) {
                    if (obj_get.context == context) { // 被InputMethodManager持有引用的context，把它置空
                        f[imm] = null
                    } else {
                        return  // 如果InputMethodManager不是持有传递进来的context进行处理
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Runs on a worker thread in every shown call. A failed open hides the dialog on the UI
     * thread, and the image view stays visible and empty.
     */
    private fun loadHtmlFromUrl(url: String) {
        try {
            val stream = URL(url).openStream()
            showImageStream(stream)
        } catch (e: IOException) {
            e.printStackTrace()
            runOnUiThread { finishIfNotDeposit() }
        }
    }

    /**
     * Hides the WebView before the fetch and does not touch pdfMode.
     */
    private fun showImageUrl(url: String) {
        binding.webview.visibility = View.GONE
        binding.ivPicture.visibility = View.VISIBLE
        Thread {
            loadHtmlFromUrl(url)
        }.start()
    }

    /**
     * Scales the content to the view width and allows double-tap zoom. It caches to disk and
     * registers this activity for every load outcome, and each outcome hides the network dialog.
     */
    private fun showImageStream(stream: InputStream) {
        binding.ivPicture
            .setStream(stream)
            .setCacheDisk(true)
            .setResetCache(false)
            .setOnlyScaleSmall(true)
            .setRoundRadius(0)
            .setProgressLoadingListener(this)
            .setLoadErrorListener(this)
            .setFailureListener(this)
            .setResultListener(this)
            .setDrawListener(this)
            .setRemFreshError(false)
            .setErrorResources(null)
            .setEmptyResources(null)
            .setShowError(true)
            .setFadeIn(0)
            .setFling(false)
            .setImagePlace(ImagePlace(binding.ivPicture))
            .setScaleType(ImageScaleType.WIDTH)
            .setDoubleTap(true)
            .setKeepOnDraw(false)
            .setRecycle(false)
            .show()
    }

    /**
     * 上报已读
     */
    private fun reportRuleRead() {
        // Sends a JSON body with the single key ruleId.
        val json = JsonObject()
        json.addProperty("ruleId", ruleId)
        val body = json
            .toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
        RxHelper.subscribe(ApiClient.getService().markRuleRead(body), BaseBeanCallback())
    }

    /**
     * Handles DataEvent tags by forwarding each result to the current page's matching JavaScript
     * function.
     */
    @vn9(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(data: DataEvent) {
        when (data.tag) {
            "tfa_verify_success" -> {
                val jsonObj = JsonObject()
                // A null code is added as JSON null, because Gson stores a null string value as
                // JsonNull.
                jsonObj.addProperty("code", data.data as String?)
                jsonObj.addProperty("appVersion", AppUtils.getVersionName(this))
                jsonObj.addProperty("isSuccess", true)
                binding.webview.loadUrl("javascript:retrieve2FAVerificationStatus($jsonObj)")
            }

            "tfa_verify_back" -> {
                binding.webview.loadUrl("javascript:retrieve2FAVerificationBack()")
            }

            "tfa_reset_success" -> {
                val jsonObj = JsonObject()
                jsonObj.addProperty("isSuccess", true)
                binding.webview.loadUrl("javascript:retrieve2FAResetStatus($jsonObj)")
            }

            "notice_h5_sumsub_result" -> {
                val jsonObj = JsonObject()
                // The payload is either a Boolean or null, and it is passed through as isSuccess.
                jsonObj.addProperty("isSuccess", data.data as Boolean?)
                binding.webview.loadUrl("javascript:retrieveSumsubStatus($jsonObj)")
            }
        }
    }

    /**
     * Lets other code overwrite the time recorded in onPageFinished.
     */
    fun setFinishTime(finishTime: Long) {
        this.finishTime = finishTime
    }
}
