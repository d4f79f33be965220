/*
 * Turns calls from a WebView page into native actions: starting activities, posting EventBus
 * messages, updating stored session and preference values, or sending DataEvents to the host page
 * through its view model. Most of the behaviour sits in webEvent, which parses a JSON string,
 * switches on its "code" field and then reports the call to the optional tracker; the dedicated
 * methods act the same way and then track. Private top-level helpers after the class hold the
 * longer branches. These cover permission handling before saving a base64 image or after a camera
 * request, and the wallet, KYC and account-guide routes that share the
 * SpManager.isEligibleForWallet check. The bridge keeps only its constructor references and holds
 * no other state between calls.
 */
package cn.com.torrovo.page.html

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.coupon.CouponManagerActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.photopreview.PhotoActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicQuizActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFifthActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.OpenAccoGuideLv1Activity
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.page.user.openAccount.OpenAccountSuccessAsicActivity
import cn.com.torrovo.page.user.question.AsicQuestionnaireActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivity
import cn.com.torrovo.profile.activity.depositNew.DepositDetailsActivity
import cn.com.torrovo.profile.activity.kycAuth.KycAuthActivity
import cn.com.torrovo.profile.activity.manageFunds.FundsActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.profile.stfund.StFundsActivity
import cn.com.torrovo.signals.stsignal.LiveEventData
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.ui.card.main.CardMainActivity
import cn.com.torrovo.ui.card.open.activity.OpenCardActivity
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AccountHelper
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.SystemIntents
import org.greenrobot.eventbus.EventBus
import unnamed.ImageSaver
import unnamed.LoadingHelper
import unnamed.LogUtil
import unnamed.NumberFormatUtils
import unnamed.PermissionDispatcher
import unnamed.ResourceHelper
import unnamed.ShareHelper
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.UserSession

/**
 * JavaScript 接口类 - 封装与 WebView 的 JS 交互
 */
class HtmlJsBridge(
    val activity: AppCompatActivity,
    val viewModel: BaseViewModel,
    private val jsCallback: PageEventTracker? = null
) {

    /**
     * Holds runIfLoggedIn, the login gate used by codes "254" to "257" in webEvent.
     */
    companion object {

        /**
         * Runs the action only when a session is logged in. Otherwise it opens LoginActivity and
         * drops the action, so nothing resumes after the user signs in. FLAG_ACTIVITY_NEW_TASK
         * lets the start succeed even when the context is not an Activity. A null context while
         * logged out does nothing at all.
         */
        private fun runIfLoggedIn(context: Context?, action: () -> Unit) {
            if (UserSession.isLoggedIn()) {
                action()
            } else {
                context?.startActivity(
                    Intent(context, LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    // 显示登录弹窗
    @JavascriptInterface
    fun showLoginDialog() {
        // Logged-out users are sent to LoginActivity. A logged-in user only gets a toast, so the
        // page is never told which case happened.
        if (!UserSession.isLoggedIn()) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        } else {
            ToastUtils.showToast("User has logged in")
        }
        // Tracking runs after either branch. When no tracker was passed to the constructor it is
        // skipped.
        jsCallback?.track(client = PageEventTracker.PageEventType.JS_INTERFACE, name = "showLoginDialog")
    }

    // 查看图片
    @JavascriptInterface
    fun startPhotoActivity(imagesList: Array<String>, position: Int) {
        // Copies the JavaScript array into an ArrayList, because putStringArrayListExtra accepts
        // only ArrayList.
        val imagesArrayList: ArrayList<String> = ArrayList()
        imagesArrayList.clear()
        imagesList.forEach { imagesArrayList.add(it) }
        val intent = Intent(activity, PhotoActivity::class.java)
        // PhotoActivity gets the list under "imageslist" and the starting index under
        // "images_position". The position is passed exactly as the page sent it.
        intent.putStringArrayListExtra("imageslist", imagesArrayList)
        intent.putExtra("images_position", position)
        activity.startActivity(intent)
        jsCallback?.track(client = PageEventTracker.PageEventType.JS_INTERFACE, name = "startPhotoActivity")
    }

    // 注册操作
    @JavascriptInterface
    fun startRegisterActivity() {
        // Behaves like showLoginDialog, since registration also goes through LoginActivity; only
        // the tracked name differs.
        if (!UserSession.isLoggedIn()) {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
        } else {
            ToastUtils.showToast("User has logged in")
        }
        jsCallback?.track(client = PageEventTracker.PageEventType.JS_INTERFACE, name = "startRegisterActivity")
    }

    /**
     * Main dispatcher for page events. The payload is a JSON object with a "code", an optional
     * "message" and fields that depend on the code. Only code "05" returns data; every other path
     * returns "", including empty input, unknown codes and exceptions. Code "05" returns early,
     * and so do empty or "undefined" payloads, so those calls are never tracked. All other calls,
     * even ones that threw, reach the tracking call at the end.
     */
    @JavascriptInterface
    fun webEvent(eventData: String): String {
        // Logs the raw payload before any validation, so malformed input still shows up in the
        // log.
        LogUtil.d("JavaScriptInterface webEvent ---- ", eventData)

        // The literal text "undefined" is treated the same as an empty payload: no parsing, no
        // tracking.
        if (eventData.isNullOrEmpty() || eventData == "undefined") return ""

        // Any exception while parsing or handling is printed and swallowed, and the call still
        // returns "". Examples are malformed JSON or a non-numeric "liveStreamID" for "211". A
        // branch that throws partway keeps the steps it already ran; for example, an activity that
        // was already started stays started.
        try {
            val eventJson = JSONObject(eventData)
            // optString returns "" for a missing key. A payload without "code" therefore falls
            // through to the empty else branch and is only tracked.
            val eventCode = eventJson.optString("code")
            val eventMsg = eventJson.optString("message")
            // Several codes share behaviour. "60" and "105" both open coupons, "106" and "221"
            // both return to main, "236" and "501" both close the page, and "261" and "262" both
            // open a URL in NewHtmlActivity.
            when (eventCode) {
                // 获取client信息
                "05" -> {
                    // Builds the only non-empty reply. A logged-in user gets
                    // {"account":"<accountNo>"}; a logged-out user gets {"account":"0"}.
                    val result = JSONObject().apply {
                        if (UserSession.isLoggedIn()) {
                            put("account", UserSession.getAccountNo())
                        } else {
                            put("account", "0")
                        }
                    }
                    // Returning here skips the tracking call at the end of the method.
                    return result.toString()
                }

                "08" -> {
                    // Opens account management without any login check.
                    val intent = Intent(activity, AccountManagerActivity::class.java)
                    activity.startActivity(intent)
                }

                "09" -> EventBus.getDefault().post("js_open_account_open_app")
                "10" -> {
                    // Same handling as showLoginDialog, but reached through the event channel.
                    if (!UserSession.isLoggedIn()) {
                        val intent = Intent(activity, LoginActivity::class.java)
                        activity.startActivity(intent)
                    } else {
                        ToastUtils.showToast("User has logged in")
                    }
                }

                // 前往kyc
                "50" -> {
                    // A logged-out user goes to login. A demo session opens the KYC web page in
                    // NewHtmlActivity. Any other session posts "js_interface_50" and leaves
                    // navigation to its subscribers.
                    if (!UserSession.isLoggedIn()) {
                        val intent = Intent(activity, LoginActivity::class.java)
                        activity.startActivity(intent)
                    } else {
                        if (UserSession.isDemo()) {
                            val url = UrlConfig.getKycUrl()
                            NewHtmlActivity.startPage(context = activity, url = url)
                        } else {
                            EventBus.getDefault().post("js_interface_50")
                        }
                    }
                }

                // 优惠券管理
                "60" -> {
                    // Opens coupon management with no extras and no login check.
                    val intent = Intent(activity, CouponManagerActivity::class.java)
                    activity.startActivity(intent)
                }

                // 分享
                "101" -> {
                    // Shares the current screen through ShareHelper; no payload fields are read.
                    ShareHelper.shareCurrentScreen()
                }

                // jumpFunding
                "103" -> {
                    // Starts OpenAccountSuccessAsicActivity with type 4 and isAppraisal true, then
                    // posts "refresh_account_manager" after the start call.
                    val intent = Intent(activity, OpenAccountSuccessAsicActivity::class.java)
                    intent.putExtra("type", 4)
                    intent.putExtra("isAppraisal", true)
                    activity.startActivity(intent)
                    EventBus.getDefault().post("refresh_account_manager")
                }

                // 开户
                "104" -> {
                    // ASIC builds take openType from the view model when it is a NewHtmlViewModel.
                    // They fall back to 1 if the cast fails or openType is null. Other builds open
                    // OpenAccountFifthActivity with the stored skip type and fromType 1.
                    if (AppConfig.isAsic()) {
                        val openType = (viewModel as? NewHtmlViewModel)?.openType ?: 1
                        OpenAccoAsicFifthActivity.start(context = activity, openType = openType)
                    } else {
                        val intent = Intent(activity, OpenAccountFifthActivity::class.java)
                        intent.putExtra("skipType", SpManager.getSkipTypeOpenAccount(1))
                        intent.putExtra("fromType",1)
                        activity.startActivity(intent)
                    }
                    // Both refresh events are posted after the launch, in either branch.
                    EventBus.getDefault().post("refresh_open_account_guide")
                    EventBus.getDefault().post("js_interface_104")
                }

                // 优惠券管理
                "105" -> {
                    val intent = Intent(activity, CouponManagerActivity::class.java)
                    activity.startActivity(intent)
                }

                // 返回Main页
                "106" -> {
                    // Brings MainActivity forward and then posts "main_show_position_first" so
                    // subscribers can switch the visible tab.
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    EventBus.getDefault().post("main_show_position_first")
                }

                // openAccountWithCampaigns
                "107" -> {
                    // Forwards the campaign id and type as a Pair inside a DataEvent. Missing
                    // fields arrive as empty strings.
                    val couponID = eventJson.optString("campaignId")
                    val couponType = eventJson.optString("campaignType")
                    EventBus.getDefault().post(DataEvent("js_open_account_guide", Pair(couponID, couponType)))
                }

                // 下载图片并连同文本发起 Intent，无图片时只用文本
                "200" -> {
                    // A non-blank imageUrl is downloaded first and shared together with textInfo.
                    // A blank one leads straight to a text-only intent built from textInfo.
                    val imageUrl = eventJson.optString("imageUrl")
                    val textInfo = eventJson.optString("textInfo")
                    if (imageUrl.isNotBlank()) {
                        // The download result arrives in a callback. If no file comes back, or
                        // building the file intent throws, the text is sent through
                        // createUrlIntent instead, so the share still happens without the image.
                        ImageSaver.download(activity, imageUrl) { file ->
                            textInfo.let { url ->
                                runCatching {
                                    if (file != null) {
                                        // getUriForFile throws when the authority or file path is
                                        // not covered by a declared FileProvider. runCatching
                                        // catches that, and the text-only fallback runs.
                                        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.installapkdemo", file)
                                        activity.startActivity(SystemIntents.instance.createFileIntent(url, uri))
                                    } else {
                                        activity.startActivity(SystemIntents.instance.createUrlIntent(url))
                                    }
                                }.onFailure {
                                    activity.startActivity(SystemIntents.instance.createUrlIntent(url))
                                }
                            }
                        }
                    } else {
                        activity.startActivity(SystemIntents.instance.createUrlIntent(textInfo))
                    }
                }

                // startAccountManagerPage
                "201" -> {
                    // Closes any AccountManagerActivity already on the stack and this page, then
                    // starts a fresh one. finish() only schedules the close, so the later
                    // startActivity on the same activity still launches.
                    var accountIntent = Intent(activity, AccountManagerActivity::class.java)
                    ActivityStack.getInstance().finishActivity(AccountManagerActivity::class.java)
                    activity.finish()
                    activity.startActivity(accountIntent)
                }

                // startInternalWebViewPage
                "204" -> {
                    // Opens the given url in HtmlActivity with fixed flags. A missing url is
                    // passed on as an empty string.
                    val datas = Bundle()
                    val url = eventJson.optString("url")
                    datas.putString("url", url)
                    datas.putBoolean("isNeedFresh", false)
                    datas.putInt("tradeType", 3)
                    datas.putBoolean("isNeedBack", false)
                    //是否需要加载进度
                    datas.putBoolean("isProgress", true)
                    val intent = Intent(activity, HtmlActivity::class.java)
                    intent.putExtras(datas)
                    activity.startActivity(intent)
                }

                // 保存图片
                "208" -> {
                    // Saving only runs after the storage permissions are granted. A denial shows a
                    // dialog that points to system settings instead.
                    requestStoragePermission(activity) { saveBase64Image(eventJson) }
                }

                // 显示信号分析页
                "210" -> {
                    // A sticky post is kept by EventBus, so a subscriber that registers after this
                    // page finishes still receives it.
                    EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_analyses", null))
                    activity.finish()
                }

                // jumpSignalLiveStation
                "211" -> {
                    // An empty id becomes 0L. A non-numeric id makes toLong throw, and the outer
                    // catch handles it, so no event is posted and the page stays open.
                    val streamId = eventJson.optString("liveStreamID")
                    val newLiveStreamID = if (TextUtils.isEmpty(streamId)) {
                        0L
                    } else {
                        streamId.toLong()
                    }
                    val data = LiveEventData(newLiveStreamID, 0, 0)
                    EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_live_room", data))
                    activity.finish()
                }

                // 跳帮助中心
                "220" -> {
                    // The empty bundle adds no extras; the help center opens in its default state.
                    val intent = Intent(activity, HelpCenterActivity::class.java)
                    val bundle = Bundle()
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }

                // 跳首页
                "221" -> {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    EventBus.getDefault().post("main_show_position_first")
                }

                // html_hide_title_bar
                "225" -> EventBus.getDefault().post("html_hide_title_bar")

                // 展示入金详情
                "232" -> {
                    // Both branches close this page. A logged-in user sees deposit details for
                    // orderNo and accountID, which are empty strings when those fields are absent.
                    if (!UserSession.isLoggedIn()) {
                        val intent = Intent(activity, LoginActivity::class.java)
                        activity.startActivity(intent)
                        activity.finish()
                    } else {
                        val orderNo = eventJson.optString("orderNo")
                        val accountID = eventJson.optString("accountID")
                        val intent = Intent(activity, DepositDetailsActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("orderNo", orderNo)
                        bundle.putString("accountID", accountID)
                        intent.putExtras(bundle)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }

                // jumpSignalStrategyAnalysis
                "233" -> {
                    // Does nothing when signalId is missing or blank.
                    val signalId = eventJson.optString("signalId")
                    if (!signalId.isNullOrBlank()) {
                        StStrategyDetailsActivityMain.startActivity(activity, signalId)
                    }
                }

                // 开户问卷
                "235" -> {
                    // ASIC builds open the quiz and keep this page open. Other builds open the
                    // questionnaire with from "235" and close this page.
                    if (AppConfig.isAsic()) {
                        OpenAccoAsicQuizActivity.start(activity, "235")
                    } else {
                        val bundle = Bundle()
                        bundle.putString("from", "235")
                        val intent = Intent(activity, AsicQuestionnaireActivity::class.java)
                        intent.putExtras(bundle)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }

                // finishHtml
                "236" -> {
                    // Closes the web page; no result is set.
                    activity.finish()
                }

                // 请求相机权限
                "237" -> {
                    // AppCompatActivity extends FragmentActivity, so this cast always succeeds.
                    // Storage permissions and CAMERA are requested together, and one grant flag
                    // goes to onCameraPermissionResult.
                    val act = activity as FragmentActivity
                    PermissionDispatcher.request(
                        act,
                        *AppConfig.getStoragePermissions(),
                        Manifest.permission.CAMERA
                    ) { onCameraPermissionResult(act, it) }
                }

                // KYC1 walletOpenAccount
                "238" -> {
                    // Users eligible for wallet go into KYC verification with code "2" and the
                    // copy-trading-only flag. Everyone else gets the same-name opening screen,
                    // tagged from "238".
                    if (SpManager.isEligibleForWallet()) {
                        KycVerifyHelper.startVerify(activity, mapOf("code" to "2", "canOnlyOpenCopyTrading" to "1"))
                    } else {
                        val intent = Intent(activity, OpenAccoSameNameActivity::class.java)
                        intent.putExtras(bundleOf("from" to "238"))
                        activity.startActivity(intent)
                    }
                }

                // startTwoVerifyPage_2_bindAuthClient
                "239" -> {
                    // Starts two-factor binding with "withdrawals" as its context string; "240"
                    // starts verification with the same string.
                    TFABindActivity.launch(activity, "withdrawals")
                }

                // startTwoVerifyPage_2_authClient
                "240" -> {
                    TFAVerifyActivity.start(activity, "withdrawals")
                }

                // 外部浏览器打开链接
                "241" -> {
                    // A missing url parses to an empty Uri. If no app can handle ACTION_VIEW,
                    // startActivity throws ActivityNotFoundException, which the outer catch
                    // absorbs.
                    val uri = Uri.parse(eventJson.optString("url"))
                    val launchBrowser = Intent(Intent.ACTION_VIEW, uri).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(launchBrowser)
                }

                // Jump free-signal page
                "242" -> {
                    // The sticky event is posted before MainActivity starts, so it is already
                    // waiting when a subscriber registers there.
                    EventBus.getDefault().postSticky(StickyEvent("main_show_orders_item_free"))
                    activity.startActivity(Intent(activity, MainActivity::class.java))

                }

                "243" -> {
                    // Only broadcasts the notice; no payload fields are read.
                    EventBus.getDefault().post("notice_h5_account_type")
                }

                // openSumsubByH5
                "244" -> {
                    // Passes the type and campaign id to SumsubPromptActivity; missing fields
                    // become empty strings.
                    val bizType = eventJson.optString("type")
                    val campaignId = eventJson.optString("campaignId")
                    SumsubPromptActivity.start(activity, bizType, campaignId)
                }

                // shareWebContent
                "245" -> {
                    (activity as? HtmlActivity)?.shareWebContent()
                }

                // jumpSameNameKyc1
                "246" -> {
                    // Uses the same split as "238". The wallet branch always passes
                    // accountTypeNum, even when it is empty. The same-name branch adds it as an
                    // extra only when it is non-blank.
                    val defaultAccountTypeNum = eventJson.optString("accountTypeNum")
                    if (SpManager.isEligibleForWallet()) {
                        KycVerifyHelper.startVerify(activity, mapOf("code" to "2", "defaultAccountTypeNum" to defaultAccountTypeNum))
                    } else {
                        val intent = Intent(activity, OpenAccoSameNameActivity::class.java)
                        if (!defaultAccountTypeNum.isNullOrBlank()) {
                            intent.putExtras(bundleOf("defaultSelectAccountTypeNum" to defaultAccountTypeNum))
                        }
                        activity.startActivity(intent)
                    }
                }

                // Telegram 授权回调
                "247" -> {
                    // Stores the authorization data, with StringUtils.ifNull guarding it, and then
                    // returns RESULT_OK and closes. An activity that started this page for a
                    // result therefore sees success only after the data is saved.
                    val data = StringUtils.ifNull(eventJson.optString("data"))
                    LogUtil.i("telegram", data)
                    SpManager.setTelegramAuthorizeData(data)
                    activity.run {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                // closeHtmlHud
                "248" -> {
                    // "248" and "249" toggle the page's loading indicator through the same
                    // "html_control_loading" event, with false and true.
                    viewModel.sendEvent(DataEvent("html_control_loading", false))
                }
                "249" -> {
                    viewModel.sendEvent(DataEvent("html_control_loading", true))
                }

                "250" -> {
                    // 兼容h5启动的页面title
                    val isUseAppTitle = eventJson.optBoolean("isUseAppTitle")
                    // Events go out in a fixed order: the app-title flag, then the page's own
                    // title only when the app title is not used, then the icon list, then the
                    // navigation flags. optBoolean yields false for missing keys, so an empty
                    // payload means "not using the app title" and sends an empty title.
                    viewModel.sendEvent(DataEvent("HTML_IS_USE_APP_TITLE", data = isUseAppTitle))
                    if (!isUseAppTitle) {
                        viewModel.sendEvent(DataEvent("html_title",data = eventJson.optString("title")))
                    }
                    viewModel.sendEvent(
                        DataEvent(
                            "html_icon_list", data = GsonUtil.fromJson(
                                eventJson.optString("iconList"), GsonUtil.listType(String::class.java)
                            )
                        )
                    )
                    // Each of these three flags defaults to false when the page leaves it out.
                    viewModel.sendEvent(DataEvent("html_is_can_back", data = eventJson.optBoolean("isCanBack")))
                    viewModel.sendEvent(DataEvent("html_is_can_close", data = eventJson.optBoolean("isCanClose")))
                    viewModel.sendEvent(DataEvent("html_is_hide_back", data = eventJson.optBoolean("isHideBack")))
                }

                "251" -> {
                    // Hands the back action to the host through the view model rather than
                    // finishing here.
                    viewModel.sendEvent(DataEvent("html_back"))
                }

                // 开户引导
                "254" -> {
                    // Lambdas in "254" to "257" have no receiver, so `this` is the bridge. A
                    // logged-out user is sent to login and the helper never runs.
                    runIfLoggedIn(activity) {
                        openAccountGuide(this, eventJson)
                    }
                }

                // KYC2 Sumsub
                "255" -> {
                    runIfLoggedIn(activity) {
                        openSumsubFromWallet(this)
                    }
                }

                // KYC1 同名开户
                "256" -> {
                    runIfLoggedIn(activity) {
                        openSameNameOrKyc(this)
                    }
                }

                // 跳到认证中心
                "257" -> {
                    runIfLoggedIn(activity) {
                        openAuthentication(this, eventJson)
                    }
                }

                // 切换账户1
                "259" -> {
                    // "259" and "260" do nothing at all when logged out; unlike "254" to "257",
                    // they do not redirect to login.
                    if (UserSession.isLoggedIn()) {
                        AccountHelper(activity).showFirst()
                    }
                }

                // 切换账户2
                "260" -> {
                    if (UserSession.isLoggedIn()) {
                        AccountHelper(activity).showSecond()
                    }
                }

                "261" -> {
                    // Opens the url in NewHtmlActivity; an empty string is passed on when the
                    // field is missing.
                    val url = eventJson.optString("url")
                    NewHtmlActivity.startPage(activity,url)
                }

                "262" -> {
                    val url = eventJson.optString("url")
                    NewHtmlActivity.startPage(activity,url)
                }

                "263" -> {
                    // Signal accounts get StFundsActivity and other accounts get FundsActivity.
                    // The page finishes in every case, even when logged out and nothing was
                    // opened.
                    if (UserSession.isLoggedIn()) {
                        val intent = if (UserSession.isSignalAccount()) {
                            Intent(activity, StFundsActivity::class.java)
                        } else {
                            Intent(activity, FundsActivity::class.java)
                        }
                        activity.startActivity(intent)
                    }
                    activity.finish()
                }

                // 显示提示信息
                "500" -> {
                    // Uses the top-level "message" field, read before the switch. An empty message
                    // shows nothing.
                    if (!TextUtils.isEmpty(eventMsg)) {
                        ToastUtils.showToast(eventMsg)
                    }
                }

                // 关闭当前WebView
                "501" -> {
                    activity.finish()
                }

                // 退出账号，清空数据
                "503" -> {
                    // Runs only for a logged-in session. It posts "subscribe_topic", marks the
                    // exit status and then posts "logout_account", in that order, so the flag is
                    // already set when logout subscribers run.
                    if (UserSession.isLoggedIn()) {
                        EventBus.getDefault().post("subscribe_topic")
                        SpManager.setExitStatus(true)
                        EventBus.getDefault().post("logout_account")
                    }
                }

                // 退出登录
                "600" -> UserSession.clear()
                // 跳转KYC提升评级
                "601" -> {
                    // Starts KYC level-up with code "2". Missing nextLevel or source become empty
                    // strings in the map.
                    val map = mapOf(
                        "code" to "2",
                        "nextLevel" to eventJson.optString("nextLevel"),
                        "source" to eventJson.optString("source"),
                    )
                    KycVerifyHelper.startVerify(activity, map)
                }
                // KYC评级说明
                "602" -> {
                    // Shows the KYC description text; an absent field gives an empty string.
                    KycVerifyHelper.showDescription(activity, eventJson.optString("descriptionString"))
                }
                // 展示KYC评级
                "603" -> {
                    // nextLevel arrives as a string and is converted through NumberFormatUtils.
                    // Every other argument is read with optString or optBoolean defaults.
                    KycVerifyHelper.showLevel(
                        activity = activity,
                        nextLevel = NumberFormatUtils.toIntOrDefault(eventJson.optString("nextLevel")),
                        titleString = eventJson.optString("titleString"),
                        descriptionString = eventJson.optString("descriptionString"),
                        source = eventJson.optString("source"),
                        isJumpFace = eventJson.optBoolean("isJumpFace"),
                    )
                }

                // 更新邮箱、手机号
                "604" -> {
                    // Only non-blank values overwrite the stored email or phone. A blank or
                    // missing field keeps the current value.
                    eventJson.optString("email").takeIf { !it.isNullOrBlank() }?.let {
                        UserSession.setEmail(it)
                    }
                    eventJson.optString("phone").takeIf { !it.isNullOrBlank() }?.let {
                        UserSession.setUserTel(it)
                    }
                }
                "605" -> {

                }
                // 刷新KYC
                "606" -> {
                    // Rebroadcasts a KYC level change so subscribers can refresh.
                    EventBus.getDefault().post("socket_kyc_level_changed")
                }
                // KYC认证页
                "607" -> {
                    // Opens the KYC authentication screen with no payload fields.
                    KycAuthActivity.start(activity)
                }
                // 按来源跳转入金或KYC页
                "608" -> {
                    // Only the sources "wallet" and "payment" post the deposit jump with "way".
                    // Any other value, including a missing source, opens the KYC web page.
                    val source = eventJson.optString("source")
                    if (source != "wallet" && source != "payment" ) {
                        val url = UrlConfig.getKycUrl()
                        NewHtmlActivity.startPage(activity, url)
                    } else {
                        EventBus.getDefault().post(DataEvent("SOCKET_KYC_JUMP_DEPOSIT", eventJson.optString("way")))
                    }
                }
                // 显示验证码
                "609" -> {
                    // Forwards the raw payload string, not the parsed object, so the receiver
                    // parses it again.
                    viewModel.sendEvent(DataEvent("html_show_captcha", eventData))
                }
                // 清空推荐开户类型
                "610" -> {
                    // Clears the recommendation by storing an empty string.
                    SpManager.setRecommendOpeningType("")
                }

                "700" -> {
                    // Opens the card main screen with the card fields from the payload; missing
                    // ones become empty strings.
                    CardMainActivity.start(
                        activity,
                        eventJson.optString("cardId"),
                        eventJson.optString("cardNo"),
                        eventJson.optString("cardLevel"),
                        eventJson.optString("cardApplyStatus"),
                    )
                }

                "701" -> {
                    // Opens card application with status, level and holder id from the payload;
                    // note the key is "cardholderId".
                    OpenCardActivity.start(
                        context = activity,
                        cardApplyStatus = eventJson.optString("cardApplyStatus"),
                        cardLevel = eventJson.optString("cardLevel"),
                        cardHolderId = eventJson.optString("cardholderId"),
                    )
                }

                "702" -> {
                    // Only a NewHtmlViewModel can fetch card info; with any other view model this
                    // code does nothing. Both the stored open state and the screen choice depend
                    // on cardApplyStatus equal to "5". A null result fails that test, so
                    // OpenCardActivity starts with empty strings.
                    if (viewModel is NewHtmlViewModel) {
                        viewModel.getCardInfo {
                            SpManager.setCardOpenState(it?.cardApplyStatus == "5")
                            if (it?.cardApplyStatus == "5") {
                                CardMainActivity.start(
                                    activity,
                                    StringUtils.ifNull(it?.cardId),
                                    StringUtils.ifNull(it?.cardNo),
                                    StringUtils.ifNull(it?.cardLevel),
                                    StringUtils.ifNull(it?.cardApplyStatus),
                                )
                            } else {
                                OpenCardActivity.start(
                                    context = activity,
                                    cardApplyStatus = StringUtils.ifNull(it?.cardApplyStatus),
                                    cardLevel = StringUtils.ifNull(it?.cardLevel),
                                    cardHolderId = StringUtils.ifNull(it?.cardholderId),
                                )
                            }
                        }
                    }
                }

                "703" -> {
                    // A missing "isLight" gives false.
                    val isLight = eventJson.optBoolean("isLight")
                    viewModel.sendEvent(DataEvent("html_status_bar_color",data = isLight))
                }

                "704" -> {
                    // Only broadcasts the balance-visibility change.
                    EventBus.getDefault().post("notice_wallet_balance_visibility_changed")
                }

                else -> {}
            }
        } catch (e: Exception) {
            // The error is only printed; the page still gets "" and the call is still tracked.
            e.printStackTrace()
        }

        // The tracked name is the whole raw payload rather than the code, so every distinct
        // payload is recorded separately.
        jsCallback?.track(client = PageEventTracker.PageEventType.JS_INTERFACE, name = eventData)
        return ""
    }
}

/**
 * Requests the storage permission set from AppConfig and routes the single grant flag to
 * onSaveImagePermissionResult. It is an extension only so webEvent can call it without a
 * qualifier; the receiver is not used.
 */
private fun HtmlJsBridge.requestStoragePermission(activity: Activity, action: () -> Unit) {
    PermissionDispatcher.request(activity, *AppConfig.getStoragePermissions()) {
        onSaveImagePermissionResult(action, activity, it)
    }
}

/**
 * A grant runs the action right away. A denial shows a one-button dialog that opens system
 * settings; the save is not retried afterwards.
 */
private fun onSaveImagePermissionResult(action: () -> Unit, activity: Activity, isGranted: Boolean) {
    if (isGranted) {
        action()
    } else {
        CenterActionDialog.CenterActionDialogBuilder(activity)
            .setTitle(VauApplication.context.getString(R.string.save_failed))
            .setContent(VauApplication.context.getString(com.brand.config.R.string.to_save_images))
            .setSingleButtonText(VauApplication.context.getString(R.string.go_settings))
            .setOnSingleButtonListener { SystemIntents.instance.openSettings() }
            .build().show()
    }
}

/**
 * Starts the Sumsub check with "2" and a bundle that marks the request as coming from the wallet.
 */
private fun openSumsubFromWallet(bridge: HtmlJsBridge) {
    SumSubJumpHelper.checkAndJump(bridge.activity, "2", Bundle().apply {
        putBoolean("isFromWallet", true)
    })
}

/**
 * Users eligible for wallet go into KYC verification with the H5 alert flag. Others open the
 * same-name screen with fromWallet true.
 */
private fun openSameNameOrKyc(bridge: HtmlJsBridge) {
    if (SpManager.isEligibleForWallet()) {
        KycVerifyHelper.startVerify(bridge.activity, mapOf("code" to "2", "fromH5NeedShowAlert" to "1"))
    } else {
        val intent = Intent(bridge.activity, OpenAccoSameNameActivity::class.java)
        intent.putExtra("fromWallet", true)
        bridge.activity.startActivity(intent)
    }
}

/**
 * Shares its eligibility check and KYC call with openSameNameOrKyc. It differs only in the
 * fallback: the guide opens at the step from "currentStep", which optInt turns into 0 when the key
 * is missing.
 */
private fun openAccountGuide(bridge: HtmlJsBridge, eventJson: JSONObject) {
    if (SpManager.isEligibleForWallet()) {
        KycVerifyHelper.startVerify(bridge.activity, mapOf("code" to "2", "fromH5NeedShowAlert" to "1"))
    } else {
        val intent = Intent(bridge.activity, OpenAccoGuideLv1Activity::class.java)
        intent.putExtra("fromWallet", true)
        intent.putExtra("index", eventJson.optInt("currentStep"))
        bridge.activity.startActivity(intent)
    }
}

/**
 * optInt yields 0 when "defaultSelectedIndex" is missing, so the first tab is selected.
 */
private fun openAuthentication(bridge: HtmlJsBridge, eventJson: JSONObject) {
    AuthenticationActivity.start(bridge.activity, index = eventJson.optInt("defaultSelectedIndex"))
}

/**
 * Turns the loading indicator on before decoding. Only the exact PNG data-URL prefix is stripped;
 * any other input reaches decode unchanged. Decoding, saving and the toast run one after another
 * on the calling thread.
 */
private fun saveBase64Image(eventJson: JSONObject) {
    LoadingHelper.instance.setLoading(true)
    val base64 = eventJson.optString("base64")
    val saver = ImageSaver
    saver.save(saver.decode(base64.replace("data:image/png;base64,", "")))
    ToastUtils.showToast(ResourceHelper.getString(R.string.image_saved))
    // Hides the loading indicator a fixed second later on the main thread, whatever the time the
    // save took.
    CoroutineScope(Dispatchers.Main).launch {
        delay(1_000)
        LoadingHelper.instance.setLoading(false)
    }
}

/**
 * After a grant, HtmlActivity resets its web session and NewHtmlActivity reloads its WebView, if
 * it has one. Any other activity type is left unchanged. A denial only shows a toast asking for
 * the permission in settings.
 */
private fun onCameraPermissionResult(activity: FragmentActivity, isGranted: Boolean) {
    if (isGranted) {
        when (activity) {
            is HtmlActivity -> activity.resetWebSession()
            is NewHtmlActivity -> activity.webView?.reload()
        }
    } else {
        ToastUtils.showToast(activity.getString(R.string.please_give_us_settings))
    }
}
