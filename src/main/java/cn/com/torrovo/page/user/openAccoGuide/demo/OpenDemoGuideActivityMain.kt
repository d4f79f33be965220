/*
 * Lets the user pick a platform, an account type and a currency for a demo account, and enables
 * the Next button only when all three are set. The lists live in the view model, and each
 * adapter's selectedPosition points into the matching list. Data arrives through
 * platTypeCurrencyLiveData into onPlatTypeCurrencyLoaded, which fills the platforms, selects index
 * 0 everywhere and lets initAdapterData derive the types from the chosen platform, then the
 * currencies from the chosen type. Every selection copies openAccountData's value into tempData,
 * changes one field and sets it back, so the updateOpenButton observer re-checks the button.
 * Tapping Next starts a same-name query, and eventFlow events then open a confirm dialog or a
 * notice dialog.
 */
package cn.com.torrovo.page.user.openAccoGuide.demo

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.BottomSelectMt4ConfirmDialog
import cn.com.torrovo.common.view.popup.bean.AccountTypeTipBean
import cn.com.torrovo.data.account.OpenAccountData
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatformTypeObj
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.openAccoGuide.demo.vm.OpenDemoViewModel
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.util.Locale

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import unnamed.AccountTypeSelectAdapter
import unnamed.AccountTypeTipAdapter
import unnamed.ActivityOpenDemoBinding
import unnamed.BaseListAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.CurrencySelectAdapter
import unnamed.PlatformSelectAdapter
import unnamed.SpaceItemDecoration
import unnamed.dp2px
import unnamed.ifNull

/**
 * Index i in platAdapter, typeAdapter and currencyAdapter always means item i of platDataList,
 * typeDataList and currencyDataList. The code that changes a selection must therefore keep the
 * adapter positions and the view-model lists in step.
 */
open class OpenDemoGuideActivityMain<VB : ActivityOpenDemoBinding, VM : OpenDemoViewModel> :
    BaseMvvmActivity<VB, VM>() {

    val platAdapter by lazy { PlatformSelectAdapter() }
    val typeAdapter by lazy { AccountTypeSelectAdapter() }
    val currencyAdapter by lazy { CurrencySelectAdapter() }

    /**
     * Built once and reused on every show; showMt4ConfirmDialog sets its content and listeners
     * again each time before showing it.
     */
    private val selectMt4Dialog by lazy {
        BottomSelectMt4ConfirmDialog.ConfirmDialogBuilder(this).build()
    }

    /**
     * A fixed list of three platform descriptions, built the first time the platform dialog opens.
     * The strings are resolved at that moment. The last two entries leave out some arguments and
     * use AccountTypeTipBean's defaults for them.
     */
    open val platTipList: AccountTypeTipAdapter by lazy {
        AccountTypeTipAdapter().apply {
            val dataList = ArrayList<AccountTypeTipBean>()
            dataList.add(
                AccountTypeTipBean(
                    "PLATFORM 5th",
                    getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                    getString(R.string.covers_a_wider_etfs_and_more),
                    getString(R.string.flexible_trading_options_indicators_and_timeframes),
                    R.drawable.shape_ce35728_r100,
                    getString(R.string.recommended)
                )
            )
            dataList.add(
                AccountTypeTipBean(
                    "VTS",
                    getString(R.string.without_third_is_more_secure),
                    getString(R.string.autonomous_control_more_stable_system),
                    labelBgRes = R.drawable.shape_c034854_r100,
                    labelStr = getString(R.string.self_developed)
                )
            )
            dataList.add(
                AccountTypeTipBean(
                    "PLATFORM 4th",
                    getString(R.string.fewer_built_in_features),
                    getString(R.string.limited_product_diversity)
                )
            )
            setList(dataList)
        }
    }

    /**
     * Built again on each glossary open, so the commission line follows the current platform and
     * supervise number. Example: superviseNum "13" gives the "1" per-side text on any platform.
     * Otherwise a platform named "MT4" lowercases to "mt4" and gives the "6" per-opening-trade
     * text. Anything else gives the "5" per-side text.
     */
    open fun createAccountTypeTips(): AccountTypeTipAdapter {
        // getOrNull turns an empty list or an out-of-range position into null, so platform becomes
        // null and mt4TisStp is false.
        val accountPlat = viewModel.platDataList.getOrNull(platAdapter.selectedPosition)
        val superviseNum = SpManager.getSuperviseNum("")
        val platform = accountPlat?.platFormName?.lowercase(Locale.getDefault())
        val mt4TisStp = "mt4" == platform
        val tempList = mutableListOf(
            AccountTypeTipBean(
                getString(R.string.standard_stp_account),
                getString(R.string.spreads_from),
                getString(R.string.trade_with_commissions),
                getString(R.string.up_to_leverage)
            ),
            AccountTypeTipBean(
                getString(R.string.raw_ecn_account),
                getString(R.string.spreads_from2),
                when {
                    "13" == superviseNum -> getString(R.string.trade_with_x_commissions_side, "1")
                    mt4TisStp -> getString(R.string.trade_with_x_per_opening_trade, "6")
                    else -> getString(R.string.trade_with_x_commissions_side, "5")
                },
                getString(R.string.up_to_leverage)
            ),
            AccountTypeTipBean(
                getString(R.string.swap_free_account),
                getString(R.string.islamic_stp_islamic_available),
                getString(R.string.up_to_leverage)
            )
        )
        return AccountTypeTipAdapter().apply {
            setList(tempList)
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Falls back to 0 when the intent has no extras; Bundle.getInt also returns 0 for a
        // missing key.
        viewModel.isReset = intent.extras?.getInt("isReset") ?: 0
    }

    /**
     * Rebuilds the type list from the selected platform, then the currency list from the selected
     * type. Types must come first because the currency step reads typeDataList. Selected positions
     * are not reset here; callers set them to 0 beforehand.
     */
    fun initAdapterData(typeInit: Boolean = true, currencyInit: Boolean = true) {
        if (typeInit) {
            viewModel.typeDataList.clear()
            val obj = viewModel.platDataList.getOrNull(platAdapter.selectedPosition)
            // A null platform or null list gives an empty type list; null entries are dropped.
            viewModel.typeDataList.addAll(obj?.listPlatFormAccountType?.filterNotNull() ?: arrayListOf())
            typeAdapter.setList(viewModel.typeDataList)
            // Copy, modify, set back: setValue makes the observer run again. If openAccountData
            // holds null, tempData stays null and null is set, which disables Next.
            viewModel.tempData = viewModel.openAccountData.value
            viewModel.tempData?.let { tempData ->
                tempData.accountType =
                    viewModel.typeDataList.getOrNull(typeAdapter.selectedPosition)?.accountTypeNum
            }
            viewModel.openAccountData.setValue(viewModel.tempData)
        }

        if (currencyInit) {
            viewModel.currencyDataList.clear()
            // When typeInit is false, this uses the existing typeDataList at the current
            // typeAdapter position.
            val type = viewModel.typeDataList.getOrNull(typeAdapter.selectedPosition)
            viewModel.currencyDataList.addAll(type?.listCurrency ?: arrayListOf())
            currencyAdapter.setList(viewModel.currencyDataList)
            viewModel.tempData = viewModel.openAccountData.value
            viewModel.tempData?.let { tempData ->
                tempData.currency =
                    viewModel.currencyDataList.getOrNull(currencyAdapter.selectedPosition)?.currencyName
            }
            viewModel.openAccountData.setValue(viewModel.tempData)
        }
    }

    override fun initView() {
        binding.rvPlatform.layoutManager =
            WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvPlatform.adapter = platAdapter
        binding.rvPlatform.addItemDecoration(
            SpaceItemDecoration(
                space = 12.dp2px(),
            ),
        )

        binding.rvAccountType.adapter = typeAdapter
        binding.rvAccountType.addItemDecoration(SpaceItemDecoration(12f.dp2px()))

        binding.rvCurrency.adapter = currencyAdapter
        binding.rvCurrency.addItemDecoration(SpaceItemDecoration(12f.dp2px()))

        // account type 99 takes the full row
        (binding.rvAccountType.layoutManager as GridLayoutManager).spanSizeLookup = object :
            GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                val deleteVS5 = viewModel.typeDataList.getOrNull(position)
                return if (deleteVS5?.accountTypeNum == 99) 2 else 1
            }
        }

        // Results come back through platTypeCurrencyLiveData to onPlatTypeCurrencyLoaded.
        requestPlatformAccountTypeCurrency()
        // Only the flag value "1" makes the entrance visible; otherwise the view keeps its layout
        // visibility.
        if (SpManager.getShowEntranceFlag() == "1") {
            binding.tvEntrance.visibility = View.VISIBLE
        }
    }

    /**
     * notify adapters data change
     */
    fun notifyAdapters(
        vararg baseListAdapter: BaseListAdapter<*>
    ) {
        // A full refresh lets both the old and the new selected item redraw their highlight.
        baseListAdapter.forEach {
            it.notifyDataSetChanged()
        }
    }

    /**
     * request PlatformAccountTypeCurrency api
     */
    fun requestPlatformAccountTypeCurrency() {
        viewModel.getPlatFormAccountTypeCurrencyApi()
    }

    /**
     * show already exists dialog
     */
    fun showAlreadyExistsDialog() {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setLottieIcon(R.raw.lottie_dialog_warning)
            .setTitle(getString(R.string.hint))
            .setContent(getString(R.string.there_is_already_please_review_results))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .build()
            .show()
    }

    /**
     * show same name account dialog
     */
    fun showSameNameDialog(accountID: String?) {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setLottieIcon(R.raw.lottie_dialog_warning)
            .setTitle(getString(R.string.confirmation))
            .setContent(getString(R.string.you_already_have_with_x_live_demo, accountID.ifNull()))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener { onEditAccountConfirm(it) }
            .build()
            .show()
    }

    override fun onInitListener() {
        viewModel.platTypeCurrencyLiveData.observe(this, ::onPlatTypeCurrencyLoaded)
        viewModel.platTitleLiveData.observe(this, ::onPlatTitleLoaded)
        viewModel.openAccountData.observe(this, ::updateOpenButton)
        viewModel.resetSuccessLiveData.observe(this, ::onResetSuccess)
        // Events are collected only while the screen is resumed; collection stops below RESUMED
        // and restarts on resume. collectLatest cancels the handling of an earlier event when a
        // newer one arrives.
        lifecycleScope.launch {
            viewModel.eventFlow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest {
                    if (it is DataEvent) {
                        when (it.tag) {
                            "event_tag_open_same_name_query_repeat_confirm" -> {
                                // Data that is not a String becomes null, and showSameNameDialog
                                // passes it through ifNull.
                                val accountID = it.data as? String
                                showSameNameDialog(accountID)
                            }
                            "event_tag_open_same_name_query_repeat_reject" -> {
                                showAlreadyExistsDialog()
                            }
                        }
                    }
                }
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()

        binding.mHeaderBar
            .setBackClickListener {
                closeActivity()
            }.setEndIconClickListener {
                openHelpCenter()
            }
        platAdapter.setOnItemClickListener { adapter, view, position ->
            onPlatformItemClick(adapter, view, position)
        }
        typeAdapter.setOnItemClickListener { adapter, view, position ->
            onAccountTypeItemClick(adapter, view, position)
        }
        currencyAdapter.setOnItemClickListener { adapter, view, position ->
            onCurrencyItemClick(adapter, view, position)
        }
        binding.tvPlatformTip.setOnClickListener {
            showPlatformDialog(it)
        }
        binding.tvGlossary.setOnClickListener {
            showGlossaryDialog(it)
        }
    }

    private fun closeActivity() {
        finish()
    }

    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    private fun onPlatformItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int,
    ) {
        // Tapping the current platform again does nothing, so the chosen type and currency are
        // kept.
        if (platAdapter.selectedPosition == position) return
        selectPlatform(position)
        val accountPlat = viewModel.platDataList.getOrNull(position)
        // The comparison ignores case. The MT4 selection is applied before the dialog opens, so
        // cancelling leaves MT4 selected.
        if ("mt4".equals(accountPlat?.platFormName, true)) {
            showMt4ConfirmDialog()
        }
    }

    private fun onAccountTypeItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int,
    ) {
        // Same-position taps are ignored, as for platforms.
        if (typeAdapter.selectedPosition == position) return
        typeAdapter.selectedPosition = position
        viewModel.tempData = viewModel.openAccountData.value
        viewModel.tempData?.let { tempData ->
            tempData.accountType =
                viewModel.typeDataList.getOrNull(position)?.accountTypeNum
        }
        viewModel.openAccountData.setValue(viewModel.tempData)
        // The currency is reset to 0 before the currency list is rebuilt for the new type, so the
        // first currency of that type becomes selected. The type list itself is not rebuilt
        // (typeInit = false).
        currencyAdapter.selectedPosition = 0
        initAdapterData(typeInit = false)
        notifyAdapters(platAdapter, typeAdapter)
    }

    private fun onCurrencyItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View,
        position: Int,
    ) {
        if (currencyAdapter.selectedPosition == position) return
        currencyAdapter.selectedPosition = position
        viewModel.tempData = viewModel.openAccountData.value
        viewModel.tempData?.let { tempData ->
            tempData.currency =
                viewModel.currencyDataList.getOrNull(position)?.currencyName
        }
        viewModel.openAccountData.setValue(viewModel.tempData)
        notifyAdapters(currencyAdapter)
    }

    private fun showPlatformDialog(view: View) {
        // The dialog opens only if the list has entries. The click is reported to Sensors
        // analytics in either case.
        if (platTipList.data.isNotEmpty()) {
            BottomListDialog.Builder(this)
                .setTitle(getString(R.string.platform))
                .setAdapter(platTipList)
                .build()
                .show()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun showGlossaryDialog(view: View) {
        BottomListDialog.Builder(this)
            .setTitle(getString(R.string.glossary))
            .setAdapter(createAccountTypeTips())
            .build()
            .show()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onEditAccountConfirm(v: TextView) {
        // Confirming the same-name dialog runs the demo edit-account request in the view model.
        viewModel.accountDemoEditAccountApi()
    }

    private fun showMt4ConfirmDialog() {
        selectMt4Dialog.setContent(getString(R.string.are_you_sure_select_platform_4th))
        selectMt4Dialog.setOnConfirmListener {
            // The default of 0 means the first platform is chosen when no "mt5" entry exists.
            // return@run leaves the whole forEachIndexed at the first match, so for [mt4, mt5] the
            // result is 1.
            var mt5Index = 0
            run {
                viewModel.platDataList.forEachIndexed { index, obj ->
                    if ("mt5".equals(obj.platFormName, true)) {
                        mt5Index = index
                        return@run
                    }
                }
            }
            // Calls selectPlatform directly, so the same-position check and the MT4 dialog are
            // skipped.
            this.selectPlatform(mt5Index)
            this.selectMt4Dialog.dismiss()
        }
        selectMt4Dialog.setOnCancelListener {
            selectMt4Dialog.dismiss()
        }
        selectMt4Dialog.show()
    }

    private fun onOpenButtonClick(v: View) {
        // Starts the same-name query; the dialogs for its confirm and reject tags open from the
        // eventFlow collector in onInitListener.
        viewModel.sameNameAccountQueryApi()
    }

    private fun onResetSuccess(success: Boolean?) {
        // Returns RESULT_OK and closes whatever value the LiveData carries, including null or
        // false.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onPlatTypeCurrencyLoaded(
        platFormAccountDataList: ArrayList<PlatFormAccountDataOld.Obj>?,
    ) {
        // A null result clears the list. The title request runs only when at least one platform
        // exists.
        viewModel.platDataList.clear()
        viewModel.platDataList.addAll(platFormAccountDataList ?: arrayListOf())
        if (viewModel.platDataList.isNotEmpty()) {
            viewModel.getAccountTypeTitleApi()
        }
        // Every selection is reset to 0, so the first platform, its first type and that type's
        // first currency start selected. The platform field is written before initAdapterData
        // writes the type and currency.
        platAdapter.selectedPosition = 0
        viewModel.tempData = viewModel.openAccountData.value
        viewModel.tempData?.let { tempData ->
            tempData.platform =
                viewModel.platDataList.getOrNull(0)?.platFormName
        }
        viewModel.openAccountData.setValue(viewModel.tempData)
        typeAdapter.selectedPosition = 0
        currencyAdapter.selectedPosition = 0
        platAdapter.setList(viewModel.platDataList)
        initAdapterData()
    }

    private fun onPlatTitleLoaded(
        platformTypeObj: PlatformTypeObj?,
    ) {
        // The same PlatformTypeObj is assigned to every platform item before the list redraws.
        viewModel.platDataList.forEach {
            it.platTypeTitle = platformTypeObj
        }
        notifyAdapters(platAdapter)
    }

    private fun updateOpenButton(
        openAccountData: OpenAccountData?
    ) {
        val platform = openAccountData?.platform
        val currency = openAccountData?.currency
        // All three fields are required, and blank strings count as missing. Example: platform
        // "MT5", currency "USD" and a null accountType keep Next disabled.
        if (openAccountData?.accountType != null && !platform.isNullOrBlank() && !currency.isNullOrBlank()) {
            binding.tvNext.setOnClickListener { onOpenButtonClick(it) }
            binding.tvNext.setBackground(
                ContextCompat.getDrawable(
                    this@OpenDemoGuideActivityMain,
                    R.drawable.draw_shape_c1e1e1e_cebffffff_r100
                )
            )
        } else {
            // Removing the listener makes Next do nothing while any field is missing.
            binding.tvNext.setOnClickListener(null)
            binding.tvNext.setBackground(
                ContextCompat.getDrawable(
                    this@OpenDemoGuideActivityMain,
                    R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100
                )
            )
        }
    }

    /**
     * Used both by platform taps and by the MT4 confirm. It resets type and currency to 0,
     * rebuilds both lists and refreshes all three adapters.
     */
    private fun selectPlatform(position: Int) {
        platAdapter.selectedPosition = position
        viewModel.tempData = viewModel.openAccountData.value
        viewModel.tempData?.let {
            it.platform = viewModel.platDataList.getOrNull(position)?.platFormName
        }
        viewModel.openAccountData.setValue(viewModel.tempData)
        typeAdapter.selectedPosition = 0
        currencyAdapter.selectedPosition = 0
        initAdapterData()
        notifyAdapters(platAdapter, typeAdapter, currencyAdapter)
    }

    companion object
}
