/*
 * Shows a swipeable set of card offers and runs the card application together with its
 * identity-check steps. The selected ViewPager2 page sets cardLevel and cardBean through
 * selectCardAt and bindCardCover, which restyle the header, the benefit grid and the Apply button;
 * onCardListChanged moves to the recommended page once the list arrives. Apply Now branches on
 * viewModel.cardApplyStatus into a dialog, a KYC progress request or a submission, and
 * onSubmitCardResult dispatches the coded result of a submission. KYC progress comes back through
 * LiveData tagged with the strings passed in, and through EventBus events. It can also start a
 * CountDownTimer poll, which stopKycPolling ends.
 */
package cn.com.torrovo.ui.card.open.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.card.CardCoverBean
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.card.CardProgressResultBean
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.card.SubmitCardResultBean
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.profile.activity.kycLink.BindPhoneKycActivity
import cn.com.torrovo.ui.card.address.CardOpenAddressActivity
import cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity
import cn.com.torrovo.ui.card.kyc.activity.KycPoiVerificationActivity
import cn.com.torrovo.ui.card.open.vm.OpenCardViewModel
import cn.com.torrovo.ui.card.utils.CardKycRequestHelper
import cn.com.torrovo.ui.card.utils.CardKycStateDialogHelper
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.BottomActionDialog
import cn.com.torrovo.widget.dialog.BottomActionWithIconDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog

import com.ixrevan.sns.core.data.model.SNSSDKState

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ActivityOpenCardBinding
import unnamed.BusinessCode
import unnamed.CardCoverAdapter
import unnamed.CardPermissionAdapter
import unnamed.DensityUtil
import unnamed.DialogReferralCodeBinding
import unnamed.KycExitDialogHelper
import unnamed.LoadingDialog
import unnamed.LogUtil
import unnamed.BlankChecker
import unnamed.OtpVerifyManager
import unnamed.PermissionItemDecoration
import unnamed.StatusBarHelper
import unnamed.SumsubConfig
import unnamed.ThemeHelper
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.Tracker
import unnamed.UrlConfig
import unnamed.ifNull
import unnamed.runDelayed
import unnamed.textSkipAnimate
import unnamed.textWithSkipAnimate

class OpenCardActivity : BaseMvvmActivity<ActivityOpenCardBinding, OpenCardViewModel>() {

    /**
     * Index of the page whose data selectCardAt last applied.
     */
    private var currentPosition = 0
    /**
     * Last alpha written to the title bar. It starts at -1, outside the 0..255 range, so the first
     * updateScrollAlpha call always paints.
     */
    private var lastAlpha = -1
    /**
     * Theme-dependent colours and drawables are lazy, so their theme attributes resolve on first
     * use, once the activity has a context, instead of during construction.
     */
    val vipTextColor: Int by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cf4d7ab) }
    private val whiteTextColor: Int by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cffffff) }
    private val lightTextColor: Int by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff) }
    private val semiTransparentTextColor: Int by lazy { ThemeUtils.getAttrColor(this, R.attr.color_ca61e1e1e_c99ffffff) }
    val darkModeTextColor: Int by lazy { ContextCompat.getColor(this, R.color.c1e1e1e) }
    val lightTitleColor: Int by lazy { ContextCompat.getColor(this, R.color.cebffffff) }
    val ovalGradientC40Drawable: Drawable? by lazy { ContextCompat.getDrawable(this, R.drawable.shape_oval_gradient_start_c40a8b4f8_end_transparent) }
    val ovalGradientC1aaDrawable: Drawable? by lazy { ContextCompat.getDrawable(this, R.drawable.shape_oval_gradient_start_c1aa8b4f8_end_transparent) }
    val goldOvalGradientC40Drawable: Drawable? by lazy { ContextCompat.getDrawable(this, R.drawable.shape_oval_gradient_start_c40ffcb77_end_transparent) }
    val goldOvalGradientC1aDrawable: Drawable? by lazy { ContextCompat.getDrawable(this, R.drawable.shape_oval_gradient_start_c1affcb77_end_transparent) }
    /**
     * Compound drawables get fixed 16dp bounds here because updateCardStyle uses
     * setCompoundDrawables. That call draws with the drawable's existing bounds, and an unbounded
     * drawable shows nothing.
     */
    val diamondCurrencyIcon: Drawable? by lazy { ContextCompat.getDrawable(this, ThemeUtils.getAttrResId(this, R.attr.imgOpenCardCurrencyDiamond))?.apply { setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16)) } }
    val freeVipDiamondIcon: Drawable? by lazy { ContextCompat.getDrawable(this, ThemeUtils.getAttrResId(this, R.attr.imgOpenCardFreeVipDiamond))?.apply { setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16)) } }
    val platinumCurrencyIcon: Drawable? by lazy { ContextCompat.getDrawable(this, ThemeUtils.getAttrResId(this, R.attr.imgOpenCardCurrencyPlatinum))?.apply { setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16)) } }
    val freeVipPlatinumIcon: Drawable? by lazy { ContextCompat.getDrawable(this, ThemeUtils.getAttrResId(this, R.attr.imgOpenCardFreeVipPlatinum))?.apply { setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16)) } }
    val platinumVCardIconRes: Int by lazy { ThemeUtils.getAttrResId(this, R.attr.imgOpenCardPlatinumVCardIcon) }
    val diamondVCardIconResValue: Int by lazy { ThemeUtils.getAttrResId(this, R.attr.imgOpenCardDiamondVCardIcon) }
    /**
     * Gradient stops for setGradientText. With 0 and 0.65 the second colour is reached at 65% of
     * the measured text width, and CLAMP holds it to the end; a 200 px label finishes its blend at
     * 130 px.
     */
    val vipGradientColors: IntArray by lazy { intArrayOf(getColor(R.color.cfe7b45), getColor(R.color.cf9e7cd)) }
    val vipGradientPositions: FloatArray by lazy { floatArrayOf(0f, 0.65f) }
    val nonVipGradientColors: IntArray by lazy { intArrayOf(getColor(R.color.cb6bdcf), getColor(R.color.cffffff)) }
    val gradientPositions: FloatArray by lazy { floatArrayOf(0f, 1f) }
    val vipPermissionColors: IntArray by lazy { intArrayOf(getColor(R.color.cffcb77), getColor(R.color.cffffff)) }
    val nonVipPermissionColors: IntArray by lazy { intArrayOf(getColor(R.color.cb6bdcf), getColor(R.color.cffffff)) }
    val vipCardGradientColors: IntArray by lazy { intArrayOf(getColor(R.color.cffcb77), getColor(R.color.cffffff)) }
    val nonVipTitleGradientColors: IntArray by lazy { intArrayOf(getColor(R.color.cb6bdcf), getColor(R.color.cffffff)) }
    /**
     * Backing data of the selected card, set by bindCardCover. submitApplication does nothing
     * while it is null, and the KYC prompt texts and the tier code are read from it.
     */
    private var cardBean: OpenCardBean? = null
    private var referralDialog: BottomActionDialog? = null
    /**
     * Current KYC polling timer. startKycPolling cancels any previous one before replacing it, so
     * this class runs at most one timer.
     */
    private var kycPollTimer: CountDownTimer? = null
    private var kycStateDialog: BottomActionWithIconDialog? = null
    /**
     * Last scroll position, kept so selectCardAt can reapply the title-bar alpha after a page
     * change.
     */
    private var scrollOffset = 0
    /**
     * Level of the selected card. The empty start value differs from any level, so the first
     * selectCardAt with data always restyles. Level "3" selects the VIP styling, the referral
     * dialog and the address check.
     */
    private var cardLevel = ""
    /**
     * Inflated once and reused by every referral dialog, which is why showReferralCodeDialog first
     * detaches it from any old parent.
     */
    val referralBinding: DialogReferralCodeBinding by lazy { DialogReferralCodeBinding.inflate(layoutInflater) }
    /**
     * Two-column grid for the benefit list. Both scroll directions are disabled so the list lays
     * out all rows and moves only with the outer NestedScrollView.
     */
    private val gridLayoutManager: GridLayoutManager = object : GridLayoutManager(this, 2) {
        override fun canScrollHorizontally(): Boolean = false
        override fun canScrollVertically(): Boolean = false
    }
    val permissionAdapter: CardPermissionAdapter by lazy { CardPermissionAdapter(this) }
    val cardAdapter: CardCoverAdapter by lazy { CardCoverAdapter() }
    /**
     * Registered as a property initializer because Activity Result launchers must be registered
     * before the activity reaches STARTED. Only RESULT_OK triggers a refresh, and the tag passed
     * is one that onCombinedProgressChanged matches.
     */
    private val poiLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        viewModel.requestCpApiWalletLevelInfoApi("kyc_state_dialog_refresh")
    }
    /**
     * Blocking progress dialog shown while a KYC poll runs.
     */
    val kycDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    companion object {
        private const val KEY_CARD_APPLY_STATUS = "key_card_apply_status"
        private const val KEY_CARD_HOLDER_ID = "key_card_holder_id"
        private const val KEY_CARD_LEVEL = "key_card_level"

        /**
         * Does nothing when the context is null. onRestoreData reads the three extras back. The
         * default status "0" is the value that isCardApplyAvailable accepts.
         */
        fun start(context: Context?, cardApplyStatus: String? = "0", cardLevel: String? = "", cardHolderId: String? = "") {
            context ?: return

            val intent = Intent(context, OpenCardActivity::class.java).apply {
                putExtra(KEY_CARD_APPLY_STATUS, cardApplyStatus)
                putExtra(KEY_CARD_LEVEL, cardLevel)
                putExtra(KEY_CARD_HOLDER_ID, cardHolderId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * True for statuses "3" and "4". With these, Apply Now and a loaded card list show the
     * not-eligible dialog instead of submitting.
     */
    fun isApplyingCard(): Boolean {
        return viewModel.cardApplyStatus == "3" || viewModel.cardApplyStatus == "4"
    }

    /**
     * Registers with EventBus here and unregisters in onDestroy. The intent extras seed the view
     * model before any request in initData2 uses them.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        viewModel.cardApplyStatus = intent.getStringExtra(KEY_CARD_APPLY_STATUS)
        viewModel.cardholderId = intent.getStringExtra(KEY_CARD_HOLDER_ID)
        viewModel.cardLevel = intent.getStringExtra(KEY_CARD_LEVEL)
    }

    override fun applyTheme() {
        super.applyTheme()
        // The status bar becomes transparent here. initView then pads the title bar by the
        // status-bar height so its content still clears the status bar.
        StatusBarHelper.setStatusBarTransparent(window)
        StatusBarHelper.setStatusBarLightMode(window, ThemeHelper.isLightTheme())
    }

    private fun setupEdgeToEdge() {
        // Lets content draw behind the system bars. The listener pads only the bottom, by the
        // navigation bar height, and leaves top spacing to initView. It returns the insets
        // unconsumed so child views still receive them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(v.paddingLeft, 0, v.paddingRight, navBarInsets.bottom)
            insets
        }
    }

    override fun initView() {
        setupEdgeToEdge()

        val params = binding.titleBar.layoutParams as ConstraintLayout.LayoutParams
        // The title bar grows by the status-bar height and pads its content down by the same
        // amount. For example, a 132 px bar with a 72 px status bar becomes 204 px tall with 72 px
        // of top padding.
        params.height = resources.getDimension(R.dimen.height_title_bar).toInt() + DensityUtil.getStatusBarHeight(this)
        binding.titleBar.setPadding(0, DensityUtil.getStatusBarHeight(this), 0, 0)
        binding.titleBar.layoutParams = params

        // The bottom area starts hidden. Later updateActionButtons calls show it once card info or
        // the card list arrives.
        updateActionButtons(false)
        setupViewPager()
        setupRecyclerView()
        // Binds page 0 with whatever the view model holds now. If that item is null, bindCardCover
        // returns and nothing is styled until onCardListChanged runs.
        selectCardAt()
    }

    override fun initData2() {
        viewModel.requestCardListData()
        viewModel.requestCardReferralVerified()
        // For statuses "1" and "2", KYC progress is fetched after a 1 s delay with the
        // not-permitted tag, so the state dialog opens on entry.
        if (isCardPendingReview()) {
            runDelayed(1000L) {
                viewModel.requestCpApiWalletLevelInfoApi("kyc_state_dialog_not_permitted", "ViewMyApplicationInit")
            }
        }
    }

    override fun onInitListener() {
        initClickListener()
        // Null values are skipped by the status, submit and progress observers. cardInfoLiveData
        // values that are not CardInfoData are ignored.
        viewModel.kycStatusLiveData.observe(this) { it?.let { result -> onKycStatusChanged(result) } }
        viewModel.cardInfoLiveData.observe(this) { (it as? CardInfoData)?.let { data -> onCardInfoChanged(data) } }
        viewModel.cardDataListLiveData.observe(this) { onCardListChanged(it) }
        viewModel.submitCardApplyLiveData.observe(this) { it?.let { result -> onSubmitCardResult(result) } }
        viewModel.combinedProgressLiveData.observe(this) { it?.let { pair -> onCombinedProgressChanged(pair) } }
        viewModel.poiSumsubJumpLiveData.observe(this) { onPoiSumsubJump(it) }
        viewModel.poaSumsubJumpLiveData.observe(this) { onPoaSumsubJump(it) }
    }

    private fun initClickListener() {
        binding.tvApplyNow.setOnClickListener {
            // Stops any running KYC poll and its loading dialog, then resolves the click after 1
            // s.
            stopKycPolling()
            runDelayed(1000L) { onApplyNowResolved() }
        }
        // Every scroll change feeds the title-bar fade.
        binding.scrollView.setOnScrollChangeListener { _: NestedScrollView, _, scrollY: Int, _, _ ->
            updateScrollAlpha(scrollY)
        }
        cardAdapter.setOnItemClickListener(object : CardCoverAdapter.OnItemClickListener {
            override fun onItemClick(bean: CardCoverBean, position: Int) {
                // Setting currentItem to a different page makes ViewPager2 call onPageSelected,
                // which runs selectCardAt.
                binding.viewPager.currentItem = position
            }
        })
    }

    private fun onApplyNowResolved() {
        // The status picks the branch. "3"/"4" show the not-eligible dialog, "1"/"2" request KYC
        // progress with the not-permitted tag, and any other value, including "0", "5" or null,
        // goes to submitApplication.
        when {
            isApplyingCard() -> showVipNotEligibleDialog()
            isCardPendingReview() -> {
                viewModel.requestCpApiWalletLevelInfoApi(
                    "kyc_state_dialog_not_permitted", "ViewMyApplicationClick"
                )
            }
            else -> {
                submitApplication()
            }
        }
        // Click tracking runs only for status "0", and only after the branch above has started.
        if (isCardApplyAvailable()) {
            Tracker.track(
                "CardIntroPageApplyNow_Click",
                "card_type" to Tracker.cardTypeOf(cardLevel.ifNull())
            )
        }
    }

    /**
     * Warning dialog with one confirm button, shown for statuses "3" and "4".
     */
    fun showVipNotEligibleDialog() {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.you_are_unable_apply_card_now))
            .setLottieIcon(R.raw.lottie_dialog_warning)
            .setContent(getString(R.string.unfortunately_you_are_months_later))
            .setSingleButton(true).setSingleButtonText(getString(R.string.confirm))
            .setOnSingleButtonListener { onDismissClick(it) }.build().showDialog()
    }

    private fun onDismissClick(view: View) {
        // 空实现
    }

    private fun onCardInfoChanged(data: CardInfoData) {
        // The server status replaces the one from the intent, and the bottom buttons are
        // recomputed from it.
        viewModel.cardApplyStatus = data.cardApplyStatus
        updateActionButtons()
    }

    private fun onCardListChanged(list: List<CardCoverBean>?) {
        // The scroll view is revealed once a list arrives.
        binding.scrollView.visibility = View.VISIBLE
        updateActionButtons()
        cardAdapter.setCardList(list)
        // Moves to the recommended card. selectCardAt is also called directly, so the cover is
        // bound even if ViewPager2 reports no page change for that position.
        val position = viewModel.getPositionByRecommendCardLevel()
        LogUtil.d("OpenCardActivity", "推荐卡 position:$position, recommendCardLevel:${viewModel.recommendCardLevel}")
        binding.viewPager.currentItem = position
        selectCardAt(position)
        // Loading the list also shows the not-eligible dialog for statuses "3" and "4".
        if (isApplyingCard()) showVipNotEligibleDialog()
    }

    private fun onCombinedProgressChanged(pair: Pair<String, CardProgressResultBean?>) {
        // Progress may be null, and then all three statuses are null. Null never equals "2", so
        // shouldShowAddressKycDialog returns false.
        val poiStatus = pair.second?.poiAuditStatus
        val poaStatus = pair.second?.poaAuditStatus
        val pofStatus = pair.second?.pofAuditStatus
        // pair.first is the tag given to requestCpApiWalletLevelInfoApi. The refresh tag shows the
        // dialog without the state flag, the not-permitted tag shows it with the flag, and the
        // need-address tag opens the address screen. Any other tag is ignored.
        when (pair.first) {
            "kyc_state_dialog_refresh" -> {
                showKycStateDialog(
                    poiStatus, poaStatus, pofStatus, shouldShowAddressKycDialog(poiStatus, pofStatus, poaStatus),
                    false
                ) {
                    showKycExitDialog()
                }
            }
            "kyc_state_dialog_not_permitted" -> {
                showKycStateDialog(
                    poiStatus, poaStatus, pofStatus, shouldShowAddressKycDialog(poiStatus, pofStatus, poaStatus),
                    true
                ) {
                    showKycExitDialog()
                }
            }
            "kyc_state_dialog_need_address" -> CardOpenAddressActivity.start(this, cardLevel)
        }
    }

    private fun onKycStatusChanged(result: Triple<String, String, Any?>) {
        // result.first is a code, result.second the check type, and result.third a
        // CardProgressResultBean or null; any other payload type makes the casts below throw. Code
        // "-1" is ignored.
        if (result.first == "-1") {
            return
        }
        // Code "999207" leaves the KYC flow for the address screen and ends polling.
        if (result.first == "999207") {
            CardOpenAddressActivity.start(this, cardLevel)
            stopKycPolling()
            return
        }
        when (result.second) {
            "go_sumsub_pof" -> {
                // Missing progress counts as "0". A POF status of "2" starts polling with the POI
                // check type; any other value opens the prompt.
                val pofStatus = (result.third as CardProgressResultBean?)?.pofAuditStatus ?: "0"
                if (pofStatus == "2") {
                    startKycPolling("loop_sumsub_poi")
                } else {
                    showSumsubPrompt()
                }
            }
            "loop_sumsub_pof" -> handleLoopPofResult(result)
            "loop_sumsub_poi" -> handleLoopPoiResult(result)
        }
    }

    /**
     * True opens SumsubPromptActivity with level name "7", which onMsgEvent maps to audit type 1.
     * False opens the in-app POI screen through poiLauncher, so a successful return refreshes
     * progress.
     */
    private fun onPoiSumsubJump(jumpSumsub: Boolean) {
        LogUtil.d("OpenCardActivity", "判断是否跳转poi sumsub: $jumpSumsub")
        if (jumpSumsub) {
            val addr = KycExitDialogHelper.getApplyCardText(this, cardBean, whiteTextColor)
            val bean = KycExitDataBean(
                cardLevel, true, false,
                getString(R.string.applying_for_new_card),
                addr.first, addr.second
            )
            SumsubPromptActivity.start(this, "7", kycExitDataBean = bean)
        } else {
            poiLauncher.launch(KycPoiVerificationActivity.createIntent(this, cardLevel = cardLevel, cardBean = cardBean))
        }
    }

    /**
     * True opens SumsubPromptActivity with level name "3". For level "3" the exit texts are fixed
     * strings with the card name coloured; otherwise KycExitDialogHelper builds them from
     * cardBean. False opens the in-app POA screen without a result callback.
     */
    private fun onPoaSumsubJump(jumpSumsub: Boolean) {
        LogUtil.d("OpenCardActivity", "判断是否跳转poa sumsub: $jumpSumsub")
        if (jumpSumsub) {
            val (card, coloredText, referText) = if (cardLevel == "3") {
                Triple(
                    getString(R.string.applying_for_new_card),
                    buildColoredText(
                        getString(R.string.complete_the_address_the_x, ""), getString(R.string.black_diamond_card)
                    ),
                    ""
                )
            } else {
                val feat = KycExitDialogHelper.getApplyCardText(this, cardBean, whiteTextColor)
                Triple(getString(R.string.applying_for_new_card), feat.first, feat.second)
            }
            val bean = KycExitDataBean(
                cardLevel, false, false,
                card, coloredText, referText
            )
            SumsubPromptActivity.start(this, "3", kycExitDataBean = bean)
        } else {
            KycPoaVerificationActivity.startActivity(
                this, cardLevel = cardLevel, fromPage = "from_page_open_card", cardBean = cardBean
            )
        }
    }

    /**
     * Poll handler for the POI check type. If the state dialog is already showing, polling ends
     * with no second dialog. Only a POI status of "2" stops the poll and shows the dialog; other
     * values leave the timer running until it finishes.
     */
    fun handleLoopPoiResult(result: Triple<String, String, Any?>) {
        if (kycStateDialog?.isShow == true) {
            return stopKycPolling()
        }
        val poiStatus = (result.third as CardProgressResultBean?)?.poiAuditStatus
        val poaStatus = (result.third as CardProgressResultBean?)?.poaAuditStatus
        val pofStatus = (result.third as CardProgressResultBean?)?.pofAuditStatus
        val isShowAddressKyc = shouldShowAddressKycDialog(poiStatus, pofStatus, poaStatus)
        if (poiStatus == "2") {
            stopKycPolling()
            showKycStateDialog(poiStatus, poaStatus, pofStatus, isShowAddressKyc, false) {
                showKycExitDialog()
            }
        }
    }

    /**
     * Poll handler for the POF check type. Once POF is "2", polling stops. If POI and POA are also
     * "2", the user goes straight to the result page; otherwise the state dialog shows the
     * remaining steps and card info reloads. Other POF values keep polling.
     */
    fun handleLoopPofResult(result: Triple<String, String, Any?>) {
        if (kycStateDialog?.isShow == true) {
            return stopKycPolling()
        }
        val poiStatus = (result.third as CardProgressResultBean?)?.poiAuditStatus
        val poaStatus = (result.third as CardProgressResultBean?)?.poaAuditStatus
        val pofStatus = (result.third as CardProgressResultBean?)?.pofAuditStatus
        if (pofStatus == "2") {
            stopKycPolling()
            if (poiStatus == "2" && poaStatus == "2") {
                navigateToOpenCardResult()
            } else {
                showKycStateDialog(poiStatus, poaStatus, pofStatus, shouldShowAddressKycDialog(poiStatus, pofStatus, poaStatus), false) {
                    showKycExitDialog()
                }
                viewModel.cardAppWalletHomeCardInfoApi()
            }
        }
    }

    /**
     * result.first is a code, and result.second a message shown for unlisted codes. For the
     * branches that cast, result.third must be a SubmitCardResultBean or null.
     */
    private fun onSubmitCardResult(result: Triple<String, String, Any?>) {
        when (result.first) {
            "100" -> {
                referralDialog?.dismissDialog()
                // The upgrade level is passed only when poaStatus is "0". For example,
                // nextCardTier "3" with poaStatus "0" sends "3", while poaStatus "1" or a null
                // payload sends "".
                val alter = (result.third as SubmitCardResultBean?)?.takeIf { it.poaStatus == "0" }?.nextCardTier ?: ""
                navigateToOpenCardResult(alter)
            }
            "40001", "999204", "999205", "999212", "999910" -> {
                // These codes post "sync_card_info" for other subscribers and also reload card
                // info here.
                EventBus.getDefault().post("sync_card_info")
                viewModel.cardAppWalletHomeCardInfoApi()
            }
            "999203" -> {
                // The clear icon is shown so the rejected code can be wiped and entered again.
                referralBinding.ivClear.visibility = View.VISIBLE
                showErrorMessage(getString(R.string.referral_code_is_please_correc_code))
            }
            "999207" -> {
                CardOpenAddressActivity.start(this, cardLevel)
            }
            "999211" -> {
                referralDialog?.dismissDialog()
                // The same event tag comes back in onMsgEvent, which then starts the phone-binding
                // KYC screen.
                OtpVerifyManager.requestVerify(BusinessCode.APPLY_CARD, eventTag = "CARD_OPEN_APPLY_CARD_EVENT")
                Tracker.track(
                    "CardApplySecurityPopUp_View",
                    "card_type" to Tracker.cardTypeOf(cardLevel.ifNull())
                )
            }
            "999213", "999903", "999904" -> {
                // Clearing isShowVerifyDialog makes the next submitApplication send the request
                // directly, even for level "3". The keyboard and the referral dialog close before
                // the KYC dialog opens.
                viewModel.isShowVerifyDialog = false
                KeyboardUtil.hideSoftInput(this)
                referralDialog?.dismissDialog()
                val poiStatus = (result.third as SubmitCardResultBean?)?.poiStatus
                val poaStatus = (result.third as SubmitCardResultBean?)?.poaStatus
                val pofStatus = (result.third as SubmitCardResultBean?)?.pofStatus
                showKycStateDialog(
                    poiStatus, poaStatus, pofStatus, shouldShowAddressKycDialog(poiStatus, pofStatus, poaStatus), false
                ) {
                    showKycExitDialog()
                }
            }
            else -> {
                referralBinding.ivClear.visibility = View.VISIBLE
                showErrorMessage(result.second)
            }
        }
    }

    fun showReferralCodeDialog() {
        (referralBinding.root.parent as? ViewGroup)?.removeAllViews()
        referralBinding.ivClear.setOnClickListener {
            referralBinding.etReferralCode.text.clear()
            KeyboardUtil.showSoftInput(referralBinding.etReferralCode, this@OpenCardActivity)
        }
        // The input, the clear icon and the error text are reset on every open.
        referralBinding.etReferralCode.text.clear()
        referralBinding.ivClear.visibility = View.GONE
        referralBinding.tvError.visibility = View.GONE
        referralDialog = BottomActionDialog.Builder(this).setTitle(getString(R.string.vip_referral_code))
            .setContent(getString(R.string.vip_card_is_referral_code))
            .setTips(getString(R.string.r_referral_code))
            .setCustomView(referralBinding.root).setAutoDismiss(false).setSingleButton(true)
            .setSingleButtonText(getString(R.string.submit))
            .setSingleButtonListener {
                // Empty input shows an inline error and sends no request. Otherwise the request
                // goes out with the referral flag set. The dialog is built with auto-dismiss off,
                // and onSubmitCardResult shows errors in it or dismisses it.
                val text = referralBinding.etReferralCode.text
                if (text.isNullOrEmpty()) {
                    showErrorMessage(getString(R.string.please_enter_the_referral_code))
                } else {
                    viewModel.requestApplyNowCard(true, text.toString(), cardBean?.tierCode)
                }
            }.build()
        referralDialog?.showDialog()
        Tracker.track(
            "VIPReferralCodePopUp_View",
            "card_type" to Tracker.cardTypeOf(cardLevel.ifNull())
        )
    }

    fun showSumsubPrompt() {
        // Opens the prompt with an empty level name. onMsgEvent maps that name to audit type 2
        // and, on completion, to POF polling.
        val addr = KycExitDialogHelper.getApplyCardText(this, cardBean, whiteTextColor)
        val bean = KycExitDataBean(
            cardLevel, true, false,
            getString(R.string.applying_for_new_card),
            addr.first, addr.second
        )
        SumsubPromptActivity.start(this, "", kycExitDataBean = bean)
    }

    fun showKycStateDialog(
        poiStatus: String?, poaStatus: String?, pofStatus: String?, isShowRightTop: Boolean, isShowState: Boolean,
        topRightClickHandler: () -> Unit
    ) {
        // The helper receives isShowState before isShowRightTop, the reverse of this method's
        // parameter order. It may return null, and the view event is tracked only when a dialog
        // was created. The stored dialog lets the poll handlers stop once it is showing.
        kycStateDialog = CardKycStateDialogHelper.showKycDialog(
            this, poiStatus, poaStatus, pofStatus, cardLevel,
            isShowState, isShowRightTop,
            { onKycDialogAction(poiStatus, pofStatus, poaStatus, it) },
            topRightClickHandler
        )
        if (kycStateDialog != null) {
            Tracker.track(
                "CardKYCPopUp_View",
                "card_type" to Tracker.cardTypeOf(cardLevel.ifNull()),
                "POI_status" to Tracker.poiStatusOf(poiStatus, pofStatus),
                "POA_status" to poaStatus.ifNull()
            )
        }
    }

    /**
     * The exit dialog always describes the black diamond card. Its submit action requests the POA
     * jump decision, and its other action runs CardKycRequestHelper for the current level.
     */
    private fun showKycExitDialog() {
        val data = KycExitDataBean(
            cardLevel, false, false, getString(R.string.black_diamond_card),
            buildColoredText(getString(R.string.complete_the_address_get_the), getString(R.string.black_diamond_card) + ".")
        )
        KycExitDialogHelper.show(
            data, this, goSubmit = { viewModel.requestPoaSumsubJump() },
            goContract = { CardKycRequestHelper.requestCardKyc(this, cardLevel) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(data: DataEvent) {
        LogUtil.d("OpenCardActivity", "sumsubLauncher结束")
        // Three tags are handled: the OTP tag set in onSubmitCardResult, status changes that may
        // submit an audit, and the end-of-verification notice. Any other tag is ignored.
        if (data.tag == "CARD_OPEN_APPLY_CARD_EVENT") {
            startBindPhoneKyc()
            return
        }

        if (data.tag == "sumsub_status_change") {
            val dataPair = data.data as? Pair<*, *> ?: return
            // sumsub level name -> kyc audit type
            val bizCode = when (dataPair.second as? String) {
                "7" -> 1
                "3" -> 3
                "" -> 2
                else -> null
            }
            val state = dataPair.first
            // An audit is submitted only for a known level name while the SDK state is Pending.
            if (bizCode != null && state is SNSSDKState.Pending) {
                viewModel.requestSubmitKycAuditApi(bizCode)
            }
            return
        }

        if (data.tag != "notice_sumsub_over") {
            return
        }

        val result = data.data as? Pair<*, *>
        LogUtil.d("OpenCardActivity", "onMsgEvent SUMSUB认证结束 first:${result?.first}, second:${result?.second}")
        // Payloads that are not a Pair stop here after logging.
        result ?: return

        val status = result.first as? String
        val levelName = result.second as? String
        // Level names map the same way as above, and unknown names are ignored.
        val bizCode = when (levelName) {
            "7" -> 1
            "3" -> 3
            "" -> 2
            else -> null
        }
        if (bizCode != null) {
            // For level "3", completion goes to the result page, and any other status refreshes
            // progress into the state dialog.
            if (levelName == "3") {
                if (status == SumsubConfig.getStr_completed()) {
                    navigateToOpenCardResult()
                } else {
                    viewModel.requestCpApiWalletLevelInfoApi("kyc_state_dialog_refresh")
                }
            } else {
                // Completion for level "7" checks KYC status with the POF type, and the result is
                // handled in onKycStatusChanged. Completion for the empty level starts POF
                // polling. Any other status refreshes progress.
                if (status == SumsubConfig.getStr_completed() && levelName == "7") {
                    viewModel.checkKycStatusInfoApi("go_sumsub_pof", true, true)
                } else if (status == SumsubConfig.getStr_completed() && levelName == "") {
                    startKycPolling("loop_sumsub_pof")
                } else {
                    viewModel.requestCpApiWalletLevelInfoApi("kyc_state_dialog_refresh")
                }
            }
        }
    }

    fun showErrorMessage(text: String) {
        referralBinding.tvError.visibility = View.VISIBLE
        referralBinding.tvError.text = text
    }

    fun showKycDialog() {
        // Skips the dialog on a finishing or destroyed activity, where no window can be added. It
        // is also skipped when the dialog is already showing.
        if (isFinishing || isDestroyed || kycDialog.isShowing || kycDialog.isShowing) return
        kycDialog.show()
    }

    fun dismissKycDialog() {
        // Any exception from dismiss is caught and printed rather than passed up.
        try {
            if (kycDialog.isShowing) kycDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun buildColoredText(content: String, subStr: String): CharSequence {
        // Kotlin evaluates the span arguments left to right. The start is therefore the length
        // after content, and the end is the length after subStr is appended. Content of 9 chars
        // with a 2-char subStr colours chars 9 to 11 only.
        return SpannedString(SpannableStringBuilder().apply {
            append(content)
            setSpan(
                ForegroundColorSpan(whiteTextColor), length, append(subStr).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
    }

    fun updateScrollAlpha(scrollY: Int) {
        scrollOffset = scrollY
        // Fades the title bar in over the first 300 px. scrollY 150 gives ratio 0.5 and alpha 127;
        // 300 or more gives 255. A repeated alpha returns early, so the bar is not repainted.
        val ratio = (scrollY / 300f).coerceAtMost(1f)
        val alpha = (255 * ratio).toInt()
        if (alpha == lastAlpha) return
        lastAlpha = alpha

        val r: Int
        val g: Int
        val b: Int
        // The light theme fades in white, and the dark theme fades in black.
        if (ThemeHelper.isLightTheme()) {
            r = 255
            g = 255
            b = 255
        } else {
            r = 0
            g = 0
            b = 0
        }
        binding.titleBar.setBackgroundColor(Color.argb(alpha, r, g, b))
    }

    fun updateActionButtons(isShowNext: Boolean = true) {
        // Status "5" hides the bottom bar and retitles the page. Otherwise isShowNext controls the
        // bar, while the agreement row and the Apply Now label depend on status "0". Every other
        // status shows the view-application label.
        if (isCardActivated()) {
            binding.titleBar.setTitle(getString(R.string.v_card))
            binding.layoutBottom.visibility = View.GONE
        } else {
            val isShowBtn = isCardApplyAvailable()
            binding.layoutBottom.visibility = if (isShowNext) View.VISIBLE else View.GONE
            binding.layoutAgreement.visibility = if (isShowBtn) View.VISIBLE else View.GONE
            binding.tvApplyNow.text = if (isShowBtn) getString(R.string.apply_now) else getString(R.string.view_my_card_application)
        }
    }

    fun setupViewPager() {
        binding.viewPager.adapter = cardAdapter
        // Every page change, whether by swipe or by setting currentItem, runs selectCardAt again.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectCardAt(position)
            }
        })
    }

    fun selectCardAt(position: Int = 0) {
        // bindCardCover runs for every selection and does nothing when the item is null. The rest
        // needs a non-null level.
        val bean = viewModel.getCardListItemData(position)
        bindCardCover(bean)
        viewModel.getCardListItemData(position)?.level?.let {
            // Restyling is skipped when the level is unchanged, for example between two level "1"
            // cards. cardLevel is updated only after this comparison.
            if (cardLevel != it) {
                applyTitleColors(isVip = it == "3")
                updateCardStyle(isVip = it == "3")
                refreshTermsText()
            }
            updateScrollAlpha(scrollOffset)
            cardLevel = it
            currentPosition = position
            // Span sizes are rebuilt before the adapter gets the new permission data, so the grid
            // measures the new list with the new lookup.
            updatePermissionSpan(position)
            val permissionList = viewModel.getCardListItemData(position)?.permissionList
            permissionAdapter.setPermissionData(Pair(it, permissionList))
        }
    }

    fun refreshTermsText() {
        setupTermsText()
    }

    private fun setupTermsText() {
        val termsText = getString(R.string.card_terms_and_conditions)
        val template = getString(R.string.i_read_and_to_the_x, termsText)
        // If the formatted sentence does not contain the link text, plain text is shown. Otherwise
        // the span runs from start to start plus the link length, so a 20-char link at index 15
        // covers 15 to 35.
        val start = template.indexOf(termsText)
        if (start == -1) {
            binding.tvTerms.text = template
            return
        }
        val end = start + termsText.length

        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the tap background.
        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        val termsClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                NewHtmlActivity.startPage(this@OpenCardActivity, UrlConfig.getCardTermsUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                // Draws the link underlined, in the theme's light colour, with no background.
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.bgColor = Color.TRANSPARENT
                ds.color = lightTextColor
            }
        }
        binding.tvTerms.text = SpannableString(template).apply {
            setSpan(termsClickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.tvTerms.highlightColor = Color.TRANSPARENT
    }

    fun updateCardStyle(isVip: Boolean) {
        // Only the VIP branch uses the diamond assets. The Apply Now background follows status "0"
        // as it stands when this runs, and selectCardAt calls this only on a level change.
        if (isVip) {
            binding.ivVCard.setImageResource(diamondVCardIconResValue)
            binding.tvCardCurrency.setTextColor(vipTextColor)
            binding.tvIssuanceFee.setTextColor(vipTextColor)
            binding.tvCardCurrency.setCompoundDrawables(diamondCurrencyIcon, null, null, null)
            binding.tvIssuanceFee.setCompoundDrawables(freeVipDiamondIcon, null, null, null)
            binding.tvApplyNow.setBackgroundResource(
                if (isCardApplyAvailable())
                    R.drawable.draw_shape_rect_gradient_start_c1e1e1e_cffcb77_end_c1e1e1e_cffffff_r100
                else R.drawable.draw_shape_c1e1e1e_cebffffff_r100
            )
        } else {
            binding.ivVCard.setImageResource(platinumVCardIconRes)
            binding.tvCardCurrency.setTextColor(lightTextColor)
            binding.tvIssuanceFee.setTextColor(lightTextColor)
            binding.tvCardCurrency.setCompoundDrawables(platinumCurrencyIcon, null, null, null)
            binding.tvIssuanceFee.setCompoundDrawables(freeVipPlatinumIcon, null, null, null)
            binding.tvApplyNow.setBackgroundResource(
                if (isCardApplyAvailable()) R.drawable.draw_shape_rect_gradient_start_c1e1e1e_cb6bdcf_end_c1e1e1e_cffffff_r100
                else R.drawable.draw_shape_c1e1e1e_cebffffff_r100
            )
        }
    }

    fun applyTitleColors(isVip: Boolean) {
        // The light theme ignores isVip. Shaders are cleared, because a paint shader overrides the
        // text colour, and each view is then redrawn. The dark theme paints gradients sized to the
        // current text, so bindCardCover must have set that text first.
        if (ThemeHelper.isLightTheme()) {
            binding.tvHeader.setTextColor(darkModeTextColor)
            binding.tvCashback.paint.shader = null
            binding.tvCashback.setTextColor(darkModeTextColor)
            binding.tvCashback.invalidate()
            binding.tvCardName.paint.shader = null
            binding.tvCardName.setTextColor(darkModeTextColor)
            binding.tvCardName.invalidate()
            binding.tvBenefitsTitle.paint.shader = null
            binding.tvBenefitsTitle.setTextColor(darkModeTextColor)
            binding.tvBenefitsTitle.invalidate()
        } else if (isVip) {
            binding.tvHeader.setTextColor(vipTextColor)
            setGradientText(binding.tvCashback, vipGradientColors, vipGradientPositions)
            setGradientText(binding.tvCardName, vipPermissionColors)
            setGradientText(binding.tvBenefitsTitle, vipCardGradientColors)
        } else {
            binding.tvHeader.setTextColor(lightTitleColor)
            setGradientText(binding.tvCashback, nonVipGradientColors, gradientPositions)
            setGradientText(binding.tvCardName, nonVipPermissionColors)
            setGradientText(binding.tvBenefitsTitle, nonVipTitleGradientColors)
        }
    }

    fun updatePermissionSpan(cardPosition: Int) {
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Type 1 items take one of the two columns only when cardPermissionBeanSize exceeds 1.
            // Everything else spans both columns, including a position past the list. With size 2,
            // types [1,1,2] lay out as two halves and then a full row.
            override fun getSpanSize(position: Int): Int {
                val type = viewModel.getCardListItemData(cardPosition)?.permissionList?.getOrNull(position)?.type
                val isShowDynamic = viewModel.cardPermissionBeanSize > 1
                return if (type == 1 && isShowDynamic) 1 else 2
            }
        }
        // The new lookup replaces the old one, and requestLayout makes the grid use it.
        gridLayoutManager.requestLayout()
    }

    fun bindCardCover(bean: CardCoverBean?) {
        // A null item leaves the previous cover as it was. cardBean is set first because
        // buildCardCurrencyText reads it.
        bean ?: return
        cardBean = bean.originalBean
        binding.tvCashback.textWithSkipAnimate = buildCardCurrencyText()

        // Levels "1" and "2" get the platinum look. Every other level, including null, gets the
        // black diamond look.
        when (bean.level) {
            "1", "2" -> {
                binding.viewCardBg.setBackgroundResource(R.drawable.draw_shape_rect_gradient_start_transparent_center_c1f1e1e1e_cebffffff_end_transparent)
                binding.viewGlowPrimary.background = ovalGradientC40Drawable
                binding.viewGlowSecondary.background = ovalGradientC1aaDrawable
                binding.viewGlowTertiary.background = ovalGradientC1aaDrawable
                binding.layoutBenefitsTitle.setBackgroundResource(R.drawable.img_open_card_permission_platinum_benefits_title_bg)
                binding.tvCardName.textWithSkipAnimate = getString(R.string.platinum_card)
                binding.tvCardDesc.textWithSkipAnimate = getString(R.string.abundant_benefits_and_npreferential_offers)
            }
            else -> {
                binding.viewCardBg.setBackgroundResource(R.drawable.draw_shape_rect_gradient_start_transparent_center_c1f1e1e1e_cf4d7ab_end_transparent)
                binding.viewGlowPrimary.background = goldOvalGradientC40Drawable
                binding.viewGlowSecondary.background = goldOvalGradientC1aDrawable
                binding.viewGlowTertiary.background = goldOvalGradientC1aDrawable
                binding.layoutBenefitsTitle.setBackgroundResource(R.drawable.img_open_card_permission_diamond_benefits_title_bg)
                binding.tvCardName.textWithSkipAnimate = getString(R.string.black_diamond_card)
                binding.tvCardDesc.textWithSkipAnimate = getString(R.string.cryptocurrencies_enhance_the_real_life)
            }
        }

        cardBean?.let {
            // The recommended tag appears only when the bean is marked recommended and the status
            // is "0". An issuance fee of exactly "0" shows as free; any other value, including
            // null, does not.
            binding.tagRecommend.visibility = if (it.recommend == true && isCardApplyAvailable()) View.VISIBLE else View.GONE
            binding.tvCardCurrency.textWithSkipAnimate = it.cardCurrency ?: ""
            binding.tvCardCurrency.textSkipAnimate = 0
            binding.tvCardCurrencyLabel.textWithSkipAnimate = getString(R.string.card_currency)
            binding.tvIssuanceFee.textWithSkipAnimate = getString(if (it.issuanceFee == "0") R.string.free else R.string.no_free)
            binding.tvIssuanceFee.textSkipAnimate = 0
            binding.tvIssuanceFeeLabel.textWithSkipAnimate = getString(R.string.card_issuance_fee)
        }
    }

    fun buildCardCurrencyText(): String {
        val cashbackCap = cardBean?.cashbackCap
        // The formatted cashback text needs a cap that is non-empty, non-blank and not rejected by
        // BlankChecker.isInvalidValue. Otherwise the generic benefits text is used.
        return if (!cashbackCap.isNullOrEmpty() && !cashbackCap.isBlank() && !BlankChecker.isInvalidValue(cashbackCap)) {
            getString(R.string.x_cash_back_the_board, cashbackCap)
        } else {
            getString(R.string.explore_card_benefits)
        }
    }

    fun setGradientText(textView: TextView, colorArray: IntArray, positions: FloatArray? = null) {
        // The gradient runs from x 0 to the measured width of the current text, so it must be
        // applied after the text is set. Null positions spread the colours evenly, and CLAMP holds
        // the end colours past that width.
        val textLength = textView.paint.measureText(textView.text.toString())
        LogUtil.d("OpenCardActivity", "textLength:$textLength")
        textView.paint.shader = LinearGradient(0f, 0f, textLength, 0f, colorArray, positions, Shader.TileMode.CLAMP)
        textView.invalidate()
    }

    fun setupRecyclerView() {
        // Nested scrolling is off so the outer NestedScrollView handles all scrolling. The
        // fixed-size flag declares that adapter changes do not change the RecyclerView's own size.
        binding.rvPermission.addItemDecoration(PermissionItemDecoration())
        binding.rvPermission.adapter = permissionAdapter
        binding.rvPermission.setHasFixedSize(true)
        binding.rvPermission.isNestedScrollingEnabled = false
        binding.rvPermission.layoutManager = gridLayoutManager
    }

    override fun onStop() {
        super.onStop()
        // Polling stops whenever the activity stops, which also hides the loading dialog.
        stopKycPolling()
    }

    /**
     * Starts a 10 s poll that requests the given check type about every 3 s, with the first
     * request going out at start. onKycStatusChanged dispatches the results on the same check-type
     * strings. When the timer runs out, only the loading dialog is hidden.
     */
    fun startKycPolling(checkType: String) {
        kycPollTimer?.cancel()
        showKycDialog()
        kycPollTimer = object : CountDownTimer(10000, 3000) {
            override fun onFinish() {
                dismissKycDialog()
            }

            override fun onTick(millisUntilFinished: Long) {
                viewModel.checkKycStatusInfoApi(checkType, false, false)
            }
        }.start()
    }

    /**
     * Hides the dialog, then cancels both the view-model request job and the timer.
     */
    fun stopKycPolling() {
        dismissKycDialog()
        viewModel.cancelCheckKycStatusJob()
        kycPollTimer?.cancel()
    }

    /**
     * Status "0" is the only status that shows the agreement row, the Apply Now label and the
     * recommended tag, and that enables click tracking.
     */
    fun isCardApplyAvailable(): Boolean {
        return viewModel.cardApplyStatus == "0"
    }

    fun isCardActivated(): Boolean {
        return viewModel.cardApplyStatus == "5"
    }

    fun isCardPendingReview(): Boolean {
        return viewModel.cardApplyStatus == "1" || viewModel.cardApplyStatus == "2"
    }

    fun submitApplication() {
        // Nothing happens until a cover has been bound, and the agreement box must be ticked.
        // Level "3" asks for a referral code while isShowVerifyDialog is set; all other cases
        // submit without one.
        cardBean ?: return
        if (!binding.cbAgreement.isChecked) {
            ToastUtils.showToast(getString(R.string.please_agree_the_terms_conditions))
            return
        }
        if (cardLevel == "3" && viewModel.isShowVerifyDialog) {
            showReferralCodeDialog()
        } else {
            viewModel.requestApplyNowCard(false, cardTier = cardBean?.tierCode)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(tag: String) {
        // Only this tag is handled, and it refreshes progress into the state dialog.
        if (tag == "kyc_verification_state_refresh") {
            LogUtil.d("OpenCardActivity", "人工 POI、POA完成，刷新kyc状态接口")
            viewModel.requestCpApiWalletLevelInfoApi("kyc_state_dialog_refresh")
        }
    }

    fun startBindPhoneKyc() {
        // Builds a request marked as phone-binding KYC with phone as the code channel for the bind
        // screen.
        val bean = SignUpRequestBean()
        bean.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC
        bean.sendCodeType = SendCodeType.PHONE
        BindPhoneKycActivity.start(this, bean)
    }

    fun navigateToOpenCardResult(upgradeCardLevel: String = "") {
        // This screen is finished, so back navigation from the result page does not return to it.
        OpenCardResultActivity.start(this, cardLevel, upgradeCardLevel)
        finish()
    }

    private fun onKycDialogAction(
        poiStatus: String?, pofStatus: String?, poaStatus: String?, bizType: Int?
    ) {
        LogUtil.d("OpenCardActivity", "kyc认证弹窗点击-kyc类型: $bizType")
        // bizType comes from the state dialog. 1 requests the POI jump decision, 3 opens the
        // prompt, and 2 requests the POA jump decision. For any other type, when all three
        // statuses are "2", other screens are told to sync and this one closes; otherwise nothing
        // happens.
        when {
            bizType == 1 -> viewModel.requestPoiSumsubJump()
            bizType == 3 -> showSumsubPrompt()
            bizType == 2 -> viewModel.requestPoaSumsubJump()
            poiStatus == "2" && pofStatus == "2" && poaStatus == "2" -> {
                EventBus.getDefault().post("sync_card_info")
                finish()
            }
        }
    }

    /**
     * True only for level "3" with POI and POF at "2", POA anything but "2" (null included), and
     * status not "1". For example, POA "0" with status "0" gives true, and status "1" gives false.
     */
    fun shouldShowAddressKycDialog(poiStatus: String?, pofStatus: String?, poaStatus: String?): Boolean =
        cardLevel == "3" && poiStatus == "2" && pofStatus == "2" && poaStatus != "2" && viewModel.cardApplyStatus != "1"

}
