/*
 * Runs a screen that submits an account-opening request. The user picks a platform, an account
 * type and a currency from bottom-sheet lists, can add notes, must tick the agreement box, and
 * then submits. Each choice is stored as an index in the view model: platFormIndex,
 * accountTypeIndex and accountCurrencyIndex. The adapters and the show/init helpers read those
 * indices back to set labels and highlighted rows. API outcomes come back as DataEvent tags on the
 * view model's eventFlow, and onInitListener turns them into label refreshes or dialogs. A
 * supervise number read once from SpManager chooses between two sets of agreement texts and links.
 */
package cn.com.torrovo.page.user.openAccoGuide.same

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.BottomSelectMt4ConfirmDialog
import cn.com.torrovo.common.view.popup.bean.AccountTypeTipBean
import cn.com.torrovo.common.view.system.LinkSpanTextView.Companion.addLink
import cn.com.torrovo.data.account.Currency
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatFormAccountType
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.BottomAgreeRejectDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.AccountTypeTipAdapter
import unnamed.ActivityOpenSameNameBinding
import unnamed.AnalyticsTracker
import unnamed.BottomListAdapter
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.delayClick
import unnamed.ifNull
import org.greenrobot.eventbus.EventBus
import java.util.Locale
import androidx.core.content.ContextCompat

/**
 * Open and generic over the binding and view-model types, so subclasses can reuse this flow. They
 * can override tipList, initTypeShow and exitAndRefreshAccountManager to change the glossary rows
 * and the exit step.
 */
open class OpenAccoSameNameActivityMain<VB : ActivityOpenSameNameBinding, VM : OpenSameNameViewModel> :
    BaseMvvmActivity<VB, VM>() {

    /**
     * One sheet is shared by every list on the screen. Each caller sets the title and adapter just
     * before show(), so the sheet displays whichever adapter was set last.
     */
    val bottomListDialog: BottomListDialog by lazy {
        BottomListDialog.Builder(this).create()
    }

    /**
     * Read from SpManager only on first access. A stored value that changes later does not affect
     * this activity instance.
     */
    val flagEnabled: Boolean by lazy {
        SpManager.getSuperviseNum() == "1"
    }

    /**
     * Applied to llNotes when etNotes gains focus. normalDrawable restores it once the soft
     * keyboard closes.
     */
    val strokeDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(
            this,
            R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c0affffff_r10
        )
    }

    val normalDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(this, R.drawable.draw_shape_c0a1e1e1e_c0affffff_r10)
    }

    private val mt4ConfirmDialog by lazy {
        BottomSelectMt4ConfirmDialog.ConfirmDialogBuilder(this).create()
    }

    /**
     * Account type numbers for which tvAccountTypeTip is shown, and then only on the mt4 platform
     * (see initAccountTypeShow).
     */
    val recommendedIds: ArrayList<Int> by lazy {
        arrayListOf(20, 19, 22, 23)
    }

    /**
     * The list is attached once, on first access. showType only re-marks the selected row and does
     * not call setList again, unlike the type and currency pickers.
     */
    val platformAdapter: BottomListAdapter<PlatFormAccountDataOld.Obj> by lazy {
        val adapter = BottomListAdapter<PlatFormAccountDataOld.Obj>()
        adapter.setList(viewModel.platFormDataList)
        adapter.selectedValue = adapter.data.getOrNull(viewModel.platFormIndex)?.showItemValue
        // The platform switch is applied before the mt4 check. So mt4 is already selected while
        // its confirmation dialog is open: confirming moves to another platform, and cancelling
        // keeps mt4.
        adapter.setOnItemClickListener { _, _, position ->
            switchPlatform(position)
            bottomListDialog.dismiss()

            val platFormName = viewModel.platFormDataList.getOrNull(position)?.platFormName
            if ("mt4".equals(platFormName, true)) {
                showMt4AndCallPage()
            }

            // Rebuilds the terms text on every pick, so the terms link appears only while "mts"
            // (in any letter case) is the chosen platform.
            setTradingViewShow("mts".equals(platFormName, true))
        }
        adapter
    }

    val accountTypeAdapter: BottomListAdapter<PlatFormAccountType> by lazy {
        val adapter = BottomListAdapter<PlatFormAccountType>()
        adapter.setList(viewModel.accountTypeDataList)
        adapter.selectedValue = adapter.data.getOrNull(viewModel.accountTypeIndex)?.showItemValue
        // A new type selection updates the label first, then asks the view model to rebuild the
        // currency list for that type, and only then refreshes the highlight and the mt4 tip.
        adapter.setOnItemClickListener { _, _, position ->
            viewModel.accountTypeIndex = position
            initTypeName()
            viewModel.initAccountCurrencyData()
            adapter.selectedValue = adapter.data.getOrNull(viewModel.accountTypeIndex)?.showItemValue
            adapter.notifyDataSetChanged()
            initAccountTypeShow()
            bottomListDialog.dismiss()
        }
        adapter
    }

    val currencyAdapter: BottomListAdapter<Currency> by lazy {
        val adapter = BottomListAdapter<Currency>()
        adapter.setList(viewModel.accountCurrencyDataList)
        adapter.selectedValue = adapter.data.getOrNull(viewModel.accountCurrencyIndex)?.showItemValue
        adapter.setOnItemClickListener { _, _, position ->
            bottomListDialog.dismiss()

            // Picking the currency that is already selected only closes the sheet; no label or
            // highlight work is done.
            if (viewModel.accountCurrencyIndex == position) return@setOnItemClickListener

            viewModel.accountCurrencyIndex = position
            adapter.selectedValue = adapter.data.getOrNull(viewModel.accountCurrencyIndex)?.showItemValue

            adapter.notifyDataSetChanged()
            initCurrencyShow()
        }
        adapter
    }

    /**
     * Built from the current platform list on each access, in that list's order. Only mt5, mts and mt4 produce
     * entries, so any other platform adds nothing. An empty result makes the tvMetaTraderDes click
     * do nothing.
     */
    open val tipList: AccountTypeTipAdapter get() = run {
        val tipAdapter = AccountTypeTipAdapter()

        val data = ArrayList<AccountTypeTipBean>()
        // One row is appended for each matching list entry. A platform list holding "mt5" twice
        // therefore shows the PLATFORM 5th row twice, and the rows follow the list's order.
        for (item in viewModel.platFormDataList) {
            if ("mt5" == item.platFormName?.lowercase(Locale.getDefault())) {
                data.add(
                    AccountTypeTipBean(
                        "PLATFORM 5th",
                        getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                        getString(R.string.covers_a_wider_etfs_and_more),
                        getString(R.string.flexible_trading_options_indicators_and_timeframes),
                        R.drawable.shape_ce35728_r100,
                        getString(R.string.recommended)
                    )
                )
            }
            if ("mts" == item.platFormName?.lowercase(Locale.getDefault())) {
                data.add(
                    AccountTypeTipBean(
                        "Copy Trading",
                        getString(R.string.save_time_studying_perfect_of_traders),
                        getString(R.string.earn_up_to_ideal_their_capital),
                        null,
                        R.drawable.shape_c034854_r100,
                        getString(R.string.popular)
                    )
                )
            }
            if ("mt4" == item.platFormName?.lowercase(Locale.getDefault())) {
                data.add(
                    AccountTypeTipBean(
                        "PLATFORM 4th",
                        getString(R.string.fewer_built_in_features),
                        getString(R.string.limited_product_diversity)
                    )
                )
            }
        }

        tipAdapter.setNewInstance(data)
        tipAdapter
    }

    /**
     * Copies the launching intent's extras into view-model flags before the views read them.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // true copy trading, false others
        viewModel.isOnlyCopyTrading =
            "238" == intent.extras?.getString("from", "-1").ifNull("-1")
        // Stays nullable: it is null when there are no extras, and setupSubTitleViews treats that
        // the same as false through == true.
        viewModel.isSelectedCopyTrading = intent.extras?.getBoolean("isSelectedCopyTrading", false)
        // The comparison with true turns a missing bundle into false.
        viewModel.fromWallet = intent.extras?.getBoolean("fromWallet", false) == true
        viewModel.defaultSelectAccountTypeNum = intent.extras?.getString("defaultSelectAccountTypeNum")
    }

    /**
     * The notes hint is replaced only when the flag is off; otherwise the layout's own hint stays.
     */
    override fun initView() {
        if (!flagEnabled) {
            binding.etNotes.hint = getString(R.string.eg_ib_mam_server_location)
        }

        // The activity itself listens for all seven views, and onClick tells them apart by view
        // id.
        binding.tvMetaTraderDes.setOnClickListener(this@OpenAccoSameNameActivityMain)
        binding.tvMetaTraderType.setOnClickListener(this@OpenAccoSameNameActivityMain)
        binding.tvAccountTypeDesc.setOnClickListener(this@OpenAccoSameNameActivityMain)
        binding.tvAccountType.setOnClickListener(this@OpenAccoSameNameActivityMain)
        binding.tvCurrencyType.setOnClickListener(this@OpenAccoSameNameActivityMain)
        binding.llNotes.setOnClickListener(this@OpenAccoSameNameActivityMain)
        binding.tvNext.setOnClickListener(this@OpenAccoSameNameActivityMain)

        setupSubTitleViews()
    }

    /**
     * Flag on: shows the brand notices and the deposits policy, then attaches links. Flag off:
     * fills the acknowledgement texts with the app name and builds the terms line from the
     * copy-trading flag passed in the intent.
     */
    private fun setupSubTitleViews() {
        binding.tvBrandNotice1.visibility = if (flagEnabled) View.VISIBLE else View.GONE
        binding.tvBrandNotice2.visibility = if (flagEnabled) View.VISIBLE else View.GONE
        binding.tvDepositsPolicy.visibility = if (flagEnabled) View.VISIBLE else View.GONE

        if (flagEnabled) {
            setupBrandLinks()
        } else {
            binding.tvAcknowledge.text =
                getString(R.string.i_we_acknowledge_and_fx_x, getString(R.string.app_name))
            setTradingViewShow(viewModel.isSelectedCopyTrading == true)
            binding.tvUnderstandCfds.text = getString(R.string.i_we_understand_cfds)
            binding.tvUnderstandProducts.text = getString(R.string.i_we_understand_products)
            binding.tvDataVerification.text =
                getString(R.string.i_we_hereby_x_data_verification, getString(R.string.app_name))
        }
    }

    /**
     * addLink returns the view, so the links chain on tvAgreeTerms. Each link opens HtmlActivity
     * through startHtml; tvAgreeTerms links pass tradeType -3 and the deposits policy link passes
     * -2.
     */
    fun setupBrandLinks() {
        val color = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
        binding.tvAgreeTerms
            .addLink(getString(com.brand.config.R.string.open_account_brand_financial_services_guide), color) {
                startHtml("", -3)
            }
            .addLink("Product Disclosure Statement", color) {
                startHtml("", -3)
            }
            .addLink("Terms and Conditions", color) {
                startHtml("", -3)
            }
            .addLink("Privacy Policy", color) {
                startHtml("https://www.broker.example/pdf/Privacy_Policy.pdf?v=5", -3)
            }
            .addLink(getString(com.brand.config.R.string.open_account_brand_privacy_policy), color) {
                startHtml("https://www.broker.example/pdf/Privacy_Policy.pdf?v=5", -3)
            }
            .addLink("Target Market Determination", color) {
                startHtml("", -3)
            }
        binding.tvDepositsPolicy.addLink(
            getString(com.brand.config.R.string.open_account_brand_deposits_and_withdrawals_policy),
            color
        ) {
            startHtml("https://www.broker.example/trading/deposits-withdrawals/", -2)
        }
    }

    /**
     * Does nothing when the flag is on, because setupBrandLinks owns tvAgreeTerms then. Otherwise
     * it resets the text first, which drops a link added by an earlier mts selection, and then
     * adds the terms link only for mts.
     */
    fun setTradingViewShow(mtsSelected: Boolean) {
        if (!flagEnabled) {
            val termsAndConditionsStr = getString(R.string.account_terms_and_conditions)
            binding.tvAgreeTerms.text = getString(R.string.i_we_agree_future, termsAndConditionsStr)
            if (mtsSelected) {
                val color = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
                binding.tvAgreeTerms.addLink(termsAndConditionsStr, color) {
                    NewHtmlActivity.startPage(
                        this@OpenAccoSameNameActivityMain,
                        UrlConfig.getTermsUrl(),
                        termsAndConditionsStr
                    )
                }
            }
        }
    }

    /**
     * The title, wallet row and notice follow viewModel.withWallet. The event handler calls this
     * when the view model posts the show-wallet tag.
     */
    fun initWalletShow() {
        binding.tvWalletTitle.visibility = if (viewModel.withWallet) View.VISIBLE else View.GONE
        binding.llWallet.visibility = if (viewModel.withWallet) View.VISIBLE else View.GONE
        binding.tvWalletNotice.visibility = if (viewModel.withWallet) View.VISIBLE else View.GONE
        // The wallet agreement text and its two links are set only when the flag is off and a
        // wallet is offered.
        if (!flagEnabled && viewModel.withWallet) {
            binding.tvWalletAgreement.visibility = View.VISIBLE
            binding.tvWalletAgreement.text = getString(
                R.string.i_we_acknowledge_that_understood_crypto_wallet,
                getString(R.string.privacy_statement),
                getString(R.string.customer_agreement)
            )

            binding.tvWalletAgreement
                .addLink(getString(R.string.privacy_statement)) {
                    startHtml("", -2)
                }
                .addLink(getString(R.string.customer_agreement)) {
                    startHtml("", -2)
                }
        }
    }

    /**
     * Together with setNormalBackground, swaps llNotes between the two lazily loaded drawables,
     * driven by notes focus and keyboard state.
     */
    fun setFocusedBackground(vIndicator: LinearLayout) {
        vIndicator.background = strokeDrawable
    }

    fun setNormalBackground(vIndicator: LinearLayout) {
        vIndicator.background = normalDrawable
    }

    /**
     * The confirm dialog is created once, but its listeners are set again on each call, so only
     * the latest pair is active.
     */
    private fun showMt4AndCallPage() {
        initAccountTypeShow()
        mt4ConfirmDialog.setContent(getString(R.string.are_you_sure_select_platform_4th))
        mt4ConfirmDialog.setOnConfirmListener {
            // switch to the first MT5 platform, or the first platform if there is none
            var mt5Index = 0
            // Example: for platforms [mt4, mts, mt5] the loop stops at index 2. For [mt4, mts] no
            // entry matches, so mt5Index stays 0.
            for ((index, item) in viewModel.platFormDataList.withIndex()) {
                if ("mt5".equals(item.platFormName, true)) {
                    mt5Index = index
                    break
                }
            }
            switchPlatform(mt5Index)
            mt4ConfirmDialog.dismiss()
        }
        mt4ConfirmDialog.setOnCancelListener {
            mt4ConfirmDialog.dismiss()
        }
        mt4ConfirmDialog.show()
    }

    /**
     * Order matters here. The new platform index is set first, and the type and currency indices
     * are reset to 0. updatePlatformText then shows the name and asks the view model to
     * initAccountTypeData. Only after that are the highlight and the mt4 tip refreshed from the
     * new type list.
     */
    private fun switchPlatform(position: Int) {
        viewModel.platFormIndex = position
        viewModel.accountTypeIndex = 0
        viewModel.accountCurrencyIndex = 0
        updatePlatformText()
        platformAdapter.selectedValue = platformAdapter.data.getOrNull(position)?.showItemValue
        platformAdapter.notifyDataSetChanged()
        initAccountTypeShow()
    }

    /**
     * Starts loading the platform, type and currency data and requests account-opening validation.
     * Their results reach the screen as eventFlow tags such as update_platform, update_account and
     * update_currency.
     */
    override fun initData2() {
        super.initData2()

        viewModel.getPlatFormAccountTypeCurrencyApi()

        viewModel.accountOpenAccountValidateApi()
    }

    /**
     * Re-marks the current platform before showing, because the index may have changed through
     * switchPlatform since the adapter was built.
     */
    fun showType() {
        platformAdapter.selectedValue =
            platformAdapter.data.getOrNull(viewModel.platFormIndex)?.showItemValue
        bottomListDialog.setTitle(getString(R.string.platform))
        bottomListDialog.setAdapter(platformAdapter)
        bottomListDialog.show()
    }

    /**
     * The list is set again because the type list depends on the chosen platform.
     */
    fun showTipName() {
        accountTypeAdapter.setList(viewModel.accountTypeDataList)
        accountTypeAdapter.selectedValue =
            accountTypeAdapter.data.getOrNull(viewModel.accountTypeIndex)?.showItemValue
        bottomListDialog.setTitle(getString(R.string.account_type))
        bottomListDialog.setAdapter(accountTypeAdapter)
        bottomListDialog.show()
    }

    fun showCurrencyType() {
        currencyAdapter.setList(viewModel.accountCurrencyDataList)
        currencyAdapter.selectedValue =
            currencyAdapter.data.getOrNull(viewModel.accountCurrencyIndex)?.showItemValue
        bottomListDialog.setTitle(getString(R.string.currency))
        bottomListDialog.setAdapter(currencyAdapter)
        bottomListDialog.show()
    }

    /**
     * Builds a fresh glossary adapter on each call from the stored supervise number and the
     * current platform. The standard STP row is always first.
     */
    open fun initTypeShow(): AccountTypeTipAdapter {
        val item = viewModel.platFormDataList.getOrNull(viewModel.platFormIndex)
        val adapter = AccountTypeTipAdapter()
        val accountTypeStr = SpManager.getSuperviseNum("")
        val isMt4 = "mt4" == item?.platFormName?.lowercase(Locale.getDefault())

        val standardStpAccount = AccountTypeTipBean(
            getString(R.string.standard_stp_account),
            getString(R.string.spreads_from),
            getString(R.string.trade_with_commissions),
            getString(R.string.up_to_leverage)
        )

        // Example: a supervise number of "1" gives a raw classic row with a 2.5 commission and no
        // swap-free row, for two rows in all. "13" gives a raw ECN row with 1. Any other value
        // gives 6 per opening trade on mt4 and 3 elsewhere, plus a swap-free row.
        val rawEcnAccountBean = AccountTypeTipBean(
            if (accountTypeStr == "1") getString(R.string.raw_classic_account)
            else getString(R.string.raw_ecn_account),
            getString(R.string.spreads_from2),
            when {
                // The supervise checks come before isMt4, so mt4 with "13" still shows a
                // commission of 1.
                accountTypeStr == "1" -> getString(R.string.trade_with_x_commissions_side, "2.5")
                accountTypeStr == "13" -> getString(R.string.trade_with_x_commissions_side, "1")
                isMt4 -> getString(R.string.trade_with_x_per_opening_trade, "6")
                else -> getString(R.string.trade_with_x_commissions_side, "3")
            },
            getString(R.string.up_to_leverage)
        )

        val typeList = mutableListOf(standardStpAccount, rawEcnAccountBean)

        if (accountTypeStr != "1") {
            val swapFreeAccount = AccountTypeTipBean(
                getString(R.string.swap_free_account),
                getString(R.string.islamic_stp_islamic_available),
                getString(R.string.up_to_leverage)
            )
            typeList.add(swapFreeAccount)
        }

        adapter.setList(typeList)
        return adapter
    }

    /**
     * flowWithLifecycle runs the collection only while the activity is at least RESUMED. Each tag
     * maps to one refresh or dialog.
     */
    override fun onInitListener() {
        super.onInitListener()

        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { event ->
                    if (event !is DataEvent) return@collectLatest

                    when (event.tag) {
                        "event_tag_open_same_name_show_wallet" -> {
                            initWalletShow()
                        }

                        "event_tag_open_same_name_update_account" -> {
                            initTypeName()
                        }

                        "event_tag_open_same_name_error" -> {
                            // Restores tvNext as clickable and focusable after the view model
                            // reports an error.
                            binding.tvNext.isClickable = true
                            binding.tvNext.isFocusable = true
                        }

                        "event_tag_open_same_name_ndb_promo_status" -> {
                            // A payload of 1 opens the NDB dialog. Any other Int, or a non-Int
                            // payload cast to null, goes straight to sameNameAccountQueryApi.
                            val isNdbPromotion = event.data as? Int
                            if (isNdbPromotion == 1) { // Show NDB Promotion
                                showNdbDialog()
                            } else {
                                viewModel.sameNameAccountQueryApi()
                            }
                        }

                        "event_tag_open_same_name_success" -> {
                            show()
                        }

                        "event_tag_open_same_name_update_currency" -> {
                            initCurrencyShow()
                        }

                        "event_tag_open_same_name_query_repeat_confirm" -> {
                            // A non-String payload becomes null; showRepeatConfirmDialog
                            // passes it through orEmpty().
                            val accountID = event.data as? String
                            showRepeatConfirmDialog(accountID)
                        }

                        "event_tag_open_same_name_query_repeat_reject" -> {
                            hint()
                        }

                        "event_tag_open_same_name_update_platform" -> {
                            updatePlatformText()
                        }
                    }
                }
        }
    }

    /**
     * Does nothing unless SpManager reports wallet eligibility. Example: on mt4, a type with
     * accountTypeNum 19 shows the tip, while 21 or a missing type hides it. On any other platform
     * the tip is hidden.
     */
    fun initAccountTypeShow() {
        if (SpManager.isEligibleForWallet()) {
            val item = viewModel.platFormDataList.getOrNull(viewModel.platFormIndex)
            if ("mt4" == item?.platFormName?.lowercase(Locale.getDefault())) {
                val i = viewModel.accountTypeDataList.getOrNull(viewModel.accountTypeIndex)
                binding.tvAccountTypeTip.visibility = if (recommendedIds.contains(i?.accountTypeNum)) {
                    View.VISIBLE
                } else View.GONE
            } else {
                binding.tvAccountTypeTip.visibility = View.GONE
            }
        }
    }

    /**
     * If the index is out of range the lookup gives null, and the field shows no text.
     */
    fun initCurrencyShow() {
        val i = viewModel.accountCurrencyDataList.getOrNull(viewModel.accountCurrencyIndex)
        binding.tvCurrencyType.text = i?.currencyName
    }

    /**
     * An out-of-range index or a null name gives an empty label.
     */
    fun initTypeName() {
        binding.tvAccountType.text =
            viewModel.accountTypeDataList.getOrNull(viewModel.accountTypeIndex)?.accountTypeName ?: ""
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvMetaTraderDes -> {
                // tipList is a getter, so this builds a new adapter from the current platform
                // list. The sheet opens only when at least one of mt5, mts or mt4 is present.
                if (tipList.data.isNotEmpty()) {
                    bottomListDialog.setTitle(getString(R.string.platform))
                    bottomListDialog.setAdapter(tipList)
                    bottomListDialog.show()
                }
            }
            R.id.tvMetaTraderType -> {
                // The platform picker stays closed when the screen was opened for copy trading
                // only.
                if (!viewModel.isOnlyCopyTrading) showType()
            }
            R.id.tvAccountTypeDesc -> {
                if (viewModel.accountTypeDataList.isNotEmpty()) {
                    bottomListDialog.setTitle(getString(R.string.glossary))
                    // The glossary adapter is rebuilt on each tap, so it reflects the current
                    // platform.
                    bottomListDialog.setAdapter(initTypeShow())
                    bottomListDialog.show()
                }
            }
            R.id.tvAccountType -> {
                if (viewModel.accountTypeDataList.isNotEmpty()) {
                    showTipName()
                }
            }
            R.id.tvCurrencyType -> {
                if (viewModel.accountCurrencyDataList.isNotEmpty()) showCurrencyType()
            }
            R.id.llNotes -> {
                KeyboardUtil.showSoftInput(this)
                binding.etNotes.requestFocus()
            }
            R.id.tvNext -> {
                // The agreement check comes before delayClick, so an unticked box only shows a
                // toast.
                if (!binding.cbAgreement.isChecked) {
                    ToastUtils.showToast(getString(R.string.please_read_and_agreements))
                    return
                }
                delayClick(1000L) {
                    // The result comes back as the ndb_promo_status event, which decides between
                    // the NDB dialog and the same-name query. The analytics event fires only when
                    // the platform name is exactly "mts".
                    viewModel.checkNdbPromoApi()
                    val item = viewModel.platFormDataList.getOrNull(viewModel.platFormIndex)
                    if (item?.platFormName == "mts") {
                        AnalyticsTracker.logEvent("st_register_3")
                    }
                }
            }
        }
    }

    /**
     * The opt-out box starts unticked. OK with it unticked only closes the dialog, and
     * exitNdbPromoApi is called only when the user ticks it and presses OK.
     */
    fun showNdbDialog() {
        BottomAgreeRejectDialog.AgreeRejectDialogBuilder(this)
            .setTitle(getString(R.string.ndb_promo))
            .setContent(getString(R.string.you_have_participated_temporarily_additional_account))
            .setAgree(false)
            .setNeedAgreeOnEndClick(true)
            .setAgreeText(getString(R.string.opt_out_ndb_additional_account))
            .setAgreeDescribe(getString(R.string.opt_out_ndb_all_immediately_closed))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.ok))
            .setOnEndListener { _, isAgree ->
                if (!isAgree) {
                    return@setOnEndListener
                }

                viewModel.exitNdbPromoApi()
            }
            .create()
            .showDialog()
    }

    override fun onAfterInit() {
        binding.etNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                // The counter shows the current length against 50; for example, 12 characters
                // shows "12/50".
                binding.tvNotesCount.text = "$length/50"
                // Every edit copies the field's text into viewModel.notes, so the view model
                // always holds the latest notes.
                viewModel.notes = s.toString()
            }
        })

        // Add global focus change listener to root view
        binding.root.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocusView ->
            if (newFocusView == binding.etNotes) {
                // Focus entering etNotes switches llNotes to the stroked background. Focus leaving
                // is handled by the keyboard listener below.
                setFocusedBackground(binding.llNotes)
            }
        }

        // Add keyboard listener
        KeyboardUtil.registerSoftInputChangedListener(this) { keyboardHeight ->
            if (keyboardHeight == 0) {
                // When the keyboard closes (height 0), focus moves to the root view and the notes
                // background is restored before etNotes drops focus.
                binding.root.requestFocus()
                setNormalBackground(binding.llNotes)
                binding.etNotes.clearFocus()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees what KeyboardUtil set up for this window, including the listener registered in
        // onAfterInit.
        KeyboardUtil.release(window)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, event)
        return super.onTouchEvent(event)
    }

    /**
     * dispatchTouchEvent sees every touch before child views do. onTouchEvent gets only touches
     * that no child consumed, so both paths hide the keyboard on outside taps.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Refreshing the label also rebuilds the view model's type data, so each path that changes the
     * platform reloads the account types.
     */
    fun updatePlatformText() {
        binding.tvMetaTraderType.text = viewModel.platFormDataList
            .getOrNull(viewModel.platFormIndex)?.displayPlatFormName ?: ""
        viewModel.initAccountTypeData()
    }

    /**
     * Every document opens in HtmlActivity with the upper-case app name as title and isPDFOnly set
     * to true. tradeType is passed through unchanged.
     */
    fun startHtml(url: String, tradeType: Int) {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.app_name_upper))
        bundle.putString("url", url)
        bundle.putBoolean("isPDFOnly", true)
        bundle.putInt("tradeType", tradeType)
        startActivityDelayed(HtmlActivity::class.java, bundle)
    }

    /**
     * Two success dialogs. From the wallet, the button posts a DataEvent to return and then
     * finishes. Otherwise the button calls exitAndRefreshAccountManager, which subclasses may
     * override.
     */
    fun show() {
        if (viewModel.fromWallet) {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setTitle(getString(R.string.account_opening_application_submitted))
                .setContent(getString(R.string.you_will_receive_once_your_be_activated))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.got_it))
                .setOnSingleButtonListener {
                    EventBus.getDefault().post(DataEvent("html_jump_open_account_back"))
                    finish()
                }
                .create().show()
        } else {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setTitle(getString(R.string.congratulations))
                .setContent(getString(R.string.you_ll_receive_confirmation_account))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener { exitAndRefreshAccountManager() }
                .create().show()
        }
    }

    open fun exitAndRefreshAccountManager() {
        // Posts a plain String rather than a DataEvent, so subscribers must accept String events.
        EventBus.getDefault().post("refresh_account_manager")
        finish()
    }

    /**
     * Only Confirm acts, and it calls openSameAccount. A null account ID shows as empty text in
     * the message.
     */
    private fun showRepeatConfirmDialog(accountID: String?) {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setLottieIcon(R.raw.lottie_dialog_warning)
            .setTitle(getString(R.string.confirmation))
            .setContent(getString(R.string.you_already_have_with_x_live_demo, accountID.orEmpty()))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener { viewModel.openSameAccount() }
            .create().show()
    }

    /**
     * Information only: the single OK button closes the dialog and takes no further action.
     */
    private fun hint() {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setLottieIcon(R.raw.lottie_dialog_warning)
            .setTitle(getString(R.string.hint))
            .setContent(getString(R.string.there_is_already_please_review_results))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .create().show()
    }

}
