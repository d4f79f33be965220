/*
 * Lets the user review and edit a strategy's list of offers, then either submit them or hand them
 * back to the caller. The caller starts the screen with newIntent, and onRestoreData copies those
 * extras into the view model. initData2 loads offers from the API or from draft data, depending on
 * pageType. offerListLiveData then fills the expandable adapter, whose pinned rows are raised by
 * HoverAttachListener. Child clicks open hint dialogs or lazily built selection dialogs, and those
 * write the choice straight onto the tapped node's offer and rebind that row. submitOffers
 * validates every offer before submitting through the view model or returning the list in the
 * result intent.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.data.strategy.StrategyOfferBean
import cn.com.torrovo.signals.stsignal.adapter.hover.HoverLinearLayoutManager
import cn.com.torrovo.signals.stsignal.dialog.BottomOffersSelectDateDialog
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyOffersViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog

import unnamed.ActivityStStrategyOffersBinding
import unnamed.BaseListAdapter
import unnamed.ClipboardUtils
import unnamed.HintListAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import unnamed.OnHoverAttachListener
import unnamed.StStrategyOffersAdapter
import unnamed.StrategyOfferNode
import unnamed.ToastUtils
import unnamed.UserSession
import androidx.core.view.ViewCompat
import unnamed.clickNoRepeat
import unnamed.compareNumber
import unnamed.ifNullEmpty
import unnamed.ifNull
import unnamed.orDefaultInt
import unnamed.toDoubleOrDefault

class StStrategyOffersActivity : BaseMvvmActivity<ActivityStStrategyOffersBinding, StStrategyOffersViewModel>() {

    /**
     * Each dialog and hint adapter is built once, on first use, and then reused. A selection
     * dialog's item titles are therefore read from its data source only at that first build.
     */
    val adapter by lazy(::createAdapter)
    val listDialog by lazy(::createListDialog)
    val profitSharingRatioHint by lazy(::createProfitSharingRatioHint)
    val profitSharingRatioDialog by lazy(::createProfitSharingRatioDialog)
    val settlementFrequencyHint by lazy(::createSettlementFrequencyHint)
    val settlementFrequencyDialog by lazy(::createSettlementFrequencyDialog)
    val targetAudienceHint by lazy(::createTargetAudienceHint)
    val targetAudienceDialog by lazy(::createTargetAudienceDialog)
    val accessModeHint by lazy(::createAccessModeHint)
    val accessModeDialog by lazy(::createAccessModeDialog)
    val validByHint by lazy(::createValidByHint)
    val selectDateDialog by lazy(::createSelectDateDialog)
    val maxCopiersHint by lazy(::createMaxCopiersHint)
    val maxCopiersDialog by lazy(::createMaxCopiersDialog)
    val thresholdHint by lazy(::createThresholdHint)
    val offerUrlHint by lazy(::createOfferUrlHint)

    /**
     * Reads the same extra keys that newIntent writes. If "type" is absent, pageType keeps the
     * view model's existing value.
     */
    override fun onRestoreData(bundle: Bundle?) {
        viewModel.apply {
            strategyBean = intent.getParcelableExtra<StrategyBean>("data")
            pageType = intent.getStringExtra("type").ifNull(pageType)
            createOffersList = intent.getParcelableArrayListExtra<StrategyOfferBean>("offerList")
        }
    }

    override fun initView() = setupRecyclerView()
    /**
     * clickNoRepeat wraps the submit tap; submitOffers does the validation and routing.
     */
    override fun onAfterInit() =
        binding.tvSubmit.clickNoRepeat { submitOffers() }

    override fun onInitListener() {
        viewModel.apply {
            offerListLiveData.observe(this@StStrategyOffersActivity) {
                adapter.setList(it)
                // Opens the first node after each new list. runCatching stops any exception from
                // expand(0) from leaving the observer.
                runCatching { adapter.expand(0) }
            }
            updateOffersLiveData.observe(this@StStrategyOffersActivity) {
                // Only a true value closes the screen; false leaves it open. The result flag is
                // put on this activity's own launching intent, which is then returned as the
                // result.
                if (it) {
                    intent.putExtra("isUpdateOffer", true)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun initData2() {
        // "edit_open" fetches offers from the server; every other page type builds its list from
        // draft data.
        if (viewModel.pageType == "edit_open") {
            viewModel.strategyOfferListApi()
        } else {
            //草稿
            viewModel.getCreateOrEditDraftStrategyDataList()
        }
    }

    /**
     * Checks four fields in a fixed order and stops at the first failure, showing one toast for
     * that field. A null or blank value fails before any range check. Only the minimum investment
     * lacks an upper bound. For example, minLotsPerOrder "0.005" fails 0.01..100, and
     * minLotsRatioPerOrder "50" passes 1..50.
     */
    fun validateOffer(offer: StrategyOfferBean): Boolean {
        if (offer.minInvestmentPerCopy.isNullOrBlank() ||
            !isInRange(offer.minInvestmentPerCopy.ifNullEmpty(), viewModel.minInvestedValue().toDouble())
        ) {
            // The toast shows the minimum with the strategy's account currency, or the session
            // currency when there is no strategyBean.
            val strategyBean = viewModel.strategyBean
            ToastUtils.showToast(
                getString(
                    R.string.the_minimum_investment_x,
                    "${viewModel.minInvestedValue()} ${strategyBean?.loginAccountCurrency ?: UserSession.getCurrency()}"
                )
            )
            return false
        }
        if (offer.minLotsPerOrder.isNullOrBlank() ||
            !isInRange(offer.minLotsPerOrder.ifNullEmpty(), 0.01, 100)
        ) {
            ToastUtils.showToast(getString(R.string.min_lots_per_1_100))
            return false
        }
        if (offer.minLotsMultiplePerOrder.isNullOrBlank() ||
            !isInRange(offer.minLotsMultiplePerOrder.ifNullEmpty(), 0.1, 50)
        ) {
            ToastUtils.showToast(getString(R.string.min_lots_multiple))
            return false
        }
        if (offer.minLotsRatioPerOrder.isNullOrBlank() ||
            !isInRange(offer.minLotsRatioPerOrder.ifNullEmpty(), 1, 50)
        ) {
            ToastUtils.showToast(getString(R.string.min_multiples_for_1_50))
            return false
        }
        return true
    }

    /**
     * With max null, only value >= min is tested. Otherwise the range is closed at both ends, so
     * with min 0.1 and max 50, "50" passes and "50.01" fails. Any exception during parsing or
     * comparison is logged and treated as out of range.
     */
    fun isInRange(cs: String?, min: Number, max: Number? = null): Boolean {
        return try {
            val value = cs.toDoubleOrDefault()
            if (max == null) {
                value >= min.toDouble()
            } else {
                value in min.toDouble()..max.toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hides the keyboard for touches outside the focused input. The event is still passed to
        // super, so the touched views receive it as usual.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun createAdapter() = StStrategyOffersAdapter()

    private fun createListDialog() =
        BottomListDialog.Builder(this).build()

    /**
     * The hint adapters built below are shown in the shared listDialog through showListDialog when
     * a field's title is tapped. This one has a single text entry.
     */
    private fun createProfitSharingRatioHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string.glossary_signal_provider_2),
                    )
                )
            )
        }

    /**
     * Dialog rows are the titles of profitSharingRatioDataSource in the same order. The click
     * handler relies on this to map a picked index back to an entry in that source.
     */
    private fun createProfitSharingRatioDialog() =
        BottomSelectListDialog.Builder(this)
            .setTitle(getString(R.string.profit_sharing_ratio))
            .setDataList(viewModel.profitSharingRatioDataSource.map { it.title })
            .build()

    private fun createSettlementFrequencyHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string.the_profit_sharing_amount_settlement_cycle),
                    )
                )
            )
        }

    /**
     * Unlike the other selection dialogs, this one takes its titles from the current LiveData
     * value at first build. Later changes to that LiveData do not reach the dialog.
     */
    private fun createSettlementFrequencyDialog() =
        BottomSelectListDialog.Builder(this)
            .setTitle(getString(R.string.settlement_frequency))
            .setDataList(viewModel.settlementFrequencyLiveData.value?.map { it.title })
            .build()

    private fun createTargetAudienceHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string.eligible_user_types_the_strategy),
                    )
                )
            )
        }

    private fun createTargetAudienceDialog() =
        BottomSelectListDialog.Builder(this)
            .setTitle(getString(R.string.target_audience))
            .setDataList(viewModel.targetAudienceDataSource.map { it.title })
            .build()

    /**
     * Each of the two entries pairs a mode name with its description.
     */
    private fun createAccessModeHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string._public),
                        getString(R.string.strategy_is_searchable_rankings_search_results),
                    ),
                    HintLocalData(
                        getString(R.string._private),
                        getString(R.string.strategy_is_hidden_rankings_only_copy_it),
                    ),
                )
            )
        }

    private fun createAccessModeDialog() =
        BottomSelectListDialog.Builder(this)
            .setTitle(getString(R.string.access_mode))
            .setDataList(viewModel.accessModeDataSource.map { it.title })
            .build()

    private fun createValidByHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string.offer_expiration_date_once_remain_unaffected),
                    )
                )
            )
        }

    /**
     * The date dialog is shared by all rows; its callback is replaced on every llValidBy tap.
     */
    private fun createSelectDateDialog() = BottomOffersSelectDateDialog.Builder(this).build()

    private fun createMaxCopiersHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string.the_maximum_number_offer_simultaneously),
                    )
                )
            )
        }

    private fun createMaxCopiersDialog() =
        BottomSelectListDialog.Builder(this)
            .setTitle(getString(R.string.max_copiers))
            .setDataList(viewModel.maxCopiersDataSource.map { it.title })
            .build()

    /**
     * Three entries, one title and explanation for each threshold that validateOffer enforces.
     */
    private fun createThresholdHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string.min_investment_per_copy),
                        getString(R.string.create_strategy_threshold_prompt1),
                    ),
                    HintLocalData(
                        getString(R.string.min_lots_per_order),
                        getString(R.string.create_strategy_threshold_prompt2),
                    ),
                    HintLocalData(
                        getString(R.string.min_multiples_per_order),
                        getString(R.string.create_strategy_threshold_prompt3),
                    ),
                )
            )
        }

    private fun createOfferUrlHint() =
        HintListAdapter().apply {
            setList(
                mutableListOf(
                    HintLocalData(
                        getString(R.string.only_published_strategies_please_strategy_first),
                    )
                )
            )
        }

    private fun setupRecyclerView() {
        binding.mRecyclerView.apply {
            layoutManager = HoverLinearLayoutManager(this@StStrategyOffersActivity)
            adapter = this@StStrategyOffersActivity.adapter
            itemAnimator = DefaultItemAnimator()
        }
        // Only views registered here raise the item-child click listener below; a new clickable
        // view in the row layout also needs its id added.
        adapter.addChildClickViewIds(
            R.id.mSwitchButton,
            R.id.tvProfitSharingRatioTitle,
            R.id.tvProfitSharingRatio,
            R.id.tvSettlementFrequencyTitle,
            R.id.tvSettlementFrequency,
            R.id.tvCurrentSettlementFrequencyTitle,
            R.id.tvNextSettlementFrequency,
            R.id.tvTargetAudienceTitle,
            R.id.tvTargetAudience,
            R.id.tvAccessModeTitle,
            R.id.tvAccessMode,
            R.id.tvValidByTitle,
            R.id.llValidBy,
            R.id.tvMaxCopiersTitle,
            R.id.tvMaxCopiers,
            R.id.tvThresholdTitle,
            R.id.tvOfferUrlTitle,
            R.id.ivCopyOfferUrl,
        )
        adapter.setOnHoverAttachListener(HoverAttachListener())
        adapter.setOnItemChildClickListener { _, view, position ->
            val data = adapter.data.getOrNull(position) ?: return@setOnItemChildClickListener
            if (data is StrategyOfferNode) {
                val item = data.offer
                when (view.id) {
                    R.id.mSwitchButton -> {
                        // Keeps at most one active offer with accessMode "1" among the other
                        // offers. For example, if offer A is active with mode "1", switching on an
                        // inactive offer B with mode "1" is refused. Switching A off is allowed
                        // because isAdd is false.
                        val data =
                            viewModel.offersList.filter { it != item }
                        val hasActive = data.any { it.active && it.accessMode == "1" }
                        val isAdd = !item.active && item.accessMode == "1"
                        if (hasActive && isAdd) {
                            ToastUtils.showToast(getString(R.string.each_strategy_supports_please_to_proceed))
                            return@setOnItemChildClickListener
                        }
                        // When editing an open strategy, an offer whose activeUI is true cannot be
                        // toggled here.
                        if (item.activeUI && viewModel.pageType == "edit_open") {
                            ToastUtils.showToast(getString(R.string.this_offer_is_to_you_validity_date))
                            return@setOnItemChildClickListener
                        }
                        item.active = !item.active
                        // The "refresh" payload rebinds only this row rather than the whole list.
                        adapter.notifyItemChanged(position, "refresh")
                    }

                    R.id.tvProfitSharingRatioTitle -> {
                        showListDialog(
                            getString(R.string.profit_sharing_ratio),
                            profitSharingRatioHint
                        )
                    }

                    R.id.tvProfitSharingRatio -> {
                        val dataSource = viewModel.profitSharingRatioDataSource
                        // The current ratio is matched with compareNumber rather than string
                        // equality. indexOfFirst gives -1 when nothing matches.
                        profitSharingRatioDialog
                            .setSelectedIndex(dataSource.indexOfFirst { it.id.compareNumber(item.profitShareRatio) == 0 })
                            .setOnItemClickListener { index ->
                                dataSource.getOrNull(index)?.let {
                                    item.profitShareRatio = it.id
                                    adapter.notifyItemChanged(position, "refresh")
                                }
                            }.show()
                    }

                    R.id.tvSettlementFrequencyTitle,
                    R.id.tvCurrentSettlementFrequencyTitle,
                        -> {
                        showListDialog(
                            getString(R.string.settlement_frequency),
                            settlementFrequencyHint
                        )
                    }

                    R.id.tvSettlementFrequency -> {
                        // Changing the frequency is blocked only when the page is "edit_open" and
                        // the strategy explicitly disallows it; a null strategyBean does not
                        // block.
                        if (viewModel.pageType == "edit_open" && viewModel.strategyBean?.allowToUpdateSettlementFrequency == false) {
                            ToastUtils.showToast(getString(R.string.the_settlement_frequency_available_progressively))
                            return@setOnItemChildClickListener
                        }
                        val dataSource = viewModel.settlementFrequencyLiveData.value
                        // For a live offer on an open strategy, the preselected row is the current
                        // frequency; otherwise it is the stored settlementFrequency. A null data
                        // source gives -1.
                        settlementFrequencyDialog.setSelectedIndex(
                            if (viewModel.pageType == "edit_open" && item.activeUI) {
                                dataSource?.indexOfFirst { it.id == item.currentSettlementFrequency }
                                    .orDefaultInt(-1)
                            } else {
                                dataSource?.indexOfFirst { it.id == item.settlementFrequency }
                                    .orDefaultInt(-1)
                            }
                        ).setOnItemClickListener { index ->
                            dataSource?.getOrNull(index)?.let {
                                // Picking here sets both the settlement frequency and the next
                                // frequency to the same id.
                                item.settlementFrequency = it.id
                                item.nextSettlementFrequency = it.id
                                adapter.notifyItemChanged(position, "refresh")
                            }
                        }.show()
                    }

                    R.id.tvNextSettlementFrequency -> {
                        val dataSource = viewModel.settlementFrequencyLiveData.value
                        // Shares one dialog instance with tvSettlementFrequency. The click
                        // listener is replaced before each show, so it writes only
                        // nextSettlementFrequency for this row.
                        settlementFrequencyDialog
                            .setSelectedIndex(dataSource?.indexOfFirst { it.id == item.nextSettlementFrequency }
                                .orDefaultInt(-1))
                            .setOnItemClickListener { index ->
                                dataSource?.getOrNull(index)?.let {
                                    item.nextSettlementFrequency = it.id
                                    adapter.notifyItemChanged(position, "refresh")
                                }
                            }.show()
                    }

                    R.id.tvTargetAudienceTitle -> {
                        showListDialog(getString(R.string.target_audience), targetAudienceHint)
                    }

                    R.id.tvTargetAudience -> {
                        val dataSource = viewModel.targetAudienceDataSource
                        targetAudienceDialog
                            .setSelectedIndex(dataSource.indexOfFirst { it.id == item.targetAudience })
                            .setOnItemClickListener { index ->
                                if (UserSession.isIb()) {
                                    dataSource.getOrNull(index)?.let {
                                        item.targetAudience = it.id.ifNull("1")
                                        adapter.notifyItemChanged(position, "refresh")
                                    }
                                } else {
                                    ToastUtils.showToast(getString(R.string.the_option_is_an_ib))
                                }
                            }.show()
                    }

                    R.id.tvAccessModeTitle -> {
                        showListDialog(getString(R.string.access_mode), accessModeHint)
                    }

                    R.id.tvAccessMode -> {
                        val dataSource = viewModel.accessModeDataSource
                        accessModeDialog
                            .setSelectedIndex(dataSource.indexOfFirst { it.id == item.accessMode })
                            .setOnItemClickListener { index ->
                                dataSource.getOrNull(index)?.let {
                                    // Mirrors the switch rule from the other side: choosing mode
                                    // "1" for an active offer is refused while another active
                                    // offer already uses "1". In that case the handler returns
                                    // before anything is written.
                                    val data =
                                        viewModel.offersList.filter { it != item }
                                    val hasActive = data.any { it.active && it.accessMode == "1" }
                                    val isAdd = item.active && it.id == "1"
                                    if (hasActive && isAdd) {
                                        ToastUtils.showToast(getString(R.string.each_strategy_supports_please_to_proceed))
                                        return@setOnItemClickListener
                                    }
                                    if (viewModel.pageType == "edit_open") {
                                        // For a live offer on an open strategy, choosing mode "1"
                                        // shows this notice while the stored session flag is true.
                                        // The flag is then cleared, so the notice appears once
                                        // until something sets it again.
                                        if (SpManager.getStrategyOfferSession() && it.id == "1") {
                                            if (item.activeUI) {
                                                ToastUtils.showToast(getString(R.string.this_offer_will_next_day))
                                                SpManager.setStrategyOfferSession(false)
                                            }
                                        }
                                    }
                                    if (it.id == "1") {
                                        // Mode "1" forces this fixed expiry date. The llValidBy
                                        // handler refuses date edits while the mode is "1".
                                        item.expiryDate = "31/12/9999"
                                    }
                                    // A null id from the data source is stored as "2".
                                    item.accessMode = it.id.ifNull("2")
                                    adapter.notifyItemChanged(position, "refresh")
                                }
                            }.show()
                    }

                    R.id.tvValidByTitle -> {
                        showListDialog(getString(R.string.valid_by), validByHint)
                    }

                    R.id.llValidBy -> {
                        if (item.accessMode == "1") {
                            return@setOnItemChildClickListener
                        }
                        // Reassigned on every tap, so the shared dialog writes to the row most
                        // recently tapped.
                        selectDateDialog.onDateSelected = { date ->
                            item.expiryDate = date
                            adapter.notifyItemChanged(position, "refresh")
                        }
                        selectDateDialog.show()
                    }

                    R.id.tvMaxCopiersTitle -> {
                        showListDialog(getString(R.string.max_copiers), maxCopiersHint)
                    }

                    R.id.tvMaxCopiers -> {
                        val dataSource = viewModel.maxCopiersDataSource
                        maxCopiersDialog
                            .setSelectedIndex(dataSource.indexOfFirst { it.id == item.maxCopiers })
                            .setOnItemClickListener { index ->
                                dataSource.getOrNull(index)?.let {
                                    // A null id from the data source is stored as "-1".
                                    item.maxCopiers = it.id.ifNull("-1")
                                    adapter.notifyItemChanged(position, "refresh")
                                }
                            }.show()
                    }

                    R.id.tvThresholdTitle -> {
                        showListDialog(getString(R.string.threshold_for_copiers), thresholdHint)
                    }

                    R.id.tvOfferUrlTitle -> {
                        showListDialog(getString(R.string.offer_url), offerUrlHint)
                    }

                    R.id.ivCopyOfferUrl -> {
                        // Nothing is copied, and no toast is shown, when there is no share URL.
                        if (!item.shareUrl.isNullOrBlank()) {
                            ClipboardUtils.copy(
                                item.shareUrl,
                                getString(R.string.text_copy_successful)
                            )
                        }
                    }
                }
            }
        }
    }

    private fun submitOffers() {
        // all() stops at the first invalid offer, so at most one validation toast appears and
        // later offers go unchecked.
        val offersList = viewModel.offersList
        if (!offersList.all { validateOffer(it) }) return
        if (viewModel.pageType == "edit_open") {
            // The screen closes only when updateOffersLiveData later emits true from this call.
            viewModel.strategyOfferSubmitApi()
        } else {
            // Other page types return the list under the same "offerList" key that newIntent and
            // onRestoreData use.
            intent.putParcelableArrayListExtra(
                "offerList", viewModel.offersList
            )
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Reuses the single lazily built listDialog, swapping its title and adapter before each show.
     */
    fun showListDialog(
        str: String?,
        adapter: RecyclerView.Adapter<*>,
    ) {
        listDialog.setTitle(str)
        listDialog.setAdapter(adapter)
        listDialog.show()
    }

    class HoverAttachListener : OnHoverAttachListener {
        override fun onAttached(hoverView: View) {
            // Raises the row pinned at the top so it casts a shadow over the scrolling rows, and
            // clears it when the row is released.
            ViewCompat.setElevation(hoverView, 10.0f)
        }

        override fun onDetached(hoverView: View) {
            ViewCompat.setElevation(hoverView, 0f)
        }
    }

    companion object {
        /**
         * Builds the launch intent with the "type", "data" and "offerList" keys that onRestoreData
         * reads.
         */
        fun newIntent(
            context: Context,
            pageType: String?,
            strategyBean: StrategyBean?,
            offersList: ArrayList<StrategyOfferBean>?,
        ) = Intent(
            context,
            StStrategyOffersActivity::class.java,
        ).apply {
            putExtra("type", pageType)
            putExtra("data", strategyBean)
            putParcelableArrayListExtra("offerList", offersList)
        }
    }
}
