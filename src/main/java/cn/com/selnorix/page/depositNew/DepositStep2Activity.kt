/*
 * Runs the second deposit step: it reads an account and payment method from the intent, takes an
 * amount, chooses and shows a coupon, and submits the deposit through the view model. Each amount
 * edit goes through a TextWatcher, which checks the method's limits, rebuilds sortedCoupons for
 * that amount, picks the first eligible coupon and redraws the payable, coupon, final and
 * exchanged amounts. refreshCouponList fills availableCoupons, couponsForTip and depositLimits
 * from the method's typeCoupons, so it must run before any amount-based sorting or default amount.
 * The flags useCoupon, autoSelect and couponAllowed decide which coupon is chosen and which tip
 * appears. View-model LiveData and EventBus events feed responses and coupon updates back into the
 * same redraw path.
 */
package cn.com.selnorix.page.depositNew

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.data.depositcoupon.DepositCouponDetail
import cn.com.selnorix.data.depositcoupon.DepositMethodObj
import cn.com.selnorix.data.depositcoupon.ExchangeRateBean
import cn.com.selnorix.data.depositcoupon.ExchangeRateData
import cn.com.selnorix.data.depositcoupon.LossActiveData
import cn.com.selnorix.data.depositcoupon.QueryUserIsProclientData
import cn.com.selnorix.data.depositcoupon.UserAccountData
import cn.com.selnorix.page.coupon.SelectCouponActivity
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityDepositStep2Binding
import unnamed.ActivityLauncher
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker2
import unnamed.DepositStep2ViewModel
import unnamed.EventBus
import unnamed.ImageLoader
import unnamed.MapUtils
import unnamed.PairUtils
import unnamed.PopupBuilder
import unnamed.PreferenceHelper
import unnamed.SpUtils
import unnamed.StartActivityForResultContract
import unnamed.Subscribe
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.compare
import unnamed.divide
import unnamed.formatAmount
import unnamed.formatDecimal
import unnamed.ifNull
import unnamed.multiply
import unnamed.orDefault
import unnamed.stripCurrency
import unnamed.subtract
import unnamed.toDoubleCatching
import unnamed.toFloatCatching
import unnamed.toLongCatching

/**
 * Holds two coupon lists that stay in step with each other. sortedCoupons depends on the typed
 * amount and is used for selection. couponsForTip is independent of the amount and shows each
 * cashback coupon at its top tier, for upgrade hints.
 */
@SuppressLint("SetTextI18n")
class DepositStep2Activity : BaseMvvmActivity<ActivityDepositStep2Binding, DepositStep2ViewModel>() {
    /**
     * Computed once on first read, so viewModel.account must already be set by then. A later
     * change to the account is not picked up. The same holds for accountId and minDeposit.
     */
    private val currency: String by lazy {
        viewModel.account?.currencyType.ifNull()
    }

    private val accountId: String by lazy {
        viewModel.account?.accountId.ifNull()
    }

    /**
     * The method's minimum as a number, with a "-1" fallback, so a missing minimum lets any amount
     * pass the minDeposit checks. For example, limitAmountMin "50" gives 50.0.
     */
    private val minDeposit: Double by lazy {
        viewModel.selectedMethod?.limitAmountMin.orDefault("-1")
            .toDoubleCatching()
    }

    /**
     * Non-null only when the intent carried "active". loadData then shows it directly instead of
     * requesting deposit data.
     */
    private var activeTip: String? = null
    /**
     * Latest rate from a successful response. refreshAmountViews shows the converted amount only
     * while showExchangeRate is true.
     */
    private var exchangeRate: ExchangeRateData? = null
    /**
     * Drives the "visit deposit order" tips that appear when no other coupon tip applies.
     */
    private var availableCouponCount = 0
    /**
     * True when any available coupon has couponType "10". Only then are coupon clones with
     * recomputed amounts built.
     */
    private var hasCashback = false
    /**
     * True after the user's own choice in the coupon screen, or after the user declines coupons.
     * applyAmountCoupon resets it. refreshCouponViews uses it to compare the user's pick with the
     * automatic one.
     */
    private var autoSelect = false
    /**
     * False once the user declines coupons. Selection then stays empty and no coupon ids are
     * passed to the selection screen.
     */
    private var useCoupon = true
    /**
     * Cleared when the proclient check reports false, and never set back. After that no coupon is
     * auto-selected and the coupon views are not refreshed.
     */
    private var couponAllowed = true
    /**
     * The method's coupons that pass the type, pay-type and status filter. It is the source for
     * sortedCoupons and couponsForTip.
     */
    private val availableCoupons = mutableListOf<DepositCouponDetail>()
    /**
     * Sorted ascending by amount, then by minimum deposit. findBestCoupon takes the first entry
     * that beats the current selection.
     */
    private val couponsForTip = mutableListOf<DepositCouponDetail>()
    /**
     * Rebuilt on every amount change and sorted by descending amount. findEligibleCoupon relies on
     * this order to return the most valuable reachable coupon.
     */
    private val sortedCoupons = mutableListOf<DepositCouponDetail>()
    /**
     * Distinct minimum deposits of the available coupons, in ascending order. Used only to choose
     * the default amount.
     */
    private val depositLimits = mutableListOf<Double>()

    override fun getLayoutRes() = R.layout.activity_deposit_step2

    override fun showTitleBar() = true

    override fun createViewModel() = obtainViewModel(this, DepositStep2ViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.setOnClickListener(this)
    }

    override fun initView() {
        super.initView()
        binding.apply {
            tbHeader.ivRight.visibility = View.VISIBLE
            tbHeader.tvCenterTitle.text = getString(R.string.deposit)
            // The hint shows zero in the account currency's format.
            etAmount.setCurrencyType(currency)
            etAmount.setHint("0".formatAmount(currency))
            tvAccount.text = getString(R.string.account) + ": " + viewModel.account?.showItemValue
            tvAccountType.text = viewModel.account?.accountTypeName
            tvCurrencyUnit.text = currency
            tvRisk.setLinkPartColor(
                getString(R.string.link_by_clicking_pay_statement),
                listener = {
                    openRulesAndRisk()
                })
            if (viewModel.selectedMethod != null) {
                ImageLoader.load(this@DepositStep2Activity, viewModel.selectedMethod?.iconUrl, ivIcon)
                tvPayMethodName.text = viewModel.selectedMethod?.name
                // JPY and USC take whole numbers only, matching the zero-decimal scale used for
                // them in refreshCouponList. Other currencies also accept a decimal point.
                etAmount.inputType = when (currency) {
                    "JPY", "USC" -> InputType.TYPE_CLASS_NUMBER
                    else -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                }
            }
        }

        AnalyticsTracker.trackEvent("DepositDetailPage_View")
    }

    override fun setListeners() {
        super.setListeners()
        binding.tbHeader.ivLeft.setOnClickListener(this)
        binding.tbHeader.ivRight.setOnClickListener(this)
        binding.clCoupon.setOnClickListener(this)
        binding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // An amount below the minimum shows the minimum hint, and one above the maximum
                // shows the maximum hint. Both limits fall back to "-1" when missing.
                if (editable.toString().compare(
                        viewModel.selectedMethod?.limitAmountMin.orDefault("-1")
                    ) == -1
                ) {
                    binding.tvMinOrMaxDepositAmount.text =
                        getString(R.string.min_deposit_amount) + ": " + viewModel.selectedMethod?.limitAmountMin.orDefault(
                            "-1"
                        ).formatAmount(currency) + " " + currency
                    binding.tvMinOrMaxDepositAmount.isVisible = true
                } else if (editable.toString().compare(
                        viewModel.selectedMethod?.limitAmountMax.orDefault("-1")
                    ) == 1
                ) {
                    binding.tvMinOrMaxDepositAmount.text =
                        getString(R.string.max_deposit_amount) + ": " + viewModel.selectedMethod?.limitAmountMax.orDefault(
                            "-1"
                        ).formatAmount(currency) + " " + currency
                    binding.tvMinOrMaxDepositAmount.isVisible = true
                } else {
                    binding.tvMinOrMaxDepositAmount.isGone = true
                }
                // Order matters: sortedCoupons must be rebuilt for the new amount before
                // applyAmountCoupon searches it, because cashback amounts depend on the input.
                sortCouponsByAmount(editable.toString())
                applyAmountCoupon(editable.toString())
            }

            override fun beforeTextChanged(cs: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(cs: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // amount kept when the user went back to change the payment method
        val restPayMethodPrice: String = SpUtils.get("deposit_reset_pay_method", "") as String
        // The saved amount is cleared after one use, so only the next opening restores it. setText
        // fires afterTextChanged, which runs the limit check and coupon selection for the restored
        // or default amount.
        if (restPayMethodPrice.isNotEmpty()) {
            binding.etAmount.setText(restPayMethodPrice)
            SpUtils.put("deposit_reset_pay_method", "")
        } else {
            setDefaultAmount()
        }
    }

    override fun initData() {
        super.initData()
        // A missing or differently typed extra leaves these null, which the check below catches.
        viewModel.account = intent?.extras?.getSerializable("account") as UserAccountData.Account?
        viewModel.selectedMethod = intent?.extras?.getSerializable("method") as DepositMethodObj?
        intent?.takeIf { it.hasExtra("active") }
            ?.apply {
                activeTip = extras?.getString("active", "").ifNull()
            }
        // Without an account or method, only a dialog that closes the page is shown. The coupon
        // lists stay empty.
        if (viewModel.account == null || viewModel.selectedMethod == null) {
            GenericDialog.Builder()
                .setDetailString(getString(R.string.account_information_is_please_again_later))
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .setOneButtonClick {
                    finish()
                }.show(this@DepositStep2Activity)
        } else {
            // Coupon lists are built here, before setDefaultAmount and the first auto-selection
            // need them.
            refreshCouponList()
        }
    }

    override fun loadData() {
        super.loadData()
        // Supervise data is requested only when the "supervise_num" preference equals "1".
        if ("1" == PreferenceHelper.getString("supervise_num", "")) {
            viewModel.loadSuperviseData()
        }
        viewModel.loadProclientStatus()
        // A tip passed in the intent is shown as is. Otherwise deposit data is requested for this
        // account and currency.
        if (activeTip == null) {
            viewModel.loadDepositData(accountId, currency)
        } else {
            binding.tvActiveTip.isVisible = true
            binding.tvActiveTip.text = activeTip
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Each LiveData is routed to exactly one handler, so a response only changes its own part
        // of the page.
        viewModel.activeLiveData.observe(this) {
            updateActiveBanner(it)
        }
        viewModel.exchangeRateLiveData.observe(this) {
            updateExchangeRate(it)
        }
        viewModel.proclientLiveData.observe(this) {
            handleProclientStatus(it)
        }
        viewModel.promotionLiveData.observe(this) {
            showPromotionDialog(it)
        }
        viewModel.startPageLiveData.observe(this) {
            // The pair's first and second parts are passed straight to openActivity.
            openActivity(it.first, it.second)
        }
        viewModel.startIntentLiveData.observe(this) {
            startActivity(it)
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.clPayMethod -> {
                AnalyticsTracker2.get().trackEvent(
                    "deposit_lvl2_payment_method_button_click",
                    MapUtils.create(
                        PairUtils.create("Current", viewModel.selectedMethod?.name)
                    )
                )
                // keep the entered amount for when this page is opened again
                val manualPrice = binding.etAmount.text.toString()
                // Zero, empty or unparsable amounts are not stored, so the next opening falls back
                // to setDefaultAmount.
                if (manualPrice.toFloatCatching() > 0) {
                    SpUtils.put("deposit_reset_pay_method", manualPrice)
                }
                // Closing the page lets the user choose another payment method. The stored amount
                // is read back in setListeners.
                finish()
            }

            R.id.ivRight -> {
                openActivity(CustomServiceActivity::class.java)
            }

            R.id.ivLeft -> {
                // The main button keeps the user on the page and the bottom text leaves. Both
                // choices are tracked with their position.
                GenericDialog.Builder()
                    .setTitle(getString(R.string.are_you_sure_page))
                    .setDetailString(getString(R.string.you_wont_be_funds))
                    .setOneButton(true)
                    .setOneButtonString(getString(R.string.stay_on_this_page))
                    .setBottomText(getString(R.string.leave_this_page))
                    .setBottomTextColor(ThemeManager.get().resolveColor(this, R.attr.color_c1d1d1d_cd2fc61))
                    .setBottomClick {
                        AnalyticsTracker2.get().trackEvent(
                            "deposit_lvl2_return_pop_up_button_click",
                            MapUtils.create(PairUtils.create("Position", "Leave"))
                        )
                        finish()
                    }.setOneButtonClick {
                        AnalyticsTracker2.get().trackEvent(
                            "deposit_lvl2_return_pop_up_button_click",
                            MapUtils.create(PairUtils.create("Position", "Stay"))
                        )
                    }.show(this@DepositStep2Activity)
            }

            R.id.tvNext -> {
                val amount = binding.etAmount.text.toString()
                // The same limit checks as the text watcher, but here they block submission. For
                // example, with limits 50 to 1000, "20" shows the minimum message with "50" and
                // nothing is submitted.
                if (amount.compare(
                        viewModel.selectedMethod?.limitAmountMin.orDefault("-1")
                    ) == -1
                ) {
                    val tips = getString(
                        R.string.the_amount_of_higher_than_x,
                        viewModel.selectedMethod?.limitAmountMin.orDefault("-1")
                    )
                    ToastUtils.show(tips)
                    viewModel.showError(tips)
                } else if (amount.compare(
                        viewModel.selectedMethod?.limitAmountMax.orDefault("-1")
                    ) == 1
                ) {
                    val tips = getString(
                        R.string.the_amount_of_less_than_x,
                        viewModel.selectedMethod?.limitAmountMax.orDefault("-1")
                    )
                    ToastUtils.show(tips)
                    viewModel.showError(tips)
                } else {
                    // Only an amount inside the limits reaches submitDeposit, and the keyboard is
                    // hidden first.
                    hideKeyboard()
                    viewModel.submitDeposit(amount)
                }
            }

            R.id.clCoupon -> {
                // The raw text is sent, not the formatted value. The current coupon ids are
                // included only while coupons are in use.
                val amount = binding.etAmount.text.toString()
                val couponInfo = Bundle().apply {
                    if (useCoupon) {
                        putString("selectCouponId", viewModel.selectedCoupon?.couponId.ifNull())
                        putString("selectUserCouponId", viewModel.selectedCoupon?.userCouponId.ifNull())
                    }
                    putBoolean("isUseCoupon", useCoupon)
                    putSerializable("payMethod", viewModel.selectedMethod)
                    putString("depositAmount", amount)
                }
                // The result comes back through selectCouponLauncher, which updates the selection.
                selectCouponLauncher.launch(
                    Intent().setClass(this, SelectCouponActivity::class.java)
                        .putExtras(couponInfo)
                )
            }

            R.id.tvCouponTitle -> {
                PopupBuilder.Builder(this@DepositStep2Activity)
                    .setPopupColor(ThemeManager.get().resolveColor(this@DepositStep2Activity, R.attr.color_cffffff_c272727))
                    .asCustom(
                        InfoBottomListXPopup(
                            this@DepositStep2Activity,
                            getString(R.string.coupons),
                            listOf<HintLocalData>(HintLocalData(getString(R.string.some_coupons_may_check_before_applying)))
                        )
                    )
                    .show()
            }
        }
    }

    fun openCouponWebPage() {
        // Returns silently when no coupon is selected. Called from the promotion dialog's
        // subtitle.
        val coupon = viewModel.selectedCoupon ?: return
        val couponInfo = Bundle().apply {
            putString("mt4AccountId", accountId)
            putString("currency", currency)
            putString("userCouponId", viewModel.selectedCoupon?.userCouponId.ifNull())
            // tradeType is sent as 3 along with the coupon's infoUrl.
            putInt("tradeType", 3)
            putString("title", getString(R.string.deposit_coupon))
            putString("url", coupon.infoUrl)
        }
        startActivity(Intent(this, HtmlActivity::class.java).putExtras(couponInfo))
    }

    fun openRulesAndRisk() {
        openActivity(
            DepositRulesAndRiskActivity::class.java, MapUtils.create(
                PairUtils.create("method", viewModel.selectedMethod)
            )
        )
    }

    private fun updateActiveBanner(activeInfo: LossActiveData?) {
        // Only a resultCode of "00000000" changes the banner. It is shown only when the response
        // carries a non-empty activeId.
        if ("00000000" == activeInfo?.resultCode) {
            val obj = activeInfo.data?.obj
            val obtainData = (obj?.activeId?.isNotEmpty() == true)
            binding.tvActiveTip.isVisible = obtainData
            if (obtainData) {
                binding.tvActiveTip.text = obj?.position3Txt.ifNull()
            }
        }
    }

    private fun updateExchangeRate(bean: ExchangeRateBean?) {
        // Other result codes keep the previous rate. A new rate is redrawn right away so the
        // converted amount uses it.
        if ("00000000" == bean?.resultCode) {
            exchangeRate = bean.data?.obj
            binding.sectionExchange.isVisible = (exchangeRate?.showExchangeRate == true)
            logDebug("\u83b7\u53d6\u8f6c\u6c47\u6c47\u7387: syncAmount()")
            refreshAmountViews()
        }
    }

    private fun handleProclientStatus(status: QueryUserIsProclientData?) {
        // Only an explicit false acts, so a null status leaves coupons enabled. The coupon views
        // are hidden, the selection is cleared, the method's coupons and derived lists are
        // emptied, and couponAllowed stays off.
        if (status?.data?.obj?.proclient == false) {
            binding.clCoupon.isGone = true
            binding.sectionCoupon.isGone = true
            binding.ctlBottomConfirm.isGone = true
            binding.tvCoupon.isGone = true
            viewModel.selectedCoupon = null
            autoSelect = false
            viewModel.selectedMethod?.typeCoupons?.clear()
            sortedCoupons.clear()
            depositLimits.clear()
            couponAllowed = false
            refreshAmountViews()
        }
    }

    private fun showPromotionDialog(type: Boolean?) {
        // The Boolean argument is not used. The subtitle opens the selected coupon's page, and the
        // button sets promotion type 1.
        GenericDialog.Builder()
            .setSubTitle(Html.fromHtml("<u>" + getString(R.string.click_to_view_cs) + "<u/>"))
            .setDetailString(getString(R.string.please_carefully_read_promotion))
            .setOneButton(true)
            .setSubTitleClick {
                openCouponWebPage()
            }.setOneButtonClick {
                viewModel.setPromotionType(1)
            }
            .show(this)
    }

    private val selectCouponLauncher: ActivityLauncher =
        registerForActivityResult(StartActivityForResultContract()) {
            when (it.resultCode) {
                // The user confirmed or declined coupon use. When coupons stay in use with no
                // selection, one is picked for the current amount; with a selection, its cashback
                // is recomputed before redrawing.
                100 -> {
                    useCoupon = it.data?.extras?.getBoolean("isUseCoupon", true) ?: true
                    if (useCoupon) {
                        if (viewModel.selectedCoupon == null) applyAmountCoupon(binding.etAmount.text.toString())
                        else {
                            updateCouponAmount()
                            refreshAmountViews()
                        }
                    } else {
                        // Declining clears the selection and marks it as the user's choice, so the
                        // tip branch treats it that way.
                        autoSelect = true
                        viewModel.selectedCoupon = null
                        refreshAmountViews()
                    }
                }

                254 -> {
                    // Replaces the method's coupons with the returned list and takes the returned
                    // coupon as the user's selection. The local coupon lists are not rebuilt in
                    // this branch.
                    val datalist = it.data?.extras?.getSerializable("datalist") as? ArrayList<DepositCouponDetail>
                    datalist?.let { updateCouponList(it) }
                    useCoupon = true
                    viewModel.selectedCoupon = (it.data?.extras?.getSerializable("currentCoupon") as DepositCouponDetail?)
                    autoSelect = (viewModel.selectedCoupon != null)
                    updateCouponAmount()
                    refreshAmountViews()
                }

                255 -> {
                    // Like the branch above, but the lists are rebuilt and the amount-based choice
                    // runs again. applyAmountCoupon then replaces the returned coupon with the
                    // automatic pick and clears autoSelect.
                    val datalist = it.data?.extras?.getSerializable("datalist") as? ArrayList<DepositCouponDetail>
                    datalist?.let { updateCouponList(it) }
                    useCoupon = true
                    viewModel.selectedCoupon = (it.data?.extras?.getSerializable("currentCoupon") as DepositCouponDetail?)
                    autoSelect = (viewModel.selectedCoupon != null)
                    refreshCouponList()
                    updateCouponAmount()
                    sortCouponsByAmount(binding.etAmount.text.toString())
                    applyAmountCoupon(binding.etAmount.text.toString())
                }

                253 -> {
                    // This result code closes the deposit page too.
                    finish()
                }
            }
        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        // Only this tag is handled. A payload that is not a list empties the method's coupons. The
        // lists are rebuilt, but the current selection stays until the amount changes.
        if ("update_deposit_coupon_list" == event.tag) {
            val datalist = event.data as? List<DepositCouponDetail>
            viewModel.selectedMethod?.typeCoupons?.clear()
            viewModel.selectedMethod?.typeCoupons?.addAll(datalist ?: emptyList())
            refreshCouponList()
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.get().trackEvent("deposit_lvl2_page_view")
    }

    /**
     * Rebuilds the coupon list for the entered amount: cashback coupons get their amount
     * computed from the input, then the list is sorted by amount (desc), minimum deposit (asc)
     * and expiry time.
     */
    private fun sortCouponsByAmount(inputAmount: String) {

        sortedCoupons.clear()

        // An empty source leaves sortedCoupons empty, so findEligibleCoupon returns null.
        if (availableCoupons.isNotEmpty()) {
            if (hasCashback) {
                availableCoupons.forEach { coupon ->
                    val tempCoupon = if ("10" == coupon.couponType) {
                        // Cashback coupons are cloned so availableCoupons keeps its original
                        // amounts. The amount is the smaller of maxAmount and max(input, minimum)
                        // × discount / 100, rounded to 2 places. For example, input 300, minimum
                        // 100, discount 5 and max 20 give 15.0; input 50 uses 100 and gives 5.0.
                        coupon.clone().also {
                            val maxInput =
                                if (inputAmount.toDoubleCatching() < it.limitMinDeposit.toDoubleCatching()) it.limitMinDeposit else inputAmount
                            it.amount = it.maxAmount.toDoubleCatching().coerceAtMost(
                                maxInput.multiply(it.discount).divide("100", 2).toDoubleCatching()
                            ).toString()
                        }
                    } else {
                        coupon
                    }
                    sortedCoupons.add(tempCoupon)
                }
            } else {
                sortedCoupons.addAll(availableCoupons)
            }

            // Highest amount first, then the lower minimum deposit, then the earlier expiry. For
            // example, amounts 20 and 15 put 20 first; two coupons worth 20 with minima 100 and
            // 400 put 100 first.
            sortedCoupons.sortWith(Comparator { d1, d2 ->
                val time = d1.expireTime.toLongCatching() - d2.expireTime.toLongCatching()
                val disc1 = d1.amount.toDoubleCatching() - d2.amount.toDoubleCatching()
                val disc2 = d1.limitMinDeposit.toDoubleCatching() - d2.limitMinDeposit.toDoubleCatching()
                when {
                    disc1 > 0 -> -1
                    disc1 < 0 -> 1
                    disc2 > 0 -> 1
                    disc2 < 0 -> -1
                    time > 0 -> 1
                    time == 0L -> 0
                    else -> -1
                }
            })
        }
        logDebug("sortedByAmountCouponList------ inputAmount: $inputAmount")
        sortedCoupons.forEachIndexed { _, coupon ->
            logDebug(coupon.toString())
        }
    }

    /**
     * Rebuilds the coupons usable with the selected payment method, the list used for the
     * next-tier tip and the distinct minimum deposit limits.
     */
    private fun refreshCouponList() {
        availableCoupons.clear()
        // Keeps couponType "1", "6" and "10". The coupon must come from "crm" or list "all" or
        // this method's code ("-1" when there is no code), and coupons with useStatus "2" are
        // dropped.
        val availableTypeCoupons = viewModel.selectedMethod?.typeCoupons?.filter {
            (("1" == it.couponType || "6" == it.couponType || "10" == it.couponType)
                    && (it.couponSource == "crm" || (it.limitPayTypes.contains("all") || it.limitPayTypes.contains(viewModel.selectedMethod?.code ?: "-1")))
                    && it.useStatus != "2")
        }
        availableCoupons.addAll(availableTypeCoupons ?: emptyList())
        // coupons matching this payment method whose useStatus is "2"
        availableCouponCount = viewModel.selectedMethod?.typeCoupons?.count {
            (("1" == it.couponType || "6" == it.couponType || "10" == it.couponType)
                    && (it.couponSource == "crm" || (it.limitPayTypes.contains("all") || it.limitPayTypes.contains(viewModel.selectedMethod?.code ?: "-1")))
                    && it.useStatus == "2")
        } ?: 0
        // Decides whether clones with derived amounts are needed here and in sortCouponsByAmount.
        hasCashback = availableCoupons.any { "10" == it.couponType }
        depositLimits.clear()
        couponsForTip.clear()
        sortedCoupons.clear()

        if (availableCoupons.isNotEmpty()) {
            if (hasCashback) {
                // decimal places used for the account currency
                val scale = when (currency) {
                    "BTC", "ETH" -> 8
                    "JPY", "USC" -> 0
                    else -> 2
                }
                availableCoupons.forEach { coupon ->
                    val tempCoupon = if ("10" == coupon.couponType) {
                        // Each cashback clone is set to its top tier. The minimum becomes the
                        // deposit that earns maxAmount, and the amount becomes maxAmount. For
                        // example, max 20 and discount 5 at scale 2 give a minimum of 400.00.
                        coupon.clone().also {
                            // deposit needed to reach the maximum cashback
                            it.limitMinDeposit = it.maxAmount.multiply("100").divide(it.discount, scale).formatDecimal(scale, false)
                            it.amount = it.maxAmount
                        }
                    } else {
                        coupon
                    }
                    couponsForTip.add(tempCoupon)
                }
            } else {
                couponsForTip.addAll(availableCoupons)
            }

            // Ascending by amount, the reverse of sortedCoupons, so findBestCoupon meets the
            // smallest step up first.
            couponsForTip.sortWith(Comparator { d1, d2 ->
                val time = d1.expireTime.toLongCatching() - d2.expireTime.toLongCatching()
                val disc1 = d1.amount.toDoubleCatching() - d2.amount.toDoubleCatching()
                val disc2 = d1.limitMinDeposit.toDoubleCatching() - d2.limitMinDeposit.toDoubleCatching()
                when {
                    disc1 > 0 -> 1
                    disc1 < 0 -> -1
                    disc2 > 0 -> 1
                    disc2 < 0 -> -1
                    time > 0 -> 1
                    time == 0L -> 0
                    else -> -1
                }
            })

            // Sorting by minimum and then grouping keeps the keys in ascending order, since
            // groupBy preserves first-seen order. A missing minimum becomes "-1". For example,
            // minima 100, 100 and 400 give [100.0, 400.0].
            val couponMap = availableCoupons
                .sortedWith(Comparator { d1, d2 ->
                    val disc2 = d1.limitMinDeposit.orDefault("-1").toDoubleCatching() -
                            d2.limitMinDeposit.orDefault("-1").toDoubleCatching()
                    if (disc2 > 0) 1 else -1
                })
                .groupBy { it.limitMinDeposit.orDefault("-1") }
            for ((limit, _) in couponMap) {
                // The original coupons are used here, not the top-tier clones, so cashback coupons
                // add their own stored minimum.
                depositLimits.add(limit.toDoubleCatching())
            }
            logDebug("depositLimitList: $depositLimits")
            logDebug("availableCouponList------ ")
            availableCoupons.forEachIndexed { _, coupon ->
                logDebug(coupon.toString())
            }
            logDebug("couponListForTip------")
            couponsForTip.forEachIndexed { _, coupon ->
                logDebug(coupon.toString())
            }
        }
    }

    private fun applyAmountCoupon(inputAmount: String) {
        // Marks the choice as automatic before replacing the selection, which becomes null when
        // nothing is eligible.
        autoSelect = false
        viewModel.selectedCoupon = findEligibleCoupon(inputAmount)
        refreshAmountViews()
    }

    private fun showCouponTip() {
        // A coupon that beats the current one gets the next-tier text. Otherwise the tip falls
        // back to the count of useStatus "2" coupons, or is hidden when there are none.
        val couponObj = findBestCoupon()
        if (couponObj != null) {
            logDebug("[\u4f18\u60e0\u5238\u63d0\u793a] \u6709\u9009\u4e2d\u4f18\u60e0\u5238\u60c5\u51b5\uff1a")
            showNextTierTip(couponObj)
            binding.tvCouponTip.isVisible = true
        } else {
            logDebug("[\u4f18\u60e0\u5238\u63d0\u793a] \u5df2\u7ecf\u662f\u6700\u5927\u4f18\u60e0\u529b\u5ea6\u7684\u5238\u4e86\uff0c\u65e0\u9700\u518d\u63d0\u793a")
            val tempCount = availableCouponCount
            if (tempCount > 0) {
                binding.tvCouponTip.text = if (1 == tempCount) {
                    getString(R.string._1_coupon_is_visit_deposit_order)
                } else {
                    getString(R.string.x_coupon_are_visit_deposit_order, tempCount.toString())
                }
                binding.tvCouponTip.isVisible = true
            } else {
                binding.tvCouponTip.isGone = true
            }
        }
    }

    /**
     * @return the first coupon of the amount-sorted list whose minimum deposit the input reaches
     */
    private fun findEligibleCoupon(inputAmount: String): DepositCouponDetail? {
        // Requires coupons to be allowed and in use, a non-empty list, and an input at least
        // minDeposit. Because the list is in descending amount order, the first coupon whose
        // minimum the input reaches is the most valuable one. For example, with [20@400, 15@100,
        // 5@0] and input 300, it returns 15@100.
        if (couponAllowed && useCoupon && sortedCoupons.isNotEmpty() && inputAmount.toDoubleCatching() >= minDeposit) {
            return sortedCoupons.firstOrNull {
                (inputAmount.toDoubleCatching() - it.limitMinDeposit.toDoubleCatching()) >= 0
            }
        }
        return null
    }

    private fun findBestCoupon(): DepositCouponDetail? {
        // With no selection, the current amount counts as "0" and the current minimum as "-1". The
        // first coupon with a positive amount then qualifies.
        val currentAmount = viewModel.selectedCoupon?.amount.orDefault("0")
        val currentDeposit = viewModel.selectedCoupon?.limitMinDeposit.orDefault("-1")
        // Both the amount and the minimum must be strictly higher. For example, with 15@100
        // selected and the list [5@0, 15@100, 20@400], it returns 20@400.
        couponsForTip.forEach { coupon ->
            if (coupon.amount.toDoubleCatching() > currentAmount.toDoubleCatching()
                && coupon.limitMinDeposit.toDoubleCatching() > currentDeposit.toDoubleCatching()
            ) {
                return coupon
            }
        }
        return null
    }

    private fun showNextTierTip(couponObj: DepositCouponDetail) {
        // Input below the method's minimum counts as a first entry, where reaching the method
        // minimum is the real step.
        val isFirstInputAmount = (binding.etAmount.text.toString().toDoubleCatching() < minDeposit)
        logDebug("[\u4f18\u60e0\u5238\u63d0\u793a] \u63a8\u8350\u4e0b\u4e00\u6863: $couponObj")
        // For example, with minDeposit 50, input 10 and coupon minimum 0, the remaining amount is
        // 40. With input 300 and coupon minimum 400 it is 100. The result is never below zero once
        // the input reaches the method minimum.
        val nextTierRemainAmount = if (isFirstInputAmount && (couponObj.limitMinDeposit.orDefault("-1")
                .toDoubleCatching() <= minDeposit)
        ) {
            minDeposit - binding.etAmount.text.toString().toDoubleCatching()
        } else {
            (couponObj.limitMinDeposit.orDefault("-1")
                .toDoubleCatching() - binding.etAmount.text.toString().toDoubleCatching()).coerceAtLeast(0.0)
        }
        // Type "1" uses the rebate wording, and every other type uses the cashback wording.
        binding.tvCouponTip.text = if ("1" == couponObj.couponType) {
            getString(
                R.string.top_up_to_get_x_rebate_x_view_all_coupons_here,
                currency + " " + couponObj.amount.formatAmount(currency),
                currency + " " + nextTierRemainAmount.formatAmount(currency)
            )
        } else {
            getString(
                R.string.top_up_to_get_x_cashback_x_view_all_coupons_here,
                currency + " " + couponObj.amount.formatAmount(currency),
                currency + " " + nextTierRemainAmount.formatAmount(currency)
            )
        }
    }

    private fun refreshAmountViews() {
        // The formatted amount feeds every line below, including the coupon views and the
        // subtraction.
        val inputAmount = binding.etAmount.text.toString().formatAmount(currency)
        binding.tvPay.text = inputAmount + " " + currency
        refreshCouponViews(inputAmount)

        // Only a rebate (type "1") reduces the final amount. Types "6" and "10" show a bonus with
        // "+" and deduct "0".
        val couponAmount = if (useCoupon && viewModel.selectedCoupon != null) {
            when (viewModel.selectedCoupon?.couponType) {
                "1" -> {
                    binding.tvCoupon.text = "-" + viewModel.selectedCoupon?.amount.ifNull().formatAmount(currency) + " " + currency
                    viewModel.selectedCoupon?.amount.orDefault("0")
                }

                "6" -> {
                    binding.tvCoupon.text = "+" + viewModel.selectedCoupon?.amount.ifNull().formatAmount(currency) + " " + currency
                    "0"
                }

                "10" -> {
                    // Cashback is the smaller of input × discount / 100 and the coupon amount. For
                    // example, input 300, discount 5 and amount 20 give 15.
                    val cashbackAmount =
                        inputAmount.toFloatCatching().multiply(viewModel.selectedCoupon?.discount.ifNull().toFloatCatching().divide(100f, 6))
                    val cashback = cashbackAmount.coerceAtMost(viewModel.selectedCoupon?.amount.ifNull().toFloatCatching())
                    binding.tvCoupon.text = "+" + cashback.toString().formatAmount(currency) + " " + currency
                    "0"
                }

                else -> "0"
            }
        } else {
            binding.tvCoupon.text = "".formatAmount(currency) + " " + currency
            "0"
        }

        // For example, input 100 with a 20 rebate shows 80. A negative result shows the input
        // unchanged.
        val subtractAmount = inputAmount.subtract(couponAmount)
        val finalAmount = subtractAmount.formatAmount(currency)
            .stripCurrency(currency)
        var result = if (finalAmount.startsWith("-")) inputAmount.formatAmount(currency)
            .stripCurrency(currency) else finalAmount
        binding.tvFinal.text = "$result $currency"

        // The conversion uses the difference before the negative-result fallback, multiplied by
        // the rate and formatted in the target currency.
        if (exchangeRate?.showExchangeRate == true) {
            binding.tvExchange.text = getString(
                R.string.exchanges_rates_x_x,
                exchangeRate?.currencyFrom, exchangeRate?.currencyTo
            )
            val rate = exchangeRate?.rate
            val displayCurrency = exchangeRate?.currencyTo.ifNull()
            binding.tvExchangeRate.text = rate.toString()
            val exchangedAmount = subtractAmount.multiply(rate)
            val displayAmount = exchangedAmount.formatAmount(displayCurrency)
                .stripCurrency(displayCurrency)
            binding.tvTraderGets.text = "$displayAmount $displayCurrency"
        }
    }

    /**
     * @param amount the formatted input amount
     */
    private fun refreshCouponViews(amount: String) {
        // Does nothing once coupons are disallowed, so the hidden views keep their last text.
        if (couponAllowed) {
            binding.tvCouponType.apply {
                setTextColor(ThemeManager.get().resolveColor(this@DepositStep2Activity, R.attr.color_c1d1d1d_cccffffff))
                // The label shows the selected coupon's value, the number of coupons reachable
                // now, or "not selected" when coupons were declined.
                if (useCoupon) {
                    if (viewModel.selectedCoupon != null) {
                        if ("1" == viewModel.selectedCoupon?.couponType) {
                            text = getString(R.string.rebate) + " " +
                                    viewModel.selectedCoupon?.amount.ifNull().formatAmount(currency) + " " + currency
                        } else if ("10" == viewModel.selectedCoupon?.couponType) {
                            // Same cashback cap as in refreshAmountViews, computed from the
                            // formatted amount passed in.
                            val cashbackAmount =
                                amount.toFloatCatching().multiply(viewModel.selectedCoupon?.discount.ifNull().toFloatCatching().divide(100f, 6))
                            val cashback = cashbackAmount.coerceAtMost(viewModel.selectedCoupon?.amount.ifNull().toFloatCatching())
                            text = getString(R.string.cashback) + " " +
                                    cashback.toString().formatAmount(currency) + " " + currency
                        } else {
                            text = getString(R.string.cashback) + " " +
                                    viewModel.selectedCoupon?.amount.ifNull().formatAmount(currency) + " " + currency
                        }
                        setTextColor(ContextCompat.getColor(this@DepositStep2Activity, R.color.c13b16f))
                        binding.tvCouponTag.visibility = View.VISIBLE
                    } else {
                        // With no selection, the count of sortedCoupons sets the label. With none,
                        // the "not available for this method" text appears only when useStatus "2"
                        // coupons exist.
                        val tempCount = sortedCoupons.count()
                        text = when (tempCount) {
                            0 -> {
                                binding.tvCouponTag.visibility = View.GONE
                                if (availableCouponCount > 0) getString(R.string.no_coupons_available_for_this_payment_method) else ""
                            }

                            1 -> {
                                binding.tvCouponTag.visibility = View.VISIBLE
                                getString(R.string._1_coupon_available)
                            }

                            else -> {
                                binding.tvCouponTag.visibility = View.VISIBLE
                                getString(R.string.x_coupons_available, tempCount.toString())
                            }
                        }
                    }
                } else {
                    text = getString(R.string.not_selected)
                    binding.tvCouponTag.visibility = View.GONE
                }
            }

            binding.tvCouponTip.apply {
                val isFirstInputAmount = (amount.toDoubleCatching() < minDeposit)
                if (useCoupon) {
                    if (viewModel.selectedCoupon != null) {
                        // The user chose the coupon, so it is compared with what automatic
                        // selection would pick. The same id gives the general tip. A different one
                        // gives the next-tier tip below the minimum, otherwise the general tip or
                        // an upgrade hint depending on isSameCoupon. If nothing is eligible, the
                        // tip is hidden.
                        if (this@DepositStep2Activity.autoSelect) {
                            val autoCoupon = findEligibleCoupon(amount)
                            if (autoCoupon != null) {
                                if (autoCoupon.userCouponId == viewModel.selectedCoupon?.userCouponId.ifNull()) {
                                    logDebug("[\u4f18\u60e0\u5238\u63d0\u793a] \u7528\u6237\u624b\u52a8\u9009\u5238 -- \u4e0e\u6211\u4eec\u63a8\u8350\u7ed9\u4ed6\u7684\u4e00\u6837")
                                    showCouponTip()
                                } else {
                                    if (isFirstInputAmount) {
                                        showNextTierTip(autoCoupon)
                                    } else {
                                        logDebug("[\u4f18\u60e0\u5238\u63d0\u793a] \u7528\u6237\u624b\u52a8\u9009\u5238 -- \u4e0d\u662f\u8be5\u6863\u6700\u5927\u4f18\u60e0\u7684\u5238")
                                        if (isSameCoupon(autoCoupon, viewModel.selectedCoupon)) {
                                            showCouponTip()
                                        } else {
                                            text = getString(R.string.youve_selected_a_upgrade_view_all_coupons_here)
                                            visibility = View.VISIBLE
                                        }
                                    }
                                }
                            } else {
                                visibility = View.GONE
                            }
                        } else {
                            // An automatically chosen coupon always gets the general tip.
                            showCouponTip()
                        }
                    } else {
                        // With no selection, available coupons lead to the next-tier tip.
                        // Otherwise the tip shows the useStatus "2" count or is hidden.
                        if (availableCoupons.isNotEmpty()) {
                            logDebug("[\u4f18\u60e0\u5238\u63d0\u793a] \u65e0\u9009\u4e2d\u4f18\u60e0\u5238\u60c5\u51b5 -- \u63a8\u8350\u4e0b\u4e00\u6863\uff1a")
                            showCouponTip()
                        } else {
                            val tempCount = availableCouponCount
                            if (tempCount > 0) {
                                text = if (1 == tempCount) {
                                    getString(R.string._1_coupon_is_visit_deposit_order)
                                } else {
                                    getString(R.string.x_coupon_are_visit_deposit_order, tempCount.toString())
                                }
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    private fun isSameCoupon(coupon1: DepositCouponDetail?, coupon2: DepositCouponDetail?): Boolean {
        // Returns true when either side is null. Otherwise amounts are compared as text and
        // minimum deposits as numbers.
        if (coupon1 == null || coupon2 == null) {
            return true
        }
        return coupon1.amount.ifNull() == coupon2.amount.ifNull()
                && coupon1.limitMinDeposit.orDefault("-1").toDoubleCatching() == coupon2.limitMinDeposit.orDefault("-1").toDoubleCatching()
    }

    private fun setDefaultAmount() {
        // With no coupon limits, the method minimum is used. If any limit is at or below it, the
        // minimum still wins; otherwise the lowest limit is used. For example, minDeposit 50 with
        // limits [100, 400] gives 100, and with [0, 100] gives 50.
        if (availableCoupons.isEmpty() || depositLimits.isEmpty()) {
            binding.etAmount.setText(minDeposit.formatAmount(currency))
        } else {
            if (depositLimits.find { it <= minDeposit } != null) {
                binding.etAmount.setText(minDeposit.formatAmount(currency))
            } else {
                binding.etAmount.setText(depositLimits.getOrNull(0)?.formatAmount(currency))
            }
        }
    }

    private fun updateCouponList(datalist: ArrayList<DepositCouponDetail>) {
        // Replaces the method's coupons in place and posts "refresh_deposit_list". The local lists
        // are rebuilt only by callers that run refreshCouponList.
        viewModel.selectedMethod?.typeCoupons?.clear()
        viewModel.selectedMethod?.typeCoupons?.addAll(datalist)
        EventBus.getDefault().post("refresh_deposit_list")
    }

    /**
     * Recomputes the amount of a selected cashback coupon from the entered amount.
     */
    private fun updateCouponAmount() {
        viewModel.selectedCoupon?.let {
            if ("10" == it.couponType) {
                val inputAmount = binding.etAmount.text.toString()
                // Same formula as sortCouponsByAmount, but applied to the selected coupon in
                // place. For example, input 50, minimum 100, discount 5 and max 20 give "5.0".
                val cashbackInput =
                    if (inputAmount.toDoubleCatching() < it.limitMinDeposit.toDoubleCatching()) it.limitMinDeposit else inputAmount
                val cashbackAmount = cashbackInput.multiply(it.discount).divide("100", 2)
                val couponAmount = it.maxAmount.toDoubleCatching().coerceAtMost(
                    cashbackAmount.toDoubleCatching()
                ).toString()
                it.amount = couponAmount
            }
        }
    }

    // Debug logging hook; does nothing.
    private fun logDebug(msg: String) {
    }

}
