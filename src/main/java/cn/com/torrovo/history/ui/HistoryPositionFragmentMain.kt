/*
 * Shows a paged list of closed positions with a collapsible panel of closing and net PnL totals
 * above it. Symbol and time taps open bottom dialogs built on the shared view model.
 * Pull-to-refresh, load-more and the error view's retry button all call back into that view model.
 * Its historyStatus LiveData drives the refresh layout and which of the empty or error stubs is
 * visible, while historyData feeds the adapter. Two statistics flows, collected only while the
 * view is started, rewrite the PnL texts and then reapply the stored panel state.
 */
package cn.com.torrovo.history.ui

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.history.data.HistoryOrderStatisticsBean
import cn.com.torrovo.history.viewmodel.HistoryPositionViewModel
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DialogShowStatus
import unnamed.HintListAdapter
import unnamed.HistoryPositionAdapter
import unnamed.HistoryPositionMainBinding
import unnamed.PositionStatus
import unnamed.HistoryNoDataStubBinding
import unnamed.ThemeUtils
import unnamed.animateVisible
import unnamed.applyText
import unnamed.applyTextColor
import unnamed.clickWrap
import unnamed.compareNumber
import unnamed.observeBoolean
import unnamed.ifNull

open class HistoryPositionFragmentMain : BaseMvvmBindingFragment<HistoryPositionMainBinding>() {

    private val viewModel: HistoryPositionViewModel by viewModels()

    /**
     * Built on first use in initView and given the same view model instance that the fragment
     * observes.
     */
    private val adapter by lazy {
        HistoryPositionAdapter(viewModel)
    }

    /**
     * Null until the first symbol tap and replaced on every tap. It is kept so the
     * SYMBOL_FILTER_REQUESTING status can dismiss the newest instance; while null, that dismiss is
     * skipped.
     */
    private var symbolsDialog: BottomSymbolsDialog? = null
    /**
     * Panel state last applied. It starts as Expanded, so the first statistics emission shows the
     * panel with the up arrow unless the user has toggled it first.
     */
    private var state: PanelState = PanelState.Expanded
    /**
     * Built once and reused for every time-filter tap. The cast throws ClassCastException if the
     * fragment's context is not an Activity.
     */
    private val timeDialog: BottomTimeDialog by lazy {
        BottomTimeDialog.BottomTimeDialogBuilder(
            requireContext() as Activity,
            viewModel = viewModel
        ).build()
    }

    /**
     * Shown whenever the view model's pnlDialogShow flag turns true; netPnlDialog below follows
     * netPnlDialogShow the same way.
     */
    private val closingPnlDialog by lazy {
        BottomContentDialog.BottomContentDialogBuilder(requireContext() as Activity)
            .setTitle(getString(R.string.closing_pnl))
            .setContent(getString(R.string.the_current_profit_excluding_other_charges))
            .build()
    }
    private val netPnlDialog by lazy {
        BottomContentDialog.BottomContentDialogBuilder(requireContext() as Activity)
            .setTitle(getString(R.string.net_pnl))
            .setContent(getString(R.string.the_profit_and_including_other_charges))
            .build()
    }
    /**
     * A list dialog holding two title and description entries, charges first and swap second,
     * opened by the chargesDialogShow flag.
     */
    private val chargesDialog by lazy {
        val list = mutableListOf<HintLocalData>()
        list.add(
            HintLocalData(
                getString(R.string.charges),
                getString(R.string.the_commissions_and_all_the_account)
            )
        )
        list.add(
            HintLocalData(
                getString(R.string.swap),
                getString(R.string.the_rollover_interest_either_trading_hours)
            )
        )
        val chargesSwapAdapter = HintListAdapter(requireContext(), list)
        BottomListDialog.Builder(requireActivity())
            .setTitle(getString(R.string.charges_swap_dialog_title))
            .setAdapter(chargesSwapAdapter)
            .create()
    }

    override fun initView() {
        with(binding) {
            tvSymbol.setOnClickListener {
                showSymbolsDialog()
            }
            timeSelectView.clickWrap {
                timeDialog.show()
            }

            tvTimeFilter.clickWrap {
                toggleState()
            }


            recyclerView.layoutManager = WrapContentLinearLayoutManager(requireContext())
            recyclerView.adapter = adapter
            // With no item animator, list changes from submitList redraw at once without change
            // animations.
            recyclerView.itemAnimator = null


            // Paging stays off until the first REFRESH_SUCCESS enables it, so no next page can be
            // requested before a first page exists.
            refreshLayout.setEnableLoadMore(false)
            refreshLayout.setOnRefreshListener {
                viewModel.refreshHistoryData()
            }
            refreshLayout.setOnLoadMoreListener {
                viewModel.loadMoreHistoryData()
            }

            // A ViewStub inflates the first time it is made visible, so this setup runs once, when
            // NO_DATA first shows the empty stub.
            emptyViewStub.setOnInflateListener { _, inflated ->
                val emptyViewBinding = HistoryNoDataStubBinding.bind(inflated)
                emptyViewBinding.noDataView.id = R.id.mEmptyView
                emptyViewBinding.noDataView.setBackgroundColor(
                    ThemeUtils.getAttrColor(
                        requireContext(),
                        R.attr.mainLayoutBg
                    )
                )
                emptyViewBinding.noDataView.setIconResource(
                    ThemeUtils.getAttrResId(
                        requireContext(),
                        R.attr.icNoDataBase
                    )
                )
                emptyViewBinding.noDataView.setHintMessage(getString(R.string.no_records_found))
            }

            // Inflated on the first INIT_ERROR; its retry button starts the same refresh as a
            // pull-down.
            errorViewStub.setOnInflateListener { _, inflated ->
                val errorViewBinding = HistoryNoDataStubBinding.bind(inflated)
                errorViewBinding.noDataView.id = R.id.mErrorView
                errorViewBinding.noDataView.setBackgroundColor(
                    ThemeUtils.getAttrColor(
                        requireContext(),
                        R.attr.mainLayoutBg
                    )
                )
                errorViewBinding.noDataView.setIconResource(
                    ThemeUtils.getAttrResId(
                        requireContext(),
                        R.attr.icNoConnection
                    )
                )
                errorViewBinding.noDataView.setHintMessage(getString(R.string.slow_or_no_internet_connection))
                errorViewBinding.noDataView.setBottomBtnText(getString(R.string.retry))
                errorViewBinding.noDataView.setBottomBtnViewClickListener {
                    viewModel.refreshHistoryData()
                }
            }
        }

    }

    override fun initListener() {
        // Each dialog opens only when its flag in dialogStatus is true; a false value leaves any
        // open dialog as it is.
        viewModel.dialogStatus.observeBoolean(viewLifecycleOwner, DialogShowStatus::pnlDialogShow) {
            if (it) {
                closingPnlDialog.show()
            }
        }
        viewModel.dialogStatus.observeBoolean(
            viewLifecycleOwner,
            DialogShowStatus::netPnlDialogShow
        ) {
            if (it) {
                netPnlDialog.show()
            }
        }
        viewModel.dialogStatus.observeBoolean(
            viewLifecycleOwner,
            DialogShowStatus::chargesDialogShow
        ) {
            if (it) {
                chargesDialog.show()
            }
        }
        viewModel.selectedSymbol.observe(viewLifecycleOwner) {
            // The "ALL" selection shows the generic symbols label; any other selection shows its
            // base symbol.
            binding.tvSymbol.text =
                if (it.symbol == "ALL") getString(R.string.symbols) else it.baseSymbol
        }
        viewModel.timeFilter.observe(viewLifecycleOwner) { timeFilter ->
            binding.tvTimeFilter.text = timeFilter
        }
        viewModel.historyStatus.observe(viewLifecycleOwner) {
            when (it) {
                PositionStatus.INIT_REQUESTING -> {
                    // A new query clears the no-more-data footer so paging works again, and ends
                    // any spinner still left from an earlier load-more.
                    binding.refreshLayout.resetNoMoreData()
                    binding.refreshLayout.finishLoadMore()
                }

                PositionStatus.NO_DATA -> {
                    // An empty first page keeps pull-to-refresh, turns paging off and shows the
                    // empty stub in place of the error stub.
                    binding.refreshLayout.finishRefresh()
                    binding.refreshLayout.setEnableRefresh(true)
                    binding.refreshLayout.setEnableLoadMore(false)
                    binding.errorViewStub.isVisible = false
                    binding.emptyViewStub.isVisible = true
                }

                PositionStatus.REFRESH_SUCCESS -> {
                    binding.refreshLayout.finishRefresh()
                    binding.refreshLayout.setEnableRefresh(true)
                    binding.errorViewStub.isVisible = false
                    binding.emptyViewStub.isVisible = false
                    // Paging is enabled only after a successful first page. Scrolling to position
                    // 0 shows that new page from its start.
                    binding.refreshLayout.setEnableLoadMore(true)
                    binding.recyclerView.smoothScrollToPosition(0)
                }

                PositionStatus.INIT_ERROR -> {
                    // Refresh is turned off here, so after a failed first load only the error
                    // view's retry button starts loading again.
                    binding.refreshLayout.setEnableRefresh(false)
                    binding.errorViewStub.isVisible = true
                    binding.emptyViewStub.isVisible = false
                }

                // These statuses need no change in the view.
                PositionStatus.REFRESH_REQUESTING, PositionStatus.LOAD_REQUESTING_NEXT_PAGE -> {}

                PositionStatus.LOAD_NEXT_PAGE_SUCCESS -> binding.refreshLayout.finishLoadMore()
                // Passing false marks the load-more as failed, so the user can pull up and try
                // again.
                PositionStatus.LOAD_NEXT_PAGE_ERROR -> binding.refreshLayout.finishLoadMore(false)
                // The footer stays in its no-more-data state until the next INIT_REQUESTING resets
                // it.
                PositionStatus.LOAD_NEXT_PAGE_NO_DATA -> binding.refreshLayout.finishLoadMoreWithNoMoreData()
                // Once the view model starts a request for a new filter, the dialog that chose it
                // is closed.
                PositionStatus.SYMBOL_FILTER_REQUESTING -> symbolsDialog?.dismiss()
                PositionStatus.DATE_FILTER_REQUESTING -> timeDialog.dismiss()
            }
        }
        viewModel.historyData.observe(viewLifecycleOwner) {
            // A copy is passed each time, so the adapter never holds the view model's own list
            // object.
            adapter.submitList(it.toMutableList())
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // flowWithLifecycle cancels collection below STARTED and restarts it on return. After
            // each value, a 100 ms pause passes before the stored panel state (arrow icon and
            // statistics visibility) is applied again.
            viewModel.statisticsFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect {
                    updatePnlValues(it)
                    delay(100)
                    applyState(state)
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // A statistics error resets both totals to "--" and then reapplies the panel state, in
            // the same way as a value.
            viewModel.statisticsErrorFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect {
                    resetPnlValues()
                    delay(100)
                    applyState(state)
                }
        }

    }

    /**
     * Each total falls into one of three cases: "--" in the neutral color, below zero in the
     * negative color with its own minus sign, or otherwise the positive color. For example, "-3.5"
     * shows red as "-3.5", "12" shows green as "+12", and a value that compares equal to zero
     * shows green as plain "0".
     */
    private fun updatePnlValues(data: HistoryOrderStatisticsBean) {
        val neutralColor = neutralColor
        val positiveColor = positiveColor
        val negativeColor = negativeColor
        // 更新 closePnl
        data.closePnl.let {
            when {
                it == "--" -> {
                    binding.tvClosingPnl.applyTextColor(neutralColor)
                    binding.tvClosingPnl.applyText("--")
                }

                it.compareNumber("0") == -1 -> {
                    binding.tvClosingPnl.applyTextColor(negativeColor)
                    binding.tvClosingPnl.applyText(it.ifNull("0"))
                }

                else -> {
                    binding.tvClosingPnl.applyTextColor(positiveColor)
                    val pnlText =
                        if (data.closePnl.ifNull("0").compareNumber("0") == 0) "0" else "+${data.closePnl}"
                    binding.tvClosingPnl.applyText(pnlText)
                }
            }
        }

        // 更新 netPnl
        when {
            // Net PnL follows the same three cases as closing PnL. Its zero test is written the
            // other way round but gives the same text.
            data.netPnl == "--" -> {
                binding.tvNetPnl.applyTextColor(neutralColor)
                binding.tvNetPnl.applyText("--")
            }

            data.netPnl.compareNumber("0") == -1 -> {
                binding.tvNetPnl.applyTextColor(negativeColor)
                binding.tvNetPnl.applyText(data.netPnl.ifNull("0"))
            }

            else -> {
                binding.tvNetPnl.applyTextColor(positiveColor)
                val pnlText =
                    if (data.netPnl.ifNull("0").compareNumber("0") != 0) "+${data.netPnl}" else "0"
                binding.tvNetPnl.applyText(pnlText)
            }
        }
    }

    /**
     * Both totals show "--" in the neutral color, matching the "--" case of updatePnlValues.
     */
    private fun resetPnlValues() {
        val neutralColor = neutralColor
        // 更新 closePnl
        binding.tvClosingPnl.applyTextColor(neutralColor)
        binding.tvClosingPnl.applyText("--")
        // 更新 netPnl
        binding.tvNetPnl.applyTextColor(neutralColor)
        binding.tvNetPnl.applyText("--")
    }

    private fun showSymbolsDialog() {
        // A new dialog is built on every tap and stored so the status observer can dismiss it.
        symbolsDialog = BottomSymbolsDialog.BottomSymbolsDialogBuilder(
            requireContext() as Activity,
            viewModel = viewModel
        ).build()
        symbolsDialog?.show()
    }

    private fun toggleState() {
        // Only the new state is worked out here; applyState stores it, so the next statistics
        // emission keeps the user's choice.
        val newState = if (state == PanelState.Collapsed) {
            PanelState.Expanded
        } else {
            PanelState.Collapsed
        }
        applyState(newState)
    }

    /**
     * Neutral comes from a theme attribute and changes with the theme; positive and negative are
     * fixed color resources.
     */
    private val neutralColor by lazy {
        ThemeUtils.getAttrColor(
            requireActivity(),
            R.attr.color_c1e1e1e_cebffffff
        )
    }
    private val positiveColor by lazy {
        ContextCompat.getColor(requireActivity(), R.color.c00c79c)
    }
    /**
     * Open and protected, so a subclass can supply its own negative color.
     */
    protected open val negativeColor: Int by lazy {
        ContextCompat.getColor(requireActivity(), R.color.ce35728)
    }

    private fun applyState(state: PanelState) {
        // The state is stored before the view is updated, so later reapplications from the
        // statistics flows use the latest toggle. Expanded shows the up arrow with the panel
        // visible; Collapsed shows the down arrow with it hidden.
        this.state = state
        val (res: Int, visible: Boolean) = when (state) {
            PanelState.Expanded -> R.drawable.bitmap2_expand_up12x12_c731e1e1e_c61ffffff to true
            PanelState.Collapsed -> R.drawable.bitmap2_expand_down12x12_c731e1e1e_c61ffffff to false
        }
        binding.ivExpand.setImageResource(res)
        binding.statisticsLayout.animateVisible(visible)
    }

    /** A page kept alive beside others (the Trade tab's) shows the closed positions as of when it comes to the front. */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after the view is created.
        viewModel.refreshHistoryData()
    }

    /**
     * Two panel states; as data objects they print readable names in toString.
     */
    sealed class PanelState {
        data object Expanded : PanelState()
        data object Collapsed : PanelState()
    }
}
