/*
 * Shows the card's H5 home page and the native parts around it: a first-visit guide, the
 * password-exempt payment flow and its countdown dialog. The activity owns the binding, two view
 * models, the dialogs and the guide controller. Code outside the class reaches them through the
 * companion's provide, show and on functions. Events from both view models are collected in
 * lifecycle-bound coroutines and passed one at a time to DataEventCollector. Each guide step
 * removes the previous controller's page before showGuide shows the next.
 */
package cn.com.torrovo.ui.card.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.security.CardPasswordExemptPayViewModel
import cn.com.torrovo.page.security.CardPaySettingBindingApplyViewModel
import cn.com.torrovo.ui.card.manage.activity.CardManageActivity
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityCardMainBinding
import unnamed.DensityUtil
import unnamed.DomainConfig

/**
 * Card home: the card's H5 page in a WebView, with a four-step guide over the card details,
 * funds, management and transactions areas on first visit, and the password-exempt (Touch ID)
 * payment setting. The guide helpers and event collectors of this package reach the page through
 * the companion's accessors.
 */
class CardMainActivity : BaseActivity() {

    /**
     * Public and lazy, so provideBinding can hand it out. It is inflated on first access.
     */
    val binding by lazy { ActivityCardMainBinding.inflate(layoutInflater) }
    private val cardViewModel by viewModels<CardPasswordExemptPayViewModel>()
    private val paySettingViewModel by viewModels<CardPaySettingBindingApplyViewModel>()
    /**
     * Lazy, so the dialog is created only when a countdown first needs it.
     */
    private val countdownDialog by lazy { CountdownDialog(this) }
    private var touchIdDialog: AppCompatDialog? = null
    /**
     * The controller of the guide step shown last. onNewUserGuideDismissed checks it to decide
     * whether the mask stays.
     */
    private var guideController: Controller? = null

    /**
     * Falls back to an empty string when the intent has no card id, so the URL and
     * CardManageActivity get "" rather than null.
     */
    private val cardId by lazy { intent.getStringExtra(KEY_CARD_ID).orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        super.initView()
        // JavaScript is needed by the H5 page and by the evaluateJavascript call in
        // showLimitsDialogOnLoad.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(cardHomeUrl())
        // The guide starts at the step after the last one seen; 4 means it was finished.
        if (SpManager.getScopedInt("card_main_guide_num", 0) == 0) {
            // Only a stored 0 starts the guide here; values 1 to 4 show nothing from this line.
            // Posting to the root builds the guide after layout, when cardDetailsView has its
            // bounds.
            binding.root.post { showGuide(GuidePage.newInstance().addHighLight(binding.cardDetailsView, GuideStepOneHelper(this, R.layout.layout_card_guide, guidePadding()))) }
        }
    }

    override fun initListener() {
        super.initListener()
        binding.cardManageView.setOnClickListener { CardManageActivity.start(this, cardId) }
        // The two flows are collected side by side. Within each flow, an event is fully dispatched
        // before the next one is taken, because collect waits on dispatchEvent.
        lifecycleScope.launch { cardViewModel.eventFlow.collect { dispatchEvent(it) } }
        lifecycleScope.launch { paySettingViewModel.eventFlow.collect { dispatchEvent(it) } }
        // Runs in the activity's lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { OtpBindingApplyCoroutine(this@CardMainActivity, null).invokeSuspend(Unit) }
    }

    private suspend fun dispatchEvent(event: Any?) {
        // If the collector returns the suspended marker, this call waits until the collector
        // resumes the continuation. Otherwise its return value is used at once.
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            DataEventCollector(this, null).invoke(event, continuation)
        }
    }

    /**
     * No slash is added and the id is not encoded. For a base B and card id 42, the result is B +
     * "h5/feature/card/home?cardId=42", so B must end with a slash.
     */
    private fun cardHomeUrl(): String = DomainConfig.getCurrentH5Url() + "h5/feature/card/home?cardId=" + cardId

    /**
     * 4 dp converted to pixels and truncated to Int, used as the highlight padding of every step.
     */
    private fun guidePadding(): Int = DensityUtil.dp2px(4).toInt()

    /**
     * alwaysShow(true) ignores the library's shown-once record for the label. Whether a step
     * appears depends only on the stored count and the callers. The mask is shown with every step.
     */
    private fun showGuide(page: GuidePage) {
        guideController = NewbieGuide.with(this)
            .setLabel("card_main_guide")
            .alwaysShow(true)
            .addGuidePage(page)
            .show()
        binding.guideMaskView.visibility = android.view.View.VISIBLE
    }

    /**
     * Public so code outside the class can show the base activity's loading indicator.
     */
    fun showLoadDialog() {
        showLoading()
    }

    /** The countdown shown after password-exempt payment was turned on. */
    class CountdownDialog(context: Context) : AppCompatDialog(context) {
        /**
         * Built in code rather than from a layout: centred text with 24 dp padding on every side.
         */
        private val textView = TextView(context).apply {
            gravity = Gravity.CENTER
            val padding = DensityUtil.dp2px(24).toInt()
            setPadding(padding, padding, padding, padding)
        }

        init {
            setContentView(textView)
        }

        fun setCountdownText(text: String) {
            textView.text = text
        }
    }

    companion object {
        private const val KEY_CARD_ID = "cardId"
        /**
         * The loop below ticks 3, 2, 1, 0: four ticks about one second apart.
         */
        private const val COUNTDOWN_SECONDS = 3

        /**
         * The extras other than cardId default to empty strings, so every key is always present in
         * the intent.
         */
        fun start(
            context: Context,
            cardId: String,
            cardNo: String = "",
            cardLevel: String = "",
            cardApplyStatus: String = "",
        ) {
            context.startActivity(Intent(context, CardMainActivity::class.java).apply {
                putExtra(KEY_CARD_ID, cardId)
                putExtra("cardNo", cardNo)
                putExtra("cardLevel", cardLevel)
                putExtra("cardApplyStatus", cardApplyStatus)
                // A non-activity context has no task to start the activity in, so NEW_TASK is
                // added. When started from an activity, the page joins that activity's task.
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        /**
         * These accessors return the activity's own instances. Calling one creates the lazy object
         * if it does not exist yet.
         */
        fun provideBinding(activity: CardMainActivity): ActivityCardMainBinding = activity.binding

        fun provideWebView(activity: CardMainActivity): WebView? = activity.binding.webView

        fun provideCardViewModel(activity: CardMainActivity): CardPasswordExemptPayViewModel = activity.cardViewModel

        fun providePaySettingViewModel(activity: CardMainActivity): CardPaySettingBindingApplyViewModel =
            activity.paySettingViewModel

        fun provideCountdownDialog(activity: CardMainActivity): CountdownDialog = activity.countdownDialog

        fun provideTouchIdDialog(activity: CardMainActivity): AppCompatDialog? = activity.touchIdDialog

        /** Asks the server whether Touch ID is bound; the answer arrives as a bind-info event. */
        fun requestTouchIdInfoOnLoad(activity: CardMainActivity) {
            activity.cardViewModel.requestUserBindInfoApi()
        }

        /** The mask stays only while a guide step is on screen. */
        fun onNewUserGuideDismissed(activity: CardMainActivity) {
            // Reads the controller that showGuide created last. If a later step is already on
            // screen, the mask stays. A null controller counts as not showing and hides the mask.
            val showing = activity.guideController?.isShowing == true
            activity.binding.guideMaskView.visibility = if (showing) android.view.View.VISIBLE else android.view.View.GONE
        }

        fun showFundsGuideOnLoad(activity: CardMainActivity, controller: Controller?) {
            // The page of the passed controller is removed before the next step is shown, so one
            // guide page is on screen at a time. A null controller skips the removal.
            controller?.remove()
            activity.showGuide(GuidePage.newInstance().addHighLight(
                activity.binding.cardFundsView,
                GuideStepTwoHelper(controller, activity, R.layout.layout_card_guide, activity.guidePadding())
            ))
        }

        fun showManagementGuide(activity: CardMainActivity, controller: Controller?) {
            controller?.remove()
            activity.showGuide(GuidePage.newInstance().addHighLight(
                activity.binding.cardManageView,
                GuideStepThreeHelper(controller, activity, R.layout.layout_card_guide, activity.guidePadding())
            ))
        }

        fun showTransactionsGuideOnLoad(activity: CardMainActivity, controller: Controller?) {
            controller?.remove()
            activity.showGuide(GuidePage.newInstance().addHighLight(
                activity.binding.cardTransactionsView,
                GuideStepFourHelper(controller, activity, R.layout.layout_card_guide, activity.guidePadding())
            ))
        }

        /** Password-exempt payment is on: the page reloads and a short countdown confirms it. */
        fun showPasswordExemptEnabledAsync(activity: CardMainActivity) {
            activity.hideLoading()
            activity.binding.webView.reload()
            activity.countdownDialog.show()
            // Runs in the activity's scope, so the countdown stops if the activity is destroyed.
            activity.lifecycleScope.launch {
                for (seconds in COUNTDOWN_SECONDS downTo 0) {
                    CountdownTickCollector(activity).onTick(seconds, null)
                    // There is no wait after the tick for 0, so the last tick comes about three
                    // seconds after the first.
                    if (seconds > 0) delay(1000)
                }
            }
        }

        fun onPasswordExemptFailedAsync(activity: CardMainActivity) {
            activity.hideLoading()
            activity.touchIdDialog?.dismiss()
        }

        /** The card's limits are part of the H5 page; the page is asked to show them. */
        fun showLimitsDialogOnLoad(activity: CardMainActivity) {
            // The script checks for window.showLimits itself, so a page without it does nothing.
            // No callback is given, so the result is discarded.
            activity.binding.webView.evaluateJavascript("window.showLimits && window.showLimits()", null)
        }

        fun loadWebPageOnLoad(activity: CardMainActivity, url: String) {
            // The URL opens in a separate HTML page, not in this activity's WebView.
            NewHtmlActivity.startPage(activity, url)
        }

        /** The OTP of a binding application completes the Touch ID binding. */
        fun onBindingApplyOtp(activity: CardMainActivity, businessId: String) {
            // Only the business id from the OTP varies; the other three arguments are fixed.
            activity.cardViewModel.updatePaySettingApi(1, businessId, "", "0")
        }
    }
}
