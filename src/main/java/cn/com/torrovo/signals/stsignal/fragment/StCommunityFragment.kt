/*
 * Shows a paged strategy list that can be sorted and filtered, with a search bar and a sort/filter
 * header at its top. List state lives in a view model owned by the parent fragment, so filters,
 * sort index, scroll distance and page number outlast this fragment's view. Sort and filter
 * dialogs, and preset strings posted to the activity-wide MainViewModel, write filter beans and a
 * sort code into that view model and then call refresh; uiListLiveData feeds the results back into
 * the adapter. A scroll listener adds up dy to show a floating copy of the sort bar, and EventBus
 * account messages reset paging and reload. onRestoreData registers with EventBus and
 * onDestroyView unregisters, so the two must stay paired.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.BottomCommunityFilterDialog
import cn.com.torrovo.common.view.popup.adapter.StCommunityFilterBean
import cn.com.torrovo.common.vm.MainViewModel
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.signals.stsignal.activity.StSignalSearchActivity
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.signals.stsignal.viewmodel.StCommunityViewModel
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.util.opt.PerfTraceUtil
import cn.com.torrovo.widget.NoDataScrollView
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.NavigationTarget
import unnamed.AnalyticsTracker
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.SearchBinding
import unnamed.ShareMarketManager
import unnamed.StCommunityAdapter
import unnamed.StCommunityBinding
import unnamed.StCommunityHeaderBinding
import unnamed.StCommunityMainBinding
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.ifNull
import unnamed.observeListData
import unnamed.setOnItemClickNoRepeat

class StCommunityFragment : BaseMvvmBindingFragment<StCommunityBinding>() {
    /**
     * Scoped to the activity; its communityLiveData carries a preset filter name posted from
     * elsewhere, which initListener consumes.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Owned by the parent fragment, so this state survives view recreation and is shared with
     * anything else that uses the parent as its owner.
     */
    private val communityViewModel by viewModels<StCommunityViewModel>(
        ownerProducer = { requireParentFragment() }
    )
    /**
     * First list header; its measured height is the scroll threshold at which the floating sort
     * bar appears.
     */
    private val mainBinding by lazy {
        StCommunityMainBinding.inflate(layoutInflater)
    }

    /**
     * Binds to views already inside mainBinding's root rather than inflating a separate layout.
     */
    private val searchBarBinding by lazy {
        SearchBinding.bind(mainBinding.root)
    }

    private val headerBinding by lazy {
        StCommunityHeaderBinding.inflate(layoutInflater)
    }

    /**
     * With isUseEmpty set, the adapter shows the "no records" view whenever its data is empty.
     */
    private val adapter by lazy {
        StCommunityAdapter().apply {
            val noDataView = NoDataScrollView(requireContext())
            noDataView.setHintMessage(getString(R.string.no_records_found))
            setEmptyView(noDataView)
            isUseEmpty = true
        }

    }
    /**
     * Up arrow, used only for sort index 4 (risk band low to high); returnBottomDrawable marks the
     * descending sorts 0 to 3.
     */
    private val returnTopDrawable by lazy {
        ContextCompat.getDrawable(
            VauApplication.context,
            R.drawable.icon_source2_community_return_top
        )?.apply {
            setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
        }
    }

    private val returnBottomDrawable by lazy {
        ContextCompat.getDrawable(
            VauApplication.context,
            R.drawable.icon_source2_community_return_bottom
        )?.apply {
            setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
        }
    }

    /**
     * Indexed by sort position 0 to 4 and must keep the same order as the sortDialog list and the
     * applySortIndex branches; for example, position 2 shows the copiers label and sends
     * overallSort "2".
     */
    private val sortTitles by lazy {
        listOf(
            getString(R.string.rating),
            getString(R.string.signal_filter_detail_return),
            getString(R.string.copiers),
            getString(R.string.win_rate),
            getString(R.string.risk_band)
        )
    }

    private val filterDialog by lazy {
        BottomCommunityFilterDialog.BottomCommunityFilterDialogBuilder(requireActivity())
            .build()
    }

    /**
     * Built lazily once, so the index given here is only the first one; showSortDialog sets the
     * current index again on every show.
     */
    private val sortDialog by lazy {
        BottomSelectListDialog.Builder(requireActivity())
            .setTitle(getString(R.string.sort_by))
            .setSelectedIndex(communityViewModel.selectQuickIndex)
            .setDataList(
                arrayListOf(
                    getString(R.string.rating_high_to_low),
                    getString(R.string.return_high_to_low),
                    getString(R.string.copiers_high_to_low),
                    getString(R.string.win_rate_high_to_low),
                    getString(R.string.risk_band_low_to_high),
                )
            )
            .setOnItemClickListener { pos ->
                applySort(pos)
                // Tracking runs after applySort, so the reload has already been requested by the
                // time the event is sent.
                communityViewModel.sensorsTrack(pos)
            }.build()
    }

    override fun initListener() {
        super.initListener()
        // onRefresh passes the active sort code to the adapter once fresh data arrives;
        // onLoadComplete ends the first-frame trace started in onCreateView and stops the skeleton
        // started in initView.
        communityViewModel.uiListLiveData.observeListData(
            viewLifecycleOwner,
            adapter,
            binding.refreshLayout,
            onRefresh = {
                hideLoading()
                adapter.setSortType(communityViewModel.overallSort)
            },
            onLoadComplete = {
                PerfTraceUtil.stopTrace(PerfTraceUtil.StartTrace.Perf_v6_Signals_strategy_First_Finish)
                binding.skeletonView.stopAnimation()
            },
        )

        // Apply the filter preset posted through the shared view model
        mainViewModel.communityLiveData.observe(this) { filter ->
            if (filter == null) return@observe

            // Only the rating bean is reset to "All" before each preset; the return, risk band,
            // win rate and trading beans keep their earlier values unless the branch below sets
            // them.
            communityViewModel.clearData()
            communityViewModel.dataRatingBean = StCommunityFilterBean(
                2,
                getString(R.string.all),
                "0",
                null,
                "2"
            )

            // Each preset sets a time window and optional thresholds, then applySort chooses the
            // sort and triggers the reload. For example, "strategy_low_risk_return" gives 3
            // months, return "0.5", risk band "6" and index 1 (overallSort "1"). An unmatched
            // string clears the data but requests no reload here.
            when (filter) {
                "strategy_default" -> {
                    communityViewModel.dataRatingBean = StCommunityFilterBean(
                        2,
                        getString(R.string.all),
                        "0",
                        null,
                        "2"
                    )
                    communityViewModel.dataTimeBean = StCommunityFilterBean(
                        2,
                        getString(R.string.last_x_months, "3"),
                        "3",
                        null
                    )
                    applySort(0)
                }

                "strategy_most_copied" -> {
                    communityViewModel.dataTimeBean = StCommunityFilterBean(
                        2,
                        getString(R.string.last_x_months, "3"),
                        "3",
                        null,
                        "1"
                    )
                    applySort(2)
                }

                "strategy_low_risk_return" -> {
                    communityViewModel.dataTimeBean = StCommunityFilterBean(
                        2,
                        getString(R.string.last_x_months, "3"),
                        "3",
                        null,
                        "1"
                    )
                    communityViewModel.dataReturnBean = StCommunityFilterBean(
                        2,
                        ">50%",
                        "0.5",
                        null,
                        "2"
                    )
                    communityViewModel.dataRiskBandBean = StCommunityFilterBean(
                        2,
                        "<=6",
                        "6",
                        null,
                        "3"
                    )
                    applySort(1)
                }

                "strategy_high_win_rate" -> {
                    communityViewModel.dataTimeBean = StCommunityFilterBean(
                        2,
                        getString(R.string.last_x_months, "3"),
                        "3",
                        null,
                        "1"
                    )
                    communityViewModel.dataReturnBean = StCommunityFilterBean(
                        2,
                        ">50%",
                        "0.5",
                        null,
                        "2"
                    )
                    communityViewModel.dataWinRateBean = StCommunityFilterBean(
                        2,
                        ">70%",
                        "0.7",
                        null,
                        "4"
                    )
                    applySort(3)
                }

                "strategy_highest_return" -> {
                    communityViewModel.dataTimeBean = StCommunityFilterBean(
                        2,
                        getString(R.string.last_x_months, "12"),
                        "12",
                        null,
                        "1"
                    )
                    applySort(1)
                }
            }

            // Clearing the value marks the preset as used, so the null check above skips it on
            // later deliveries.
            mainViewModel.communityLiveData.value = null
        }

        // 处理账户类型查询结果的跳转
        viewLifecycleOwner.lifecycleScope.launch {
            // Events are collected only while the view is RESUMED. Anything other than
            // MT4AccountTypeObj is ignored. This answers queryMT4AccountTypeApi, which
            // ensureAccountReady starts.
            communityViewModel.eventFlow.flowWithLifecycle(
                lifecycle,
                Lifecycle.State.RESUMED
            ).collectLatest {
                if (it is MT4AccountTypeObj) {
                    // applyTpe 2 opens the same-name account page; any other value opens the
                    // general account guide. Both paths preselect copy trading.
                    if (it.applyTpe == 2) {
                        val bundle = bundleOf()
                        bundle.putBoolean("isSelectedCopyTrading", true)
                        openActivity(OpenAccoSameNameActivity::class.java, bundle)
                    } else {
                        NavigationTarget.openAccountGuide(
                            requireActivity(),
                            it,
                            0,
                            isSelectedCopyTrading = true
                        )
                    }
                }
            }
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()

        // The field cannot take input (see initView), so a tap acts as a button that opens the
        // search screen once the account gate passes.
        searchBarBinding.etSearch.clickNoRepeat { searchView ->
            if (ensureAccountReady()) return@clickNoRepeat
            openActivity(StSignalSearchActivity::class.java)
        }

        headerBinding.ivInfo.clickNoRepeat { view ->
            BottomContentDialog.BottomContentDialogBuilder(requireActivity())
                .setTitle(getString(R.string.strategy))
                .setContent(getString(R.string.a_signal_provider_or_day_exceeds))
                .build().showDialog()
        }

        headerBinding.tvSort.clickNoRepeat { view ->
            showSortDialog()
        }

        headerBinding.tvFilter.clickNoRepeat { view ->
            showFilterDialog()
        }

        // A null listener still makes the view clickable, so taps on the bar's empty area are
        // consumed instead of reaching the list beneath it.
        binding.layoutSortBar.root.setOnClickListener(null)
        binding.layoutSortBar.tvSort.clickNoRepeat {
            showSortDialog()
        }
        binding.layoutSortBar.tvFilter.clickNoRepeat {
            showFilterDialog()
        }

    }

    /**
     * Sets the defaults (last 3 months, rating "All") before any preset or filter dialog changes
     * them; the EventBus registration here is undone in onDestroyView.
     */
    override fun onRestoreData(params: Bundle?) {
        EventBus.getDefault().register(this)
        communityViewModel.dataTimeBean = StCommunityFilterBean(
            2,
            getString(R.string.last_x_months, "3"),
            "3",
            null
        )
        communityViewModel.dataRatingBean = StCommunityFilterBean(
            2,
            getString(R.string.all),
            "0",
            null,
            "2"
        )
    }

    override fun initView() {
        // Links the first drawn frame to the trace started in onCreateView and ended in
        // onLoadComplete.
        PerfTraceUtil.addFirstFrameTrace(
            binding.root,
            PerfTraceUtil.StartTrace.Perf_v6_Signals_strategy_Create_First,
            PerfTraceUtil.StartTrace.Perf_v6_Signals_strategy_First_Finish,
        )
        binding.skeletonView.startAnimation()

        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(activity)
        binding.recyclerView.isNestedScrollingEnabled = false
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(sortBarScrollListener)
        // Headers are added in order, the search block first and then the sort/filter header, so
        // the floating-bar threshold is measured on the topmost header.
        adapter.resetAdapterState()
        adapter.addHeaderView(
            mainBinding.root
        )
        adapter.addHeaderView(
            headerBinding.root
        )
        // Pull-down reloads from the first page; pull-up asks the view model for the next page.
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(layout: RefreshLayout) {
                communityViewModel.refresh()
            }

            override fun onLoadMore(layout: RefreshLayout) {
                communityViewModel.loadMore()
            }

        })

        searchBarBinding.etSearch.setHint(R.string.search_strategy_or_signal_provider)
        // With focus disabled and TYPE_NULL input, a tap opens no keyboard and goes only to the
        // click handler set in onAfterInit.
        searchBarBinding.etSearch.isFocusable = false
        searchBarBinding.etSearch.isFocusableInTouchMode = false
        searchBarBinding.etSearch.inputType = InputType.TYPE_NULL

        // The six beans come back in the same order that showFilterDialog passes them to
        // restoreFilters: time, rating, return, risk band, win rate, trading. The list scrolls to
        // the top before the reload.
        filterDialog.setConfirmClickListener { data1, data2, data3, data4, data5, data6 ->
            communityViewModel.dataTimeBean = data1
            communityViewModel.dataRatingBean = data2
            communityViewModel.dataReturnBean = data3
            communityViewModel.dataRiskBandBean = data4
            communityViewModel.dataWinRateBean = data5
            communityViewModel.dataTradingBean = data6
            scrollToTop()
            showLoading()
            communityViewModel.refresh()
        }

        // getOrNull skips positions that fall outside the data list.
        adapter.setOnItemClickNoRepeat { _, _, position ->
            val item = adapter.data.getOrNull(position)
            if (item != null) {
                StStrategyDetailsActivityMain.startActivity(
                    requireContext(),
                    item.strategyId,
                )
                AnalyticsTracker.logEvent(
                    "ct_strategy_page_view",
                    bundleOf(
                        "Type_of_account" to
                            if (UserSession.isLoggedIn()) {
                                // The account label is "Copy Trading" before "Demo" before "Live"
                                // for logged-in users, and "-" when logged out.
                                if (UserSession.isStAccount()) {
                                    "Copy Trading"
                                } else if (UserSession.isDemo()) {
                                    "Demo"
                                } else {
                                    "Live"
                                }
                            } else {
                                "-"
                            },
                        "Position" to "Community",
                        "Strategy_ID" to item.strategyId.ifNull()
                    )
                )
                communityViewModel.sensorsTrack(item.strategyId.ifNull(), position, "")
            }
        }

        // Uses the scroll listener's rule with the retained distance. The header is not yet
        // measured here, so its height reads 0 and any nonzero retained distance shows the bar; a
        // distance of 0 hides it.
        binding.layoutSortBar.root.isVisible =
            !(communityViewModel.totalScrollDistance < mainBinding.root.measuredHeight
                    || communityViewModel.totalScrollDistance == 0)
        // Applies the retained sort index to both labels and to overallSort.
        applySortIndex(communityViewModel.selectQuickIndex)
    }

    /**
     * totalScrollDistance is a running sum of dy. With a 600 px header, reaching 650 shows the bar
     * and going back to 590 hides it; visibility is set only when it actually changes.
     */
    private val sortBarScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                communityViewModel.totalScrollDistance += dy
                // 滑动超过头部高度时显示悬浮的排序筛选栏
                if (communityViewModel.totalScrollDistance >= mainBinding.root.measuredHeight
                    && communityViewModel.totalScrollDistance != 0
                ) {
                    if (!binding.layoutSortBar.root.isVisible) {
                        binding.layoutSortBar.root.isVisible = true
                    }
                } else if (binding.layoutSortBar.root.isVisible) {
                    binding.layoutSortBar.root.isVisible = false
                }

            }
        }

    /**
     * The sort code is set before refresh so the reload uses it. The loading indicator appears
     * only when rows are already shown; an empty list relies on the adapter's empty view.
     */
    private fun applySort(pos: Int) {
        applySortIndex(pos)
        if (adapter.data.isNotEmpty()) {
            showLoading()
        }
        communityViewModel.refresh()
        scrollToTop()
    }

    private fun showFilterDialog() {
        if (ensureAccountReady()) return
        // Rebuilds the trading categories from the non-null group names on each open, then loads
        // the current beans so the dialog matches the view model.
        filterDialog.updateTradingCategories(ShareMarketManager.getProductGroups().mapNotNull { data -> data.groupName })
        filterDialog.restoreFilters(
            communityViewModel.dataTimeBean,
            communityViewModel.dataRatingBean,
            communityViewModel.dataReturnBean,
            communityViewModel.dataRiskBandBean,
            communityViewModel.dataWinRateBean,
            communityViewModel.dataTradingBean
        )
        filterDialog.showDialog()
        AnalyticsTracker.logEvent("ct_community_filter_btn_click")
    }

    private fun showSortDialog() {
        if (ensureAccountReady()) return
        sortDialog.setSelectedIndex(communityViewModel.selectQuickIndex)
        sortDialog.showDialog()
        AnalyticsTracker.logEvent("ct_community_sort_btn_click")
    }

    /**
     * Returns true when the caller must stop, and false only when an account exists and it is a
     * copy-trading account. Not logged in and not copy trading opens login. No account shows a
     * dialog whose OK starts KYC ("code" "2") when eligible, or otherwise queries the account
     * type, with the result handled through eventFlow.
     */
    private fun ensureAccountReady(): Boolean {
        if (!UserSession.isLoggedIn() && !UserSession.isStAccount()) {
            openActivity(
                LoginActivity::class.java
            )
        } else if (!UserSession.hasAccount()) {
            CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                .setContent(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
                .setStartText(getString(R.string.cancel))
                .setEndText(getString(R.string.ok))
                .setOnEndListener {
                    if (SpManager.isEligibleForWallet()) {
                        activity?.let {
                            KycVerifyHelper.startVerify(
                                it,
                                hashMapOf(
                                    "code" to "2",
                                    "createCopyTradingAccount" to "1"
                                )
                            )
                        }
                    } else {
                        communityViewModel.queryMT4AccountTypeApi()
                    }
                }.create().showDialog()
        } else if (UserSession.hasAccount() && UserSession.isStAccount()) {
            return false
        } else if (!UserSession.isStAccount()) {
            // This branch is reached only when an account exists but is not copy trading, so the
            // dialog sends the user to account management.
            CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                .setContent(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
                .setEndText(getString(R.string.confirm))
                .setOnEndListener {
                    openActivity(
                        AccountManagerActivity::class.java
                    )
                }.create().showDialog()
        }
        return true
    }

    /**
     * An out-of-range index sets null label text, and because no branch matches, overallSort keeps
     * its earlier value. The codes map 0→"7", 1→"1", 2→"2", 3→"3", 4→"4".
     */
    private fun applySortIndex(sortIndex: Int) {
        headerBinding.tvSort.text = sortTitles.getOrNull(sortIndex)
        binding.layoutSortBar.tvSort.text = sortTitles.getOrNull(sortIndex)
        communityViewModel.selectQuickIndex = sortIndex
        when (sortIndex) {
            0 -> {
                headerBinding.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                binding.layoutSortBar.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                // Rating降序
                communityViewModel.overallSort = "7"
            }

            1 -> {
                headerBinding.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                binding.layoutSortBar.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                // return降序
                communityViewModel.overallSort = "1"
            }

            2 -> {
                headerBinding.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                binding.layoutSortBar.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                // copier降序
                communityViewModel.overallSort = "2"
            }

            3 -> {
                headerBinding.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                binding.layoutSortBar.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnBottomDrawable,
                    null,
                    null,
                    null
                )
                // 胜率降序
                communityViewModel.overallSort = "3"
            }

            4 -> {
                headerBinding.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnTopDrawable,
                    null,
                    null,
                    null
                )
                binding.layoutSortBar.tvSort.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    returnTopDrawable,
                    null,
                    null,
                    null
                )
                // 风险等级从低到高
                communityViewModel.overallSort = "4"
            }
        }

    }

    /**
     * scrollToPosition jumps without reporting the distance as dy, so the running sum is reset by
     * hand to keep the floating bar rule correct.
     */
    private fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
        communityViewModel.totalScrollDistance = 0
    }

    /**
     * Sets the first page and clears the rows but loads nothing; callers must request the reload,
     * as onMsgEvent does.
     */
    fun resetOnAccountChange() {
        communityViewModel.pageNum = 1
        communityViewModel.clearData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Starts the trace that addFirstFrameTrace in initView and onLoadComplete later close.
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_Signals_strategy_Create_First)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. Only the three account messages act, resetting the page,
     * reloading and then scrolling to the top; all other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        when (msg) {
            "switch_account",
            "after_logout_reset",
            "unbind_account" -> {
                resetOnAccountChange()
                communityViewModel.refresh()
                scrollToTop()
            }
        }

    }

    companion object

}
