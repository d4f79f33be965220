/*
 * Shows one tab of the copy-trading search screen, chosen by the "type" and "tab_type" arguments:
 * top strategies, top signal providers, or search results for strategies, signal providers or
 * symbols. Every instance shares the activity-scoped StSignalSearchViewModel, so search text, page
 * counters and result LiveData are common across tabs. initData binds the matching LiveData to one
 * lazily built adapter and shows it through switchAdapter. fetchData maps the tab to the right
 * view-model query. On the symbols tab, a tapped symbol triggers a strategy query whose results
 * replace the symbol list.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.strategy.SearchStrategyBean
import cn.com.torrovo.data.strategy.StTopBean
import cn.com.torrovo.signals.stsignal.activity.StSignalDetailsActivity
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.signals.stsignal.viewmodel.StSignalSearchViewModel
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.NoDataView
import unnamed.AnalyticsTracker
import unnamed.BaseListAdapter
import unnamed.FragmentStSearchItemBinding
import unnamed.ItemSymbolHeaderBinding
import unnamed.StrategySearchResultAdapter
import unnamed.ShareMarketManager
import unnamed.StringUtils
import unnamed.SymbolListAdapter
import unnamed.TopListAdapter
import unnamed.addChildClickListener
import unnamed.addItemClickListener
import unnamed.bindTo
import androidx.core.os.bundleOf

class StSearchItemFragment : BaseMvvmBindingFragment<FragmentStSearchItemBinding>()  {

    companion object {
         /**
          * Both values go into the arguments bundle. type is compared against "top" and "search",
          * and tabType against the strategies, signal_providers and symbols string resources, so
          * any other value leaves the fragment with no adapter bound in initData.
          */
         fun newInstance(type: String?, tabType: String?): StSearchItemFragment {
            val bundle = Bundle().apply {
                putString("type", type)
                putString("tab_type", tabType)
            }
            return StSearchItemFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Scoped to the host activity, so sibling tab fragments read and write the same search text,
     * page counters and LiveData.
     */
    private val viewModel: StSignalSearchViewModel by activityViewModels()
    private val type by lazy { arguments?.getString("type") }
    /**
     * Stays null until onRestoreData copies it from the arguments, and every tabType comparison
     * below depends on that having happened first.
     */
    private var tabType: String? = null

    /**
     * Holds the symbol list filtered locally by filterSymbols, under a header row. It is the only
     * adapter for which switchAdapter turns load-more off on a search tab.
     */
    val symbolAdapter by lazy {
        SymbolListAdapter().apply {
            addHeaderView(ItemSymbolHeaderBinding.inflate(this@StSearchItemFragment.layoutInflater).root)
            setEmptyView(createEmptyView())
        }
    }
    /**
     * The constructor flags pick the strategy or signal-provider variants. Each adapter builds its
     * own empty view with requireContext, so these must first be touched while the fragment is
     * attached.
     */
    val topStrategyAdapter by lazy { TopListAdapter(true).apply { setEmptyView(createEmptyView()) } }
    val topSignalAdapter by lazy { TopListAdapter(false).apply { setEmptyView(createEmptyView()) } }
    val searchStrategyAdapter by lazy { StrategySearchResultAdapter(false, true).apply { setEmptyView(createEmptyView()) } }
    val searchSignalAdapter by lazy { StrategySearchResultAdapter(true, true).apply { setEmptyView(createEmptyView()) } }
    val symbolResultAdapter by lazy { StrategySearchResultAdapter(false, false).apply { setEmptyView(createEmptyView()) } }

    override fun initData() {
        super.initData()

        // Top tabs load once here. Search tabs load from onResume and the event flows instead.
        if (type == "top") {
            fetchData()
        }

        // 绑定数据
        if (type == "top" && tabType == getString(R.string.strategies)) {
            viewModel.topStrategiesLiveData.bindTo(viewLifecycleOwner, topStrategyAdapter)
            switchAdapter(topStrategyAdapter)
        } else if (type == "top" && tabType == getString(R.string.signal_providers)) {
            viewModel.topSignalLiveData.bindTo(viewLifecycleOwner, topSignalAdapter)
            switchAdapter(topSignalAdapter)
        } else if (type == "search" && tabType == getString(R.string.strategies)){
            // For search tabs the callback runs when results arrive and passes the current input
            // text to the adapter's search().
            viewModel.searchStrategiesLiveData.bindTo(viewLifecycleOwner, searchStrategyAdapter, binding.root) {
                searchStrategyAdapter.search(viewModel.inputSearchLiveData.value.toString())
            }
            switchAdapter(searchStrategyAdapter)
        } else if (type == "search" && tabType == getString(R.string.signal_providers)){
            viewModel.searchSignalLiveData.bindTo(viewLifecycleOwner, searchSignalAdapter, binding.root) {
                searchSignalAdapter.search(viewModel.inputSearchLiveData.value.toString())
            }
            switchAdapter(searchSignalAdapter)
        } else if (type == "search" && tabType == getString(R.string.symbols)){
            // This callback only swaps in the result adapter, so the locally matched symbols shown
            // by filterSymbols stay visible until a by-symbol result arrives.
            viewModel.searchStrategiesBySymbolsLiveData.bindTo(viewLifecycleOwner, symbolResultAdapter, binding.root) {
                switchAdapter(symbolResultAdapter)
            }
            filterSymbols(viewModel.inputSearchLiveData.value.toString())
        }

        // Both collectors are active only while the fragment is RESUMED. Collection stops when it
        // drops below that state and restarts on return.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.clickEventFlow
                    .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                    .collect {
                        // A search trigger restarts every search tab from page 1.
                        if (type == "search") {
                            fetchData(reSearch = true)
                        }
                    }
            }

            launch {
                viewModel.editorChangeEventFlow
                    .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                    .collect {
                        // Text edits reload only the symbols tab, refiltering its symbol list.
                        if (type == "search" && tabType == getString(R.string.symbols)) {
                            fetchData(reSearch = true)
                        }
                    }
            }
        }


    }

    override fun onAfterInit() {
        super.onAfterInit()
        // 子项点击
        symbolAdapter.addItemClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            val item = symbolAdapter.data.getOrNull(position) as ShareProductData?
            viewModel.searchText = item?.symbol
            viewModel.searchStrategiesBySymbols(true)
        }
        // getOrNull with a nullable cast turns an out-of-range position into a no-op instead of a
        // crash.
        topStrategyAdapter.addItemClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            val data = topStrategyAdapter.data.getOrNull(position) as StTopBean?
            if (data != null) {
                openStrategyDetails(data.clickedStrategyId)
            }
        }
        topSignalAdapter.addItemClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            val data = topSignalAdapter.data.getOrNull(position) as StTopBean?
            if (data != null) {
                openSignalDetails(data.clickedUserId)
                val params = Bundle().apply {
                    putString("Signal_provider_ID", data.clickedUserId)
                }
                AnalyticsTracker.logEvent("ct_community_search_sp_btn_click", params)
            }
        }
        // Search results open details and report the click through the view model. They also log
        // the typed input as Search_value.
        searchStrategyAdapter.addItemClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            val data = searchStrategyAdapter.data.getOrNull(position) as SearchStrategyBean?
            if (data != null) {
                openStrategyDetails(data.signalId)
                reportStrategyClick(data.signalId)
                val params = Bundle().apply {
                    putString("Search_value", viewModel.inputSearchLiveData.value?.toString())
                    putString("Result_category", "Strategy")
                    putString("Result", data.signalId)
                }
                AnalyticsTracker.logEvent("ct_community_search_result_btn_click", params)
            }
        }
        searchSignalAdapter.addItemClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            val data = searchSignalAdapter.data.getOrNull(position) as SearchStrategyBean?
            if (data != null) {
                openSignalDetails(data.stUserId)
                reportUserClick(data.stUserId)
                val params = Bundle().apply {
                    putString("Search_value", viewModel.inputSearchLiveData.value?.toString())
                    putString("Result_category", "Signal_provider")
                    putString("Result", data.stUserId)
                }
                AnalyticsTracker.logEvent("ct_community_search_result_btn_click", params)
            }
        }
        // Symbol results log viewModel.searchText, the symbol that was tapped, instead of the
        // typed input.
        symbolResultAdapter.addItemClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            val data = symbolResultAdapter.data.getOrNull(position) as SearchStrategyBean?
            if (data != null) {
                openStrategyDetails(data.signalId)
                reportStrategyClick(data.signalId)
                val params = Bundle().apply {
                    putString("Search_value", viewModel.searchText)
                    putString("Result_category", "Symbol")
                    putString("Result", data.signalId)
                }
                AnalyticsTracker.logEvent("ct_community_search_result_btn_click", params)
            }
        }

        // The row button goes through openStrategy, which may open the orders screen instead of
        // details. Unlike a row tap, it logs no search-result event.
        searchStrategyAdapter.addChildClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            when (view.id) {
                R.id.tvButton -> {
                    val data = searchStrategyAdapter.data.getOrNull(position) as SearchStrategyBean?
                    if (data != null) {
                        openStrategy(data)
                        reportStrategyClick(data.signalId)
                    }
                }
            }
        }
        // The signal button matches a row tap except that it logs no search-result event.
        searchSignalAdapter.addChildClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            when (view.id) {
                R.id.tvButton -> {
                    val data = searchSignalAdapter.data.getOrNull(position) as SearchStrategyBean?
                    if (data != null) {
                        openSignalDetails(data.stUserId)
                        reportUserClick(data.stUserId)
                    }
                }
            }
        }
        symbolResultAdapter.addChildClickListener { adapter: BaseListAdapter<*>, view: View, position: Int ->
            when (view.id) {
                R.id.tvButton -> {
                    val data = symbolResultAdapter.data.getOrNull(position) as SearchStrategyBean?
                    if (data != null) {
                        openStrategy(data)

                        reportStrategyClick(data.signalId)
                    }
                }
            }
        }

        // Load more advances only this tab's page counter, then calls fetchData with both flags
        // false, which requests that page without resetting. Top tabs never reach this because
        // load more is disabled for them.
        binding.root.setOnLoadMoreListener {
            if (type == "search" && tabType == getString(R.string.strategies)) {
                viewModel.searchStrategiesPage = viewModel.searchStrategiesPage + 1
            }
            if (type == "search" && tabType == getString(R.string.signal_providers)) {
                viewModel.searchSignalPage = viewModel.searchSignalPage + 1
            }
            if (type == "search" && tabType == getString(R.string.symbols)) {
                viewModel.searchStrategiesBySymbolsPage = viewModel.searchStrategiesBySymbolsPage + 1
            }
            fetchData()
        }

        // 页面埋点
        if (type == "top" && tabType == getString(R.string.strategies)) {
            AnalyticsTracker.logEvent("ct_community_search_page_view")
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        tabType = arguments?.getString("tab_type")
    }

    override fun initView() {
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(requireContext())
        // 禁用刷新
        binding.root.setEnableRefresh(false)
        // Top lists are single-page, and switchAdapter applies the same rule again whenever it
        // swaps adapters.
        if (type == "top") {
            binding.root.setEnableLoadMore(false)
        }
    }

    // 打开信号源详情
    fun openSignalDetails(stUserId: String?) {
        // Position is always Top_searches here, whichever tab or button opened the provider.
        StSignalDetailsActivity.start(requireContext(), stUserId)
        // 页面埋点
        AnalyticsTracker.logEvent(
            "ct_sp_page_view", bundleOf(
                "Type_of_account" to "Copy Trading",
                "Position" to "Top_searches",
                "Signal_provider_ID" to StringUtils.ifNull(stUserId)
            )
        )
    }

    // 发起查询
    fun fetchData(isCheckSearch: Boolean = false, reSearch: Boolean = false) {
        // reSearch resets the tab's page to 1 and queries again. isCheckSearch does the same only
        // when the input text differs from the adapter's stored search key: typing "gold" on one
        // tab and then switching makes the other tab's onResume requery. With neither flag, the
        // current page counter is requested, which is how load more fetches the next page.
        if (type == "top" && tabType == getString(R.string.strategies)) {
            viewModel.topStrategies()
        } else if (type == "top" && tabType == getString(R.string.signal_providers)) {
            viewModel.topSignal()
        } else if (type == "search" && tabType == getString(R.string.strategies)) {
            if (reSearch) {
                viewModel.searchStrategiesPage = 1
                viewModel.searchStrategies(true)
            } else {
                if (isCheckSearch) {
                    // If the input LiveData holds null, toString() yields the text "null", and
                    // that text is what gets compared and searched.
                    if (viewModel.inputSearchLiveData.value.toString() != searchStrategyAdapter.getSearchKey()) {
                        viewModel.searchStrategiesPage = 1
                        viewModel.searchStrategies(true)
                    }
                } else {
                    viewModel.searchStrategies(false)
                }
            }
        } else if (type == "search" && tabType == getString(R.string.signal_providers)) {
            if (reSearch) {
                viewModel.searchSignalPage = 1
                viewModel.searchSignal(true)
            } else {
                if (isCheckSearch) {
                    if (viewModel.inputSearchLiveData.value.toString() != searchSignalAdapter.getSearchKey()) {
                        viewModel.searchSignalPage = 1
                        viewModel.searchSignal(true)
                    }
                } else {
                    viewModel.searchSignal(false)
                }
            }
        } else if (type == "search" && tabType == getString(R.string.symbols)) {
            // A restart on the symbols tab goes back to the local symbol list instead of querying
            // by symbol.
            if (reSearch) {
                viewModel.searchStrategiesBySymbolsPage = 1
                filterSymbols(viewModel.inputSearchLiveData.value.toString())
            } else {
                if (isCheckSearch) {
                    if (viewModel.inputSearchLiveData.value.toString() != symbolAdapter.getSearchKey()) {
                        viewModel.searchStrategiesBySymbolsPage = 1
                        filterSymbols(viewModel.inputSearchLiveData.value.toString())
                    }
                } else {
                    // Without flags, a tab still showing the symbol list just refilters, and
                    // otherwise it pages the by-symbol results.
                    if (binding.recyclerView.adapter == symbolAdapter) {
                        filterSymbols(viewModel.inputSearchLiveData.value.toString())
                    } else {
                        viewModel.searchStrategiesBySymbols(false)
                    }
                }
            }
        }
        // Runs after every branch, including when no query is issued.
        KeyboardUtil.hideSoftInput(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Search tabs re-check on every resume. A tab whose last search key differs from the
        // shared input text reloads from page 1.
        if (type == "search") {
            fetchData(true)
        }
    }

    fun switchAdapter(adapter: BaseListAdapter<*>) {
        // Reassigning only on change keeps the list intact when the same adapter is selected
        // again.
        if (binding.recyclerView.adapter != adapter) {
            binding.recyclerView.adapter = adapter
        }
        // 上拉加载
        binding.root.setEnableLoadMore(binding.recyclerView.adapter != symbolAdapter && type != "top")
    }

    // 空数据视图
    fun createEmptyView(): NoDataView {
        // A new view is built per call, so each adapter owns its own empty view.
        return NoDataView(requireContext()).apply {
            setHintMessage(getString(R.string.no_records_found))
        }
    }

    // 跳转策略订单或策略详情
    private fun openStrategy(data: SearchStrategyBean) {
        // pendingApplyApproval is checked first, so a strategy that is both pending and followed
        // opens as PENDING_REVIEW. A null flag counts as false through == true.
        when {
            data.pendingApplyApproval == true -> {
                // 跳转到订阅未审核的策略
                openActivity(
                    StStrategyOrdersActivity::class.java,
                    Bundle().apply {
                        // The follow state is passed to the orders screen under the data_strategy
                        // key. Only type differs from the followed branch below.
                        putSerializable("data_strategy", StrategyOrderBaseData().apply {
                            type = EnumStrategyFollowState.PENDING_REVIEW
                            signalStrategyId = data.signalId
                            portfolioId = data.followPortFolioId
                            followRequestId = data.followRequestId
                        })
                    }
                )
            }
            data.isFollowed == true -> {
                // 跳转到已经订阅的策略
                openActivity(
                    StStrategyOrdersActivity::class.java,
                    Bundle().apply {
                        putSerializable("data_strategy", StrategyOrderBaseData().apply {
                            type = EnumStrategyFollowState.OPEN
                            signalStrategyId = data.signalId
                            portfolioId = data.followPortFolioId
                            followRequestId = data.followRequestId
                        })
                    }
                )
            }
            else -> {
                // 跳转策略详情页面
                StStrategyDetailsActivityMain.startActivity(requireContext(), data.signalId)
                // Only this details branch logs a strategy page view. The two orders branches log
                // nothing.
                logStrategyPageView(data.signalId)
            }
        }
    }

    // 打开策略详情
    private fun openStrategyDetails(strategyId: String?) {
        StStrategyDetailsActivityMain.startActivity(requireContext(), strategyId)
        logStrategyPageView(strategyId)
    }

    // 页面埋点
    private fun logStrategyPageView(strategyId: String?) {
        // Position is always Top_searches, whichever tab opened the strategy.
        AnalyticsTracker.logEvent(
            "ct_strategy_page_view", bundleOf(
                "Type_of_account" to "Copy Trading",
                "Position" to "Top_searches",
                "Strategy_ID" to StringUtils.ifNull(strategyId)
            )
        )
    }

    /**
     * A null key is matched as an empty string. The key is stored on the adapter for later
     * isCheckSearch comparisons, and showing this adapter turns load more off.
     */
    fun filterSymbols(key: String?) {
        symbolAdapter.apply {
            setData(ShareMarketManager.productList.filter { it.isMatch(key.orEmpty()) }.toMutableList())
            setSearchKey(key)
            switchAdapter(this)
        }
    }

    /**
     * Forwards to userClickApi. Callers pass stUserId values here.
     */
    fun reportUserClick(signalId: String?) {
        viewModel.userClickApi(signalId)
    }

    /**
     * Forwards to strategyClickApi. Callers pass signalId values here.
     */
    fun reportStrategyClick(strategyId: String?) {
        viewModel.strategyClickApi(strategyId)
    }

}
