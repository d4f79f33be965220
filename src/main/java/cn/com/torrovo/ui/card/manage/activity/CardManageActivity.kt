/*
 * Runs the card management screen: it shows the card number, holder, status, type and level, plus
 * a notice banner the user can close, and offers actions to view sensitive details, freeze or
 * unfreeze the card, and upgrade it. Each action either opens a dialog or calls OtpVerifyManager
 * with a tag string. The EventBus handler onMsgEvent switches on those same tags and fires the
 * matching view model request. LiveData observers registered in onInitListener push the results
 * back into the UI through the companion helpers. The upgrade flow cycles between the POA jump
 * flag, a Sumsub prompt or a POA screen started for a result, and the KYC status dialog, and
 * refreshCardData runs again after most steps.
 */
package cn.com.torrovo.ui.card.manage.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.card.CardManagerResultBean
import cn.com.torrovo.data.card.CardNoticeBean
import cn.com.torrovo.data.card.CardOperationHistoryItemBean
import cn.com.torrovo.data.card.OtpNoticeBean
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.page.html.HtmlJsBridge
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.security.CardPaySettingActivity
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity
import cn.com.torrovo.ui.card.manage.vm.CardManageViewModel
import cn.com.torrovo.ui.card.open.activity.UpgradeCardResultActivity
import cn.com.torrovo.ui.card.utils.CardKycStateDialogHelper
import cn.com.torrovo.widget.dialog.BottomActionDialog
import cn.com.torrovo.widget.webview.preload.PreloadWebView
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import com.ixrevan.sns.core.data.model.SNSSDKState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BusinessCode
import unnamed.CardInfoDialogBinding
import unnamed.CardManageBinding
import unnamed.CardNoticeBinding
import unnamed.DensityUtil
import unnamed.FreezeDialogBinding
import unnamed.FreezeReasonAdapter
import unnamed.LogUtil
import unnamed.OtpVerifyManager
import unnamed.StatusBarHelper
import unnamed.SumsubConfig
import unnamed.ThemeHelper
import unnamed.ThemeUtils
import unnamed.Tracker
import unnamed.UrlConfig
import unnamed.WebViewPreloader
import unnamed.setOnItemClick
import unnamed.clickNoRepeat

/**
 * EventBus registration happens in onRestoreData and unregistration in onDestroy, so onMsgEvent
 * only receives events while the activity exists.
 */
class CardManageActivity : BaseMvvmActivity<CardManageBinding, CardManageViewModel>() {

    companion object {
        /**
         * A null context returns without doing anything. Only five fields are copied into the
         * CardManagerResultBean extra. Any other field, such as cardStatus, is absent from the
         * extra, and onRestoreData reads it back as an empty string. The real values arrive later
         * from requestCardManageBaseInfo.
         */
        fun start(context: Context?, cardId: String?, data: CardInfoData? = null) {
            if (context == null) return
            val intent = Intent(context, CardManageActivity::class.java)
            intent.putExtra("key_card_id", cardId)
            intent.putExtra(
                "key_card_manage_info",
                if (data == null) null else CardManagerResultBean(
                    cardHolderName = data.cardHolderName,
                    cardNo = data.cardNo,
                    cardLevel = data.cardLevel,
                    cardType = data.cardType,
                    cardholderId = data.cardholderId
                )
            )
            context.startActivity(intent)
        }

        /**
         * A null notice, or a messageKey that getNoticeMessage does not recognise, hides the
         * banner.
         */
        private fun renderNotice(activity: CardManageActivity, binding: CardManageBinding, data: CardNoticeBean?) {
            if (data == null) {
                binding.vsNotice.visibility = View.GONE
                return
            }
            val content = activity.getNoticeMessage(data.messageKey)
            if (content.isNotEmpty()) {
                // Operation styles 2 and 3 both force status 3, which updateNoticeStyle handles in
                // its else branch. Any other style uses contentStatus as it is. For example,
                // operationStyle 1 with contentStatus 2 gives the status 2 styling.
                val status = if (data.operationStyle == 2) 3 else if (data.operationStyle == 3) 3 else data.contentStatus
                // The style has to be set before the text. Making the stub visible inflates it on
                // first use, and the inflate listener is what fills noticeBinding. Until that
                // happens the text assignment below would find a null binding and do nothing.
                activity.updateNoticeStyle(status)
                activity.noticeBinding?.tvNotice?.text = content
            } else {
                binding.vsNotice.visibility = View.GONE
            }
        }

        private fun showNoticeDrawable(
            activity: CardManageActivity,
            binding: CardManageBinding,
            color: Int,
            drawableRes: Int,
            bgRes: Int
        ) {
            // On a ViewStub, setting VISIBLE triggers inflation the first time. That runs the
            // inflate listener set in initView, so noticeBinding is non-null after this line.
            binding.vsNotice.visibility = View.VISIBLE
            val tvNotice = activity.noticeBinding?.tvNotice
            if (tvNotice != null) {
                // The color parameter tints the leading icon, while the parameter named
                // drawableRes is used as the text color.
                TextViewCompat.setCompoundDrawableTintList(tvNotice, ContextCompat.getColorStateList(activity, color))
                tvNotice.setCompoundDrawablesRelativeWithIntrinsicBounds(activity.statusIcon, null, null, null)
                tvNotice.setBackgroundResource(bgRes)
                tvNotice.setTextColor(activity.getColor(drawableRes))
            }
        }

        /**
         * The card data is reloaded after every freeze or unfreeze result. The result screen opens
         * only when the first flag is true, and it receives the second flag.
         */
        private fun handleFreezeResult(activity: CardManageActivity, pair: Pair<Boolean, Boolean>) {
            activity.refreshCardData()
            if (pair.first) {
                CardFreezeResultActivity.start(activity, pair.second)
            }
        }

        private fun renderManagerInfo(activity: CardManageActivity, data: CardManagerResultBean?) {
            activity.bindCardInfo(data)
        }

    }

    /**
     * Stays null until the notice stub has been inflated once. All access to it is null-safe.
     */
    private var noticeBinding: CardNoticeBinding? = null
    /**
     * Holds the 60-second countdown for the card info dialog. It is cancelled before a new
     * countdown starts and again when the dialog is dismissed.
     */
    private var refreshJob: Job? = null

    /**
     * These theme attributes are resolved into resource ids on first access and then cached for
     * the life of the activity.
     */
    val iconHistoryRes: Int by lazy {
        ThemeUtils.getAttrResId(this, R.attr.icon1CardManageOperationHistory)
    }

    val iconSettingRes: Int by lazy {
        ThemeUtils.getAttrResId(this, R.attr.icon1Setting)
    }

    val headerBgRes: Int by lazy {
        ThemeUtils.getAttrResId(this, R.attr.imgCardManageHeaderBg)
    }

    val vipHeaderBgRes: Int by lazy {
        ThemeUtils.getAttrResId(this, R.attr.imgCardManageVipHeaderBg)
    }

    private val statusIcon: Drawable? by lazy {
        ContextCompat.getDrawable(this, R.drawable.img_source_card_notice)
    }

    /**
     * The WebView is taken from the shared preloader and returned to it in onDestroy. It can be
     * null, so every use below is null-safe.
     */
    private val webView: PreloadWebView? by lazy {
        WebViewPreloader.instance.get(this)
    }

    /**
     * Whatever the result, the card data is reloaded. Only RESULT_OK continues into
     * startPoaVerification, which can lead back to requestPoaSumsubJump and this launcher again.
     */
    private var permissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            refreshCardData()
            if (it.resultCode == RESULT_OK) {
                startPoaVerification()
            }
        }

    private val dialogBinding by lazy {
        CardInfoDialogBinding.inflate(layoutInflater)
    }

    /**
     * The dialog is built once and reused. Its link text starts at 60, and the countdown in
     * showCardInfoDialog counts down from 59.
     */
    private val cardInfoDialog by lazy {
        BottomActionDialog.Builder(this)
            .setTitle(getString(R.string.card_information))
            .setSingleButton(true)
            .setLinkStyle(false)
            .setCustomView(dialogBinding.root)
            .setLinkText(getString(R.string.close_in_x_seconds, "60"))
            .setSingleButtonText(getString(R.string.confirm))
            .setCancelable(false)
            .setOnDismissListener {
                // Dismissing the dialog undoes the window change made by showCardInfoDialog and
                // detaches the WebView so it can be attached again next time. It also stops the
                // countdown so a later tick cannot dismiss a dialog that is already closed.
                DensityUtil.restoreWindow(window)
                dialogBinding.root.removeView(webView)
                refreshJob?.cancel()
            }
            .build()
    }

    /**
     * The adapter is shared by every freeze dialog and is created with the view model's current
     * selection. showFreezeDialog resets that selection to 0 each time it opens.
     */
    val freezeReasonAdapter by lazy {
        FreezeReasonAdapter(viewModel.selectFreezeReasonPosition)
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        viewModel.cardId = intent.getStringExtra("key_card_id")

        // The extra is only present when start was given non-null data.
        val data = intent.getParcelableExtra<CardManagerResultBean>("key_card_manage_info")

        // These values are applied only when the LiveData already holds a bean, and a missing
        // extra turns every field into an empty string. If the LiveData holds null, nothing is
        // copied.
        viewModel.cardManagerResultLiveData.value?.apply {
            cardHolderName = data?.cardHolderName ?: ""
            cardNo = data?.cardNo ?: ""
            cardStatus = data?.cardStatus ?: ""
            cardLevel = data?.cardLevel ?: ""
            cardType = data?.cardType ?: ""
            cardholderId = data?.cardholderId ?: ""
        }
    }

    override fun applyTheme() {
        super.applyTheme()
        StatusBarHelper.setStatusBarTransparent(window)
        // Light status bar icons and text are chosen when the theme is not dark.
        val light = !ThemeHelper.isDarkTheme()
        StatusBarHelper.setStatusBarLightMode(window,light)
    }

    override fun initView() {
        applyWindowInsets()

        binding.titleBar.setEndIcon1Resource(iconHistoryRes)
            .setEndIconResource(iconSettingRes)
            .setEndIcon1ClickListener {
                Tracker.track("CardManagementPage_Click", "button_name" to "Operation History")
                val firstHistoryItemData: CardOperationHistoryItemBean? = viewModel.firstHistoryItemData
                // When exactly one history entry exists and it is cached, its details page opens
                // directly instead of the history list.
                if (viewModel.historyTotal == 1 && firstHistoryItemData != null) {
                    CardOperationDetailsActivity.start(this, firstHistoryItemData)
                } else {
                    CardOperationHistoryActivity.start(this, viewModel.cardId)
                }
            }
            .setEndIconClickListener { CardPaySettingActivity.start(this) }

        // Since applyWindowInsets draws content behind the status bar and sets the root's top
        // padding to 0, the title bar gets a top margin of the status bar height so it stays below
        // the bar.
        val layoutParams = binding.titleBar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = DensityUtil.getStatusBarHeight(this)
        binding.titleBar.layoutParams = layoutParams

        bindCardInfo(viewModel.cardManagerResultLiveData.value)

        binding.vsNotice.setOnInflateListener { stub, inflated ->
            val b = CardNoticeBinding.bind(inflated)
            noticeBinding = b
            noticeBinding?.ivClose?.setOnClickListener {
                // Closing the notice reports it as read before hiding it. A later refresh only
                // shows it again if requestCardMessageNotifyNotRead returns it.
                viewModel.requestCardMessageNotifyAppRead()
                binding.vsNotice.visibility = View.GONE
            }
        }
    }

    fun applyWindowInsets() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The root's top padding is forced to 0 and its bottom padding follows the system bars.
        // For example, a 48px navigation bar gives a bottom padding of 48px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            view.setPadding(view.paddingLeft, 0, view.paddingRight, bottom)
            insets
        }
    }

    override fun onInitListener() {
        viewModel.cardNoticeLiveData.observe(this) { renderNotice(this, binding, it) }
        viewModel.cardFreezeLiveData.observe(this) { handleFreezeResult(this, it) }
        viewModel.cardManagerResultLiveData.observe(this) { renderManagerInfo(this, it) }
        viewModel.showCardInfoLiveData.observe(this) { showCardInfoDialog(it) }

        // A true value sends the user to the Sumsub prompt with "3". onMsgEvent checks for the
        // same "3" in its Sumsub events. A false value starts the POA verification screen through
        // permissionLauncher, so its result returns to that launcher's callback.
        viewModel.poaSumsubJumpLiveData.observe(this) { data ->
            LogUtil.log(
                "CardManageActivity",
                "判断是否跳转poa sumsub: $data"
            )
            if (data) {
                val cardLevel = viewModel.cardManagerResultLiveData.value?.cardLevel ?: ""
                val dataBean = KycExitDataBean(
                    cardLevel,
                    false,
                    true,
                    getString(R.string.applying_for_upgrade_card),
                    getString(R.string.please_by_submit_address_verification),
                    getString(R.string.enjoy_higher_spending_security_guarantee),
                )
                SumsubPromptActivity.start(this, "3", null, dataBean)
            } else {
                val cardLevel = viewModel.cardManagerResultLiveData.value?.cardLevel ?: ""
                val cardId = viewModel.cardId
                permissionLauncher.launch(
                    KycPoaVerificationActivity.createIntent(
                        this,
                        cardLevel = cardLevel,
                        fromPage = "from_page_upgrade_card",
                        cardId = cardId ?: ""
                    )
                )
            }
        }
        viewModel.queryCardUpgradeResultLiveData.observe(this) {
            UpgradeCardResultActivity.start(this, it)
        }
    }

    /**
     * Loading the card data here covers the first load. Later loads come from the freeze, POA and
     * Sumsub callbacks.
     */
    override fun initData2() {
        refreshCardData()
        Tracker.track("CardManagementPage_View")
    }

    override fun onAfterInit() {
        binding.btnView.clickNoRepeat {
            // The third argument is the tag that onMsgEvent matches to request the sensitive info
            // with the returned srcId.
            OtpVerifyManager.requestVerify(BusinessCode.VIEW_CARD_SENSITIVE_INFO,
                "",
                "CARD_MANAGE_SENSITIVE_EVENT")
            Tracker.track("CardManagementPage_Click", "button_name" to "View")
        }

        binding.btnFreeze.clickNoRepeat {
            // Status "3" is the unfrozen state in bindCardInfo, so in that case the button offers
            // a freeze. Any other status, including null, offers an unfreeze.
            if (viewModel.cardManagerResultLiveData.value?.cardStatus == "3") {
                showFreezeDialog()
            } else {
                showUnfreezeDialog()
            }
            Tracker.track("CardManagementPage_Click", "button_name" to "Freeze&Unfreeze")
        }

        binding.btnUpgrade.clickNoRepeat {
            showUpgradeDialog()
            Tracker.track("CardManagementPage_Click", "button_name" to "Upgrade")
            Tracker.track("CardUpgrade_Click", "current_page_name" to "Card Management")
        }

        binding.btnLink.clickNoRepeat {
            NewHtmlActivity.startPage(this, UrlConfig.getCardHelpUrl())
        }
    }

    /**
     * These three requests are independent. Their results come back through the observers
     * registered in onInitListener.
     */
    fun refreshCardData() {
        viewModel.requestCardOperationHistory()
        viewModel.requestCardMessageNotifyNotRead()
        viewModel.requestCardManageBaseInfo()
    }

    /**
     * An unknown or null key gives an empty string, and renderNotice then hides the banner.
     */
    fun getNoticeMessage(messageKey: String?): String {
        return when (messageKey) {
            "card.unfreeze.failure" -> getString(R.string.your_card_unfreezing_permitted_now)
            "card.unfreeze.system.success" -> getString(R.string.your_card_has_been_unfrozen_by_the_system)
            "card.unfreeze.review.process" -> getString(R.string.your_card_unfreezing_under_review)
            "card.unfreeze.success" -> getString(R.string.your_card_unfreezing_is_success)
            "card.freeze.system.success" -> getString(R.string.your_card_has_been_frozen_by_the_system)
            "card.upgrade.review.process" -> getString(R.string.your_upgrade_application_is_processing)
            "card.upgrade.notify" -> getString(R.string.upgrade_address_verification_security_guarantee)
            "card.upgrade.failure" -> getString(R.string.you_are_unable_card_now)
            else -> ""
        }
    }

    private fun showCardInfoDialog(url: String) {
        LogUtil.log("CardManageActivity", "showCardInfoDialog \u663e\u793a\u5361\u4fe1\u606f\u5f39\u7a97")
        // The window change made here is undone by the dialog's dismiss listener.
        DensityUtil.applyDialogWindow(window)

        // A WebView with no layout params has not been set up yet. Only then does it get a 108dp
        // height and the JS bridge, so the interface is added once per WebView instance.
        if (webView?.layoutParams == null) {
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(108))
            webView?.layoutParams = layoutParams
            webView?.addJavascriptInterface(HtmlJsBridge(this, viewModel), "vfx_android")
        }
        // The dialog is shown before the URL loads. The WebView is only attached to it in
        // onPageFinished, so the dialog first appears without the page.
        hideLoading()
        cardInfoDialog.showDialog()
        webView?.setBackgroundColor(ThemeUtils.getAttrColor(this, R.attr.mainLayoutBg))

        val view = webView
        if (view != null) {
            JSHookAop.loadUrl(view, url)
            view.loadUrl(url)
        }

        refreshJob?.cancel()
        // 每秒倒数一次，倒数到 0 时关闭弹窗
        refreshJob = lifecycleScope.launch {
            // Each value waits one second before it is emitted. The text therefore shows 59 after
            // the first second and reaches 0, dismissing the dialog, after about 60 seconds.
            val timerFlow = (59 downTo 0).asFlow().onEach {
                delay(1000L)
            }
            timerFlow.collect { second ->
                cardInfoDialog.setLinkText(getString(R.string.close_in_x_seconds, second.toString()))
                if (second == 0) {
                    cardInfoDialog.dismiss()
                }
            }
        }

        // The client is set after loadUrl. It is replaced on each call, so only the latest page
        // load's finish attaches the view.
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The parent check stops the WebView from being added twice when a page finishes
                // more than once while it is still attached. After attaching, the height changes
                // from 108dp to wrap content, provided the params it now holds are margin params.
                val runnable = Runnable {
                    if (webView?.parent == null) {
                        dialogBinding.root.addView(webView)
                        val lp = webView?.layoutParams
                        val mlp = if (lp is ViewGroup.MarginLayoutParams) lp else null
                        mlp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        webView?.layoutParams = mlp
                    }
                }
                binding.root.post(runnable)
            }
        }
    }

    private fun showUpgradeDialog() {
        // Without loaded card data the upgrade popup is not shown. The callback continues the
        // upgrade flow only for value 2.
        val bean = viewModel.cardManagerResultLiveData.value ?: return
        CardKycStateDialogHelper.showUpgradePopup(this, bean.poaAuditStatus, {
            if (it == 2) viewModel.requestPoaSumsubJump()
        }, "Card Management")
    }

    /**
     * Null data leaves every view as it was, so the extras-based first bind and later server
     * results can both arrive without clearing the screen.
     */
    fun bindCardInfo(data: CardManagerResultBean?) {
        if (data == null) return
        binding.tvCardNo.text = data.cardNo
        binding.tvCardNoInfo.text = data.cardNo

        //持卡人姓名
        binding.tvCardHolderName.text = data.cardHolderName

        //升级卡片icon显示隐藏
        binding.btnUpgrade.visibility = if (data.enableUpgradeLimit == true) View.VISIBLE else View.GONE

        //冻结状态 整体显示隐藏
        binding.tvCardStatus.visibility = if (data.cardStatus.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Status "3" shows the active label and the freeze action. Anything else, including empty,
        // shows the frozen label and the unfreeze action, although an empty status also hides the
        // label itself.
        if (data.cardStatus == "3") {
            //卡未冻结状态
            binding.tvCardStatus.text = getString(R.string.active)
            binding.tvFreeze.text = getString(R.string.freeze)
            binding.tvCardStatus.setBackgroundResource(R.drawable.shape_c00c79c_r100)
            binding.ivFreeze.setImageResource(R.drawable.draw_bitmap2_card_manage_freeze_c1e1e1e_cffffff)
        } else {
            //卡冻结状态
            binding.tvCardStatus.text = getString(R.string.frozen)
            binding.tvFreeze.text = getString(R.string.unfreeze)
            binding.tvCardStatus.setBackgroundResource(R.drawable.draw_shape_c731e1e1e_c61ffffff_r100)
            binding.ivFreeze.setImageResource(R.drawable.draw_bitmap2_card_manage_unfreeze_c1e1e1e_cffffff)
        }
        // The card type is read from the LiveData value, not from data. When this method runs as
        // that LiveData's observer the two are the same object, but the first call from initView
        // relies on the value that onRestoreData filled in.
        if (viewModel.cardManagerResultLiveData.value?.cardType == "1") {
            //物理卡
            binding.tvCardType.text = getString(R.string.physical_card)
            binding.tvCardLabel.text =
                if (data.cardLevel == "3") "VIP" + " " + "Physical" else "Physical"
        } else {
            //虚拟卡
            binding.tvCardType.text = getString(R.string.virtual_card)
            binding.tvCardLabel.text =
                if (data.cardLevel == "3") "VIP" + " " + "Virtual" else "Virtual"
        }

        // Level "3" gets the VIP image and header. Level "2" and any other level share the lite
        // image and the normal header.
        when (data.cardLevel) {
            "2" -> {
                //Lite卡
                binding.ivCard.setImageResource(com.brand.config.R.drawable.img_card_main_lite)
                binding.layoutHeader.setBackgroundResource(headerBgRes)
            }
            "3" -> {
                //VIP卡
                binding.ivCard.setImageResource(com.brand.config.R.drawable.img_card_main_vip)
                binding.layoutHeader.setBackgroundResource(vipHeaderBgRes)
            }
            else -> {
                //普卡
                binding.ivCard.setImageResource(com.brand.config.R.drawable.img_card_main_lite)
                binding.layoutHeader.setBackgroundResource(headerBgRes)
            }
        }

        binding.layoutGooglePay.visibility = if (data.googlePaySwitch == true) View.VISIBLE else View.GONE
    }

    fun showFreezeDialog() {
        val binding = FreezeDialogBinding.inflate(layoutInflater)
        // Scrolling is disabled in both directions, so the reason list shows all its rows at full
        // size inside the dialog.
        binding.rvReason.layoutManager = object : WrapContentLinearLayoutManager(this) {
            override fun canScrollHorizontally(): Boolean = false
            override fun canScrollVertically(): Boolean = false
        }
        freezeReasonAdapter.setData(viewModel.freezeReasonList)
        binding.rvReason.adapter = freezeReasonAdapter
        binding.rvReason.setHasFixedSize(true)
        // The click listener is set again on every open. It records the new position in the view
        // model before telling the adapter which rows changed, so the confirm step can read the
        // chosen reason from the view model.
        freezeReasonAdapter.setOnItemClick { adapter, view, position ->
            val formerPosition = viewModel.selectFreezeReasonPosition
            viewModel.selectFreezeReasonPosition = position
            freezeReasonAdapter.updateSelection(formerPosition, position)
        }
        // Each time the dialog opens, the selection goes back to the first reason, and the old row
        // is redrawn as unselected.
        val formerPosition = viewModel.selectFreezeReasonPosition
        viewModel.selectFreezeReasonPosition = 0
        freezeReasonAdapter.updateSelection(formerPosition, 0)
        BottomActionDialog.Builder(this)
            .setTitle(getString(R.string.freeze_card))
            .setCustomView(binding.root)
            .setSingleButton(true) // 设置单按钮模式
            .setSingleButtonText(getString(R.string.confirm)) // 设置按钮文本
            .setSingleButtonListener { view ->
                OtpVerifyManager.requestVerify(BusinessCode.APPLY_FREEZE_CARD,
                    "",
                    "CARD_MANAGE_FREEZE_EVENT")
            }
            .build()
            .show()
    }

    fun showUnfreezeDialog() {
        BottomActionDialog.Builder(this)
            .setTitle(getString(R.string.un_freeze_card))
            .setContent(getString(R.string.are_you_sure_after_unfreezing))
            .setSingleButton(true) // 设置单按钮模式
            .setSingleButtonText(getString(R.string.confirm)) // 设置按钮文本
            .setSingleButtonListener { view ->
                OtpVerifyManager.requestVerify(BusinessCode.APPLY_UNFREEZE_CARD,
                    "",
                    "CARD_MANAGE_UNFREEZE_EVENT")
            }
            .build()
            .show()
    }

    fun updateNoticeStyle(status: Int?) {
        LogUtil.log("CardManageActivity", "通知状态 status:$status")
        // Status 1 and status 2 each have their own color and background. Every other value,
        // including null and the 3 forced by renderNotice, uses the third style.
        when (status) {
            1 -> {
                showNoticeDrawable(
                    activity = this,
                    binding = binding,
                    color = R.color.c15b374,
                    drawableRes = R.color.c15b374,
                    bgRes = R.drawable.shape_c1f15b374_r6
                )
            }

            2 -> {
                showNoticeDrawable(
                    activity = this,
                    binding = binding,
                    color = R.color.cf44040,
                    drawableRes = R.color.cf44040,
                    bgRes = R.drawable.shape_c1ff44040_r6
                )
            }

            else -> {
                showNoticeDrawable(
                    activity = this,
                    binding = binding,
                    color = R.color.cff8e5c,
                    drawableRes = R.color.cff8e5c,
                    bgRes = R.drawable.shape_c1fff8e5c_r6
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The JS interface name here must match the one added in showCardInfoDialog. It is removed
        // before the WebView goes back to the preloader so that the bridge, which holds this
        // activity, does not stay with the next user.
        webView?.removeJavascriptInterface("vfx_android")
        WebViewPreloader.instance.recycle(webView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(data: DataEvent) {
        LogUtil.log("CardManageActivity", "卡管理 sumsub结束")
        when (data.tag) {
            "CARD_MANAGE_SENSITIVE_EVENT" -> {
                // An event whose payload is not an OtpNoticeBean is ignored. A null srcId is sent
                // as an empty string.
                val eventData = data.data as? OtpNoticeBean ?: return
                val srcId = eventData.srcId
                viewModel.requestCardAppQuerySensitiveInfoApi(srcId ?: "")
            }

            "CARD_MANAGE_FREEZE_EVENT" -> {
                val eventData = data.data as? OtpNoticeBean ?: return
                val srcId = eventData.srcId
                viewModel.requestCardInfoAppFreeze(srcId ?: "")
                // This return has no effect, because nothing follows the when block.
                return
            }

            "CARD_MANAGE_UNFREEZE_EVENT" -> {
                val eventData = data.data as? OtpNoticeBean ?: return
                val srcId = eventData.srcId
                viewModel.requestCardInfoAppUnfreeze(srcId ?: "")
            }

            "sumsub_status_change" -> {
                // The payload must be a Pair. The second element must equal the "3" used when the
                // Sumsub prompt was started. Only a Pending state submits the KYC audit, and other
                // states do nothing.
                val (sdkState, countryCode) = data.data as? Pair<*, *> ?: return
                if (countryCode as? String != "3") return
                if (sdkState is SNSSDKState.Pending) {
                    viewModel.requestSubmitKycAuditApi()
                }
            }

            "notice_sumsub_over" -> {
                val pair = data.data as? Pair<*, *>
                LogUtil.log(
                    "CardManageActivity",
                    "卡管理 onMsgEvent SUMSUB认证结束 first:${pair?.first}, second:${pair?.second}"
                )
                if (pair == null) return
                val memberId = pair.first as? String
                val countryCode = pair.second as? String

                // Events for any other value than "3" are ignored, so only Sumsub runs started
                // from this screen's upgrade flow go any further.
                if (countryCode != "3") return

                // A completed verification (the pair's first value is the status) queries the
                // upgrade result. Any other status refreshes the data and restarts POA verification.
                if (memberId == SumsubConfig.getStr_completed()) {
                    viewModel.requestQueryCardUpgradeResult()
                } else {
                    refreshCardData()
                    startPoaVerification()
                }
            }
        }
    }

    /**
     * With no loaded card data nothing happens. Otherwise the KYC status dialog is shown, and its
     * callback asks the view model whether to jump to Sumsub, which leads back into the
     * poaSumsubJumpLiveData observer.
     */
    fun startPoaVerification() {
        val data = viewModel.cardManagerResultLiveData.value ?: return
        CardKycStateDialogHelper.showKycStatus(this, data.cardholderId ?: "", {
            viewModel.requestPoaSumsubJump()
        }, "Card Management")
    }
}
