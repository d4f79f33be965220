/*
 * Shows one named group of symbols as a list inside a symbol search dialog and keeps the scroll
 * position each time the list is redrawn. The category view model supplies per-group lists and an
 * empty/non-empty state, which are collected while the fragment is started. The dialog view model
 * is passed in through setDialogViewModel; it supplies a sort mode and receives selected or
 * followed products. symbolList is what the adapter shows, and allSymbolList is a copy that
 * restoreSymbolList copies back. Taps either select a tradable product or toggle the symbol in the
 * watchlist, and EventBus messages drive loading and toasts only while the fragment is visible.
 */
package cn.com.torrovo.trade.fragment.search

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.bean.FollowProductData
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.trade.viewmodel.SSCategorySymbolListViewModel
import cn.com.torrovo.trade.viewmodel.SymbolSearchDialogViewModel
import java.util.Collections
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionManager
import unnamed.DensityUtil
import unnamed.DividerItemDecoration
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusSubscriber
import unnamed.FragmentSymbolListBinding
import unnamed.EmptyViewBinding
import unnamed.ScrollHelper
import unnamed.ShareMarketManager
import unnamed.ShareProductCopier
import unnamed.SymbolSearchAdapter
import unnamed.SymbolTracker
import org.greenrobot.eventbus.Subscribe
import unnamed.ToastUtils
import unnamed.TradeGuard
import unnamed.UserSession
import unnamed.WatchlistAdapter

class SSCategorySymbolListFragment : BaseMvvmBindingFragment<FragmentSymbolListBinding>(),
    EventBusSubscriber {

    /**
     * Read from the fragment arguments, giving an empty string when the key is missing; it is used
     * as the key into the view model's map of lists.
     */
    private val groupName: String by lazy { readGroupNameArgument() }
    private val observers: WatchlistAdapter by lazy { createObservers() }

    private var adapter: SymbolSearchAdapter? = null
    /**
     * Set by the scroll listener in initView; while it is true, onFragmentVisible skips redrawing
     * so the list does not jump under the user's finger.
     */
    private var scrolling = false
    private lateinit var categoryViewModel: SSCategorySymbolListViewModel
    /**
     * Must be set before initListener runs, or the sort flow is never collected; while it is null,
     * selecting and following skip their dialog calls.
     */
    private var dialogViewModel: SymbolSearchDialogViewModel? = null

    val tracker: SymbolTracker by lazy { createTracker() }
    val symbolList: ArrayList<SymbolItemBean> = ArrayList()
    val allSymbolList: ArrayList<SymbolItemBean> = ArrayList()
    private val loginChecker: TradeGuard by lazy { createLoginChecker() }

    override fun onFragmentVisible() {
        // `!= true` treats a missing dialog view model as a pager that is not scrolling.
        if (symbolList.isNotEmpty() && !scrolling && dialogViewModel?.isCategoryPagerScrolling != true) {
            submitListKeepScroll()
        }
    }

    companion object {
        private const val KEY_GROUP_NAME = "SS_CATEGORY_SYMBOL_GROUP_NAME"

        fun newInstance(groupName: String): SSCategorySymbolListFragment {
            return SSCategorySymbolListFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_GROUP_NAME, groupName)
                }
            }
        }
    }

    /**
     * Each collector is bound to STARTED through flowWithLifecycle, so it stops below that state
     * and starts again later; collectLatest cancels a block that has not finished when a newer
     * value arrives.
     */
    override fun initListener() {
        lifecycleScope.launch {
            categoryViewModel.symbolListState.flowWithLifecycle(
                lifecycle,
                Lifecycle.State.STARTED
            ).collectLatest { state ->
                when (state) {
                    SearchState.NotEmpty -> {
                        binding.emptyStub.visibility = View.GONE
                        binding.recyclerView.visibility = View.VISIBLE
                    }

                    SearchState.Empty -> {
                        binding.emptyStub.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    }
                }
            }
        }

        lifecycleScope.launch {
            // The flow emits a map keyed by group name; an emission with no entry for this group
            // is skipped, so it leaves the current list as it is.
            categoryViewModel.symbolList.flowWithLifecycle(
                lifecycle,
                Lifecycle.State.STARTED
            ).collectLatest { data ->
                val list = data[groupName] ?: return@collectLatest

                symbolList.clear()
                symbolList.addAll(list)
                // Only the watchlist group refreshes allSymbolList here; for other groups,
                // restoreSymbolList falls back to what updateSymbolList last stored.
                if (groupName == getString(R.string.watchlist)) {
                    allSymbolList.clear()
                    allSymbolList.addAll(list)
                }
                submitListKeepScroll()
            }
        }

        lifecycleScope.launch {
            dialogViewModel?.sortCategorySymbolList?.flowWithLifecycle(
                lifecycle,
                Lifecycle.State.STARTED
            )?.collectLatest { sortState ->
                if (adapter != null && symbolList.isNotEmpty()) {
                    // Sorting is ignored until initView has created the adapter and the list has
                    // items; values other than 0, 1 and 2 do nothing.
                    when (sortState) {
                        // 0 brings back the unsorted order before re-sorting
                        0 -> {
                            restoreSymbolList()
                            ScrollHelper.scrollAt(
                                0,
                                symbolList
                            ) { submitListKeepScroll() }
                        }

                        1 -> {
                            ScrollHelper.scrollAt(
                                1,
                                symbolList
                            ) { submitListKeepScroll() }
                        }

                        2 -> {
                            ScrollHelper.scrollAt(
                                2,
                                symbolList
                            ) { submitListKeepScroll() }
                        }
                    }
                }
            }
        }

        // Seeds the state from whatever symbolList holds when the listeners attach, so on a first
        // creation, with an empty list, the state starts as Empty.
        categoryViewModel.setSymbolListState(
            if (symbolList.isNotEmpty()) {
                SearchState.NotEmpty
            } else {
                SearchState.Empty
            }
        )
    }

    /**
     * Replaces both the shown list and the restore copy, so a later sort mode 0 returns to this
     * data; it does not call submitListKeepScroll itself.
     */
    fun updateSymbolList(data: List<SymbolItemBean>) {
        symbolList.clear()
        symbolList.addAll(data)
        allSymbolList.clear()
        allSymbolList.addAll(data)
        ScrollHelper.scrollAt(0, symbolList)
    }

    fun restoreSymbolList() {
        symbolList.clear()
        symbolList.addAll(allSymbolList)
    }

    fun setDialogViewModel(viewModel: SymbolSearchDialogViewModel) {
        dialogViewModel = viewModel
    }

    override fun initView() {
        // submitListKeepScroll casts this layout manager to LinearLayoutManager.
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(context)
        binding.recyclerView.setHasFixedSize(true)
        adapter = SymbolSearchAdapter()
        binding.recyclerView.adapter = adapter
        // With no item animator, no change animations run on each resubmission of the list.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(DensityUtil.dp2px(8))
        )

        binding.emptyStub.setOnInflateListener { _, view ->
            EmptyViewBinding.bind(view).emptyView.setHintMessage(getString(R.string.no_symbols))
        }

        // The click is recorded through the tracker before the symbol is selected.
        adapter?.setOnItemClick { position, data ->
            tracker.track("", data.product.symbol, groupName, position, "1")
            selectSymbol(data)
        }

        adapter?.setOnTradeClick { data ->
            val after = loginChecker.intercept {
                toggleOptional(data)
            }
            // When intercept returns false, the toggle runs here directly; when it returns true,
            // it is left to the block passed to intercept.
            if (!after) {
                toggleOptional(data)
            }
        }

        ShareProductCopier.attachScrollListener(binding.recyclerView) { isScrolling, _, _ ->
            scrolling = isScrolling
        }
    }

    /**
     * Records the first visible row and its pixel top, submits a new list, and once the diff has
     * been committed posts a scroll back to that row. Example: row 12 with top -30 and a new list
     * of 5 items gives target 4 at offset -30. An empty new list, or no visible row (pos -1),
     * gives a negative target, so no scroll happens.
     */
    fun submitListKeepScroll() {
        val lm = binding.recyclerView.layoutManager as LinearLayoutManager
        val pos = lm.findFirstVisibleItemPosition()
        val v = lm.findViewByPosition(pos)
        val top = v?.top ?: 0
        // The adapter receives the result of copy rather than symbolList itself, which later
        // clear/addAll calls change in place.
        val newList = ShareProductCopier.copy(symbolList)
        // Restore scroll after commit
        adapter?.submitList(newList) {
            binding.recyclerView.post {
                val target = pos.coerceAtMost(newList.size - 1)
                if (target >= 0) lm.scrollToPositionWithOffset(target, top)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment; registerObservers then forces the lazy
        // observers, tracker and login checker into being.
        categoryViewModel = ViewModelProvider(this).get(SSCategorySymbolListViewModel::class.java)
        categoryViewModel.context = requireActivity()
        registerObservers()

        // The check keeps the fragment from being registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(dataEvent: DataEvent) {
        when (dataEvent.tag) {
            "watchlist_add_or_remove_loading" -> {
                // A payload that is not a Boolean is ignored. When the fragment is not visible,
                // only hiding is done, so a spinner is never shown for a hidden page but is also
                // never left showing.
                val isLoading = dataEvent.data as? Boolean ?: return
                if (isVisible.not()) {
                    if (!isLoading) {
                        hideLoading()
                    }
                    return
                }
                if (isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }

            "optional_product_list_add_success" -> {
                // Toasts appear only from the visible fragment.
                if (isVisible.not()) {
                    return
                }
                ToastUtils.showToast(getString(R.string.added_to_favorites))
            }

            "optional_product_list_delete_success" -> {
                if (isVisible.not()) {
                    return
                }
                ToastUtils.showToast(getString(R.string.removed_from_favorites))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the AccountSessionManager registration is dropped here; the EventBus subscription
        // stays until onDestroy.
        unregisterEventBus()
    }

    override fun onResume() {
        super.onResume()
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
        // On every resume, the optional flags of the current list are synced again for this group.
        categoryViewModel.syncOptionalInList(groupName, symbolList)
    }

    fun unregisterEventBus() {
        AccountSessionManager.getInstance().unregister(this)
    }

    private fun registerObservers() {
        observers.register(tracker)
        observers.register(loginChecker)
    }
    private fun readGroupNameArgument(): String {
        return arguments?.getString(KEY_GROUP_NAME).orEmpty()
    }

    fun createObservers(): WatchlistAdapter {
        return WatchlistAdapter(this)
    }

    private fun createTracker(): SymbolTracker {
        return SymbolTracker()
    }

    private fun createLoginChecker(): TradeGuard {
        return TradeGuard(this)
    }

    /**
     * After the view model toggles the symbol, isAdd is true when the symbol is found in
     * ShareMarketManager.tempList, and that flag goes to the dialog as a FollowProductData.
     */
    fun toggleOptional(operate: SymbolItemBean) {
        categoryViewModel.toggleOptional(groupName, operate, symbolList)
        dialogViewModel?.let {
            val collect = operate.product.symbol
            var isAdd = false
            for (tmp in ShareMarketManager.tempList) {
                if (tmp.symbol == operate.product.symbol) {
                    isAdd = true
                    break
                }
            }
            it.followProduct(FollowProductData(collect, isAdd))
        }
    }

    /**
     * The `return` inside forEach leaves selectSymbol itself, not just the current item. The
     * enable "0" check on the tapped item fires on the first pass, so it only runs when
     * productList has items. A case-insensitive exact match with enable "1" or "2" selects the
     * product and records a search without dismissing the dialog.
     */
    fun selectSymbol(operate: SymbolItemBean) {
        if (ShareMarketManager.productList.isEmpty()) {
            return
        }
        ShareMarketManager.productList.forEach { item ->
            if ("0" == operate.product.enable) {
                ToastUtils.showToast(getString(R.string.this_symbol_is_untradable))
                return
            }
            if (item.symbol.equals(operate.product.symbol, true)) {
                if ("2" == item.enable || "1" == item.enable) {
                    categoryViewModel.addSearchRecord(
                        UserSession.getUserId(),
                        operate.product.symbol, operate.product.symbol
                    )
                    dialogViewModel?.selectProduct(item)
                    return
                }
            }
        }

        // Fallback when no exact match qualified: it gathers products with enable "2" whose symbol
        // contains the tapped symbol, ignoring case.
        val tmpList = ArrayList<ShareProductData>()
        ShareMarketManager.productList.forEach { item ->
            if ("2" == item.enable) {
                if (item.symbol.lowercase().contains(operate.product.symbol.lowercase())) {
                    tmpList.add(item)
                }
            }
        }
        if (tmpList.isNotEmpty()) {
            if (tmpList.size > 1) {
                // Shortest symbol first; for example, for "EUR" the candidates "EURUSDm" and
                // "EURUSD" order as "EURUSD", "EURUSDm". The sort is stable, so equal lengths keep
                // the productList order.
                Collections.sort(tmpList) { o1: ShareProductData, o2: ShareProductData ->
                   compareBySymbolLength(o1, o2)
                }
            }
            tmpList.firstOrNull()?.let {
                dialogViewModel?.selectProduct(it)
            }
            // The dialog is dismissed and a search recorded only when the fallback found a
            // candidate.
            dialogViewModel?.dismissDialog()
            categoryViewModel.addSearchRecord(
                UserSession.getUserId(),
                operate.product.symbol, operate.product.symbol
            )
        }
    }

    /**
     * Subtracting lengths cannot overflow, since both are non-negative.
     */
    private fun compareBySymbolLength(o1: ShareProductData, o2: ShareProductData): Int {
        return o1.symbol.length - o2.symbol.length
    }
}
