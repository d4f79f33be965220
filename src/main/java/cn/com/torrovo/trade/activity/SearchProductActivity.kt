/*
 * The activity shows a search bar over two panes: a popular pane with hot products and recent
 * searches, and a result pane that is filled from ShareMarketManager.productList as the user
 * types. Tapping a result, a history row or a hot item resolves it to an enabled product and opens
 * KLineActivity with its symbol. Result and hot taps also append the symbol to the
 * comma-terminated history string in SpManager and to historyList. The view model drives the hot
 * list through LiveData, watchlist toggles pass through TradeGuard, and EventBus messages redraw
 * adapters or show loading.
 */
package cn.com.torrovo.trade.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.ScrollGridLayoutManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.viewmodel.SearchProductViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionManager
import unnamed.AnalyticsTracker
import unnamed.EmptyBinding
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusSubscriber
import unnamed.ProductListAdapter
import unnamed.RefreshGuard
import unnamed.SearchBinding
import unnamed.SearchProductBinding
import unnamed.ShareMarketManager
import org.greenrobot.eventbus.Subscribe
import unnamed.TradeGuard
import unnamed.UserSession
import unnamed.WatchlistAdapter
import unnamed.WeekTrendAdapter
import unnamed.ifNull
import androidx.core.os.bundleOf

class SearchProductActivity : BaseMvvmActivity<SearchProductBinding, SearchProductViewModel>(), EventBusSubscriber {

    /**
     * Stays null until initData2 builds it, so every call goes through ?. and does nothing before
     * then, including the listener attached in onAfterInit.
     */
    var hotAdapter: WeekTrendAdapter? = null
    /**
     * initData2 replaces this list, while historyAdapter is built lazily over whichever list this
     * field holds when it is first accessed.
     */
    var historyList = arrayListOf<ShareProductData>()
    /**
     * Never reassigned, only cleared and refilled in place on each text change, so searchAdapter,
     * built over this same list, sees new contents once notified.
     */
    var searchResults = arrayListOf<ShareProductData>()

    /**
     * This second binding wraps the same root view as binding and gives access to the search bar
     * views.
     */
    private val searchBinding by lazy { SearchBinding.bind(binding.root) }
    val historyAdapter by lazy { ProductListAdapter(historyList, true) }
    val searchAdapter by lazy { ProductListAdapter(searchResults, true) }
    /**
     * Only used to register loginChecker in setupLoginGuard; it is never attached to a
     * RecyclerView here.
     */
    private val hotProductAdapter by lazy { WatchlistAdapter(this) }
    private val loginChecker by lazy { TradeGuard(this) }

    /**
     * initHotProductsLiveData rebuilds the hot list, refreshHotLiveData only redraws hotAdapter,
     * and refreshAdapterLiveData redraws the history and search adapters.
     */
    override fun onInitListener() {
        viewModel.initHotProductsLiveData.observe(this) {
            loadHotProducts()
        }
        viewModel.refreshHotLiveData.observe(this) {
            hotAdapter?.notifyDataSetChanged()
        }
        viewModel.refreshAdapterLiveData.observe(this) {
            refreshAdapters()
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        searchBinding.searchInput.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val input = s?.toString().ifNull()
                    // Empty input switches back to the popular pane and hides the cancel view, but
                    // searchResults keeps its last contents.
                    if (input.isEmpty()) {
                        searchBinding.cancelView.visibility = View.GONE
                        binding.searchResultLayout.visibility = View.GONE
                        binding.popularLayout.visibility = View.VISIBLE
                    } else {
                        searchBinding.cancelView.visibility = View.VISIBLE
                        binding.searchResultLayout.visibility = View.VISIBLE
                        binding.popularLayout.visibility = View.GONE
                        // For example, typing "AU" fills searchResults with every product whose
                        // isMatch("AU") is true. When nothing matches, the empty stub is shown in
                        // place of the recycler. Making the ViewStub visible inflates it the first
                        // time, which fires the listener set in initView.
                        searchResults.clear()
                        searchResults.addAll(searchProducts(input))
                        searchAdapter.notifyDataSetChanged()
                        if (searchResults.isEmpty()) {
                            binding.emptyStub.visibility = View.VISIBLE
                            binding.searchResultRecycler.visibility = View.GONE
                        } else {
                            binding.emptyStub.visibility = View.GONE
                            binding.searchResultRecycler.visibility = View.VISIBLE
                            searchAdapter.filter(input)
                        }
                    }
                }
            },
        )
        binding.titleBar.setBackClickListener { finish() }
        binding.closeView.setOnClickListener(this)
        searchAdapter.setOnItemClickListener { _, _, position ->
            val history = SpManager.getSearchHistoryKey("")
            // An out-of-range position yields a blank ShareProductData, and its symbol is still
            // appended to the history.
            val product = searchResults.getOrNull(position) ?: ShareProductData()
            // When the stored string already holds a comma, the symbol is appended only if it is
            // not already one of its entries. An empty or comma-less value is always appended to.
            // Each entry ends with a comma, giving "A,B,".
            if (history.contains(",")) {
                // With stored "A,B," and symbol "B", split gives ["A","B",""], so nothing is
                // written. With symbol "C", the stored value becomes "A,B,C,".
                if (!history.split(",").contains(product.symbol)) {
                    SpManager.setSearchHistoryKey(history + product.symbol + ",")
                    historyList.add(product)
                    historyAdapter.notifyDataSetChanged()
                }
            } else {
                // With stored "" and symbol "A", the stored value becomes "A,". historyLayout
                // visibility is not changed here; handleSearchSelection makes it visible when it
                // finds a match.
                SpManager.setSearchHistoryKey(history + product.symbol + ",")
                historyList.add(product)
                historyAdapter.notifyDataSetChanged()
            }
            // The text is read before the delayed clear below, so the analytics event gets what
            // the user typed.
            val input = searchBinding.searchInput.text.toString()
            KeyboardUtil.hideSoftInput(this)
            handleSearchSelection(position, searchResults)
            AnalyticsTracker.logEvent("general_search_action_button_click", bundleOf("Position" to "trade", "Value" to input))
            viewModel.sensorsProductClick("Manual Search", searchResults.getOrNull(position)?.baseSymbol ?: "")
            // Handler() binds to the current thread's looper. After one second, clearing the text
            // runs the watcher's empty branch and returns to the popular pane.
            Handler().postDelayed({ searchBinding.searchInput.setText("") }, 1000L)
        }
        // isOptional is true when the tapped symbol is already in optionalProductList, and it is
        // forwarded unchanged to toggleWatchlist.
        searchAdapter.setOnItemChildClickListener { _, _, position ->
            val product = searchResults.getOrNull(position)
            val isOptional = ShareMarketManager.optionalProductList.any { it.symbol == product?.symbol }
            toggleWatchlist(isOptional, product?.symbol ?: "")
        }
        // A history tap opens the product and records it through handleSearchSelection, but it
        // does not append to the stored history string again.
        historyAdapter.setOnItemClickListener { _, _, position ->
            handleSearchSelection(position, historyList)
            viewModel.sensorsProductClick("Recent", historyList.getOrNull(position)?.baseSymbol ?: "")
        }
        historyAdapter.setOnItemChildClickListener { _, _, position ->
            val product = historyList.getOrNull(position)
            val isOptional = ShareMarketManager.optionalProductList.any { it.symbol == product?.symbol }
            toggleWatchlist(isOptional, product?.symbol ?: "")
        }
        hotAdapter?.setOnItemClickListener(hotItemClickListener)
        searchBinding.cancelView.setOnClickListener(this)
        // Action 2 is MotionEvent.ACTION_MOVE, so dragging the results hides an open keyboard.
        // Returning false leaves the touch for the RecyclerView to scroll.
        binding.searchResultRecycler.setOnTouchListener { v, event ->
            if (event.action == 2 && KeyboardUtil.isShowing(this@SearchProductActivity)) {
                KeyboardUtil.hideSoftInput(v)
            }
            false
        }
    }

    override fun initView() {
        // Registered before the stub is first made visible, so the inflated empty view gets the
        // two-line not-found message.
        binding.emptyStub.setOnInflateListener(
            object : ViewStub.OnInflateListener {
                override fun onInflate(stub: ViewStub, inflated: View) {
                    val message = "${getString(R.string.not_found_desc1)}\n${getString(R.string.not_found_desc2)}"
                    EmptyBinding.bind(inflated).emptyHint.setHintMessage(message)
                }
            },
        )
        searchBinding.searchInput.setHint(R.string.search_instruments)
    }

    override fun initData2() {
        super.initData2()
        // A three-column grid, which matches the cap of three hot products in loadHotProducts.
        val layoutManager = ScrollGridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        binding.hotRecycler.layoutManager = layoutManager
        hotAdapter = WeekTrendAdapter(this, viewModel.hotList, viewModel.weekTrendMap)
        binding.hotRecycler.adapter = hotAdapter
        // Rebuilt from the stored string, keeping only symbols that still map to an enabled
        // product.
        historyList =
            getSearchHistoryItems(
                SpManager.getSearchHistoryKey(""),
            )
        binding.historyRecycler.adapter = historyAdapter
        // INVISIBLE keeps the space the history block takes up while hiding it when there is no
        // history.
        if (historyAdapter.itemCount == 0) {
            binding.historyLayout.visibility = View.INVISIBLE
        } else {
            binding.historyLayout.visibility = View.VISIBLE
        }
        binding.searchResultRecycler.adapter = searchAdapter
        // The account type chooses which hot-products query the view model runs.
        if (UserSession.isStAccount()) {
            viewModel.querySTProductHot()
        } else {
            viewModel.querySearchHot()
        }
        setupLoginGuard()
    }

    override fun refreshData() {
        // When RefreshGuard says to skip, the hot list keeps its current product objects.
        if (RefreshGuard.shouldSkip()) {
            return
        }
        refreshHotList()
    }

    fun toggleWatchlist(
        isOptional: Boolean,
        prodName: String,
    ) {
        // A local function lets the guard's callback and the direct path run the same update. Only
        // the branch taken when isOptional is false logs the watchlist analytics event.
        fun updateWatchlist() {
            if (isOptional) {
                viewModel.updOptionalProd(prodName, true)
            } else {
                viewModel.updOptionalProd(prodName, false)
                AnalyticsTracker.logEvent("general_search_watchlist_button_click", bundleOf("Value" to searchBinding.searchInput.text.toString()))
            }
        }
        // When intercept returns true, the update is left to the callback given to it and is
        // not run here. It runs directly only when intercept returns false.
        if (loginChecker.intercept { updateWatchlist() }) {
            return
        }
        updateWatchlist()
    }

    fun refreshAdapters() {
        historyAdapter.notifyDataSetChanged()
        searchAdapter.notifyDataSetChanged()
    }

    /**
     * A linear scan over every product that keeps productList order. The watcher only calls this
     * with non-empty input.
     */
    fun searchProducts(query: String): ArrayList<ShareProductData> {
        val items = arrayListOf<ShareProductData>()
        val allPs = ShareMarketManager.productList
        for (ps in allPs) {
            if (ps.isMatch(query)) {
                items.add(ps)
            }
        }
        return items
    }

    /**
     * Reads hot symbols under the "Def" key and maps each one to an enabled product. An exact
     * symbol match is tried first, then the first enabled product whose symbol starts with the hot
     * symbol. For example, hot ["XAU","EUR"] with no exact "XAU" product resolves to "XAUUSD" by
     * prefix. Symbols with no match are dropped, duplicates are skipped, and at most three
     * products are kept.
     */
    fun loadHotProducts() {
        val hotProductList = viewModel.hotProductMap["Def"]
        // The list is cleared before the check, so a missing or empty "Def" entry leaves hotList
        // empty and the recycler invisible.
        viewModel.hotList.clear()
        val newProductList = arrayListOf<ShareProductData>()
        if (!hotProductList.isNullOrEmpty()) {
            binding.hotRecycler.visibility = View.VISIBLE
            for (h in hotProductList) {
                val result =
                    ShareMarketManager.productList.firstOrNull { it.symbol == h && "0" != it.enable }
                // The prefix fallback also runs when the exact match was already collected for an
                // earlier hot symbol.
                if (result == null || newProductList.contains(result)) {
                    // no exact match: take the first enabled product whose symbol starts with the hot symbol
                    val regexResult =
                        ShareMarketManager.productList.firstOrNull {
                            it.symbol.startsWith(h) &&
                                "0" != it.enable
                        }
                    if (regexResult != null && !newProductList.contains(regexResult)) {
                        newProductList.add(regexResult)
                    }
                } else {
                    newProductList.add(result)
                }
            }
            if (newProductList.size > 3) {
                viewModel.hotList.addAll(newProductList.subList(0, 3))
            } else {
                viewModel.hotList.addAll(newProductList)
            }
            notifyHotAdapter()
            // Trend data is requested only after hotList holds the final products.
            if (UserSession.isStAccount()) {
                viewModel.querySTHistoryGetRunChart()
            } else {
                viewModel.queryWeekTrend()
            }
        } else {
            binding.hotRecycler.visibility = View.INVISIBLE
        }
    }

    /**
     * Works in two passes over productList. The first pass looks for a case-insensitive exact
     * symbol match among products whose enable is "1" or "2"; if found, it records the search,
     * opens KLineActivity and returns. The second pass collects products whose enable is "2" and
     * whose symbol contains the selected symbol, ignoring case under Locale.ROOT, and opens the
     * shortest one. For example, with selected "eur" and no exact match, the candidates "EURUSD"
     * and "EURUSDm" resolve to "EURUSD".
     */
    fun handleSearchSelection(
        position: Int,
        data: ArrayList<ShareProductData>,
    ) {
        val list = ShareMarketManager.productList
        // With no products loaded, a tap does nothing.
        if (list.size == 0) return
        val product = data.getOrNull(position) ?: ShareProductData()

        for (ps in list) {
            // The bounds check on position means an out-of-range tap matches nothing in either
            // pass, so nothing opens or is recorded.
            if (("2" == ps.enable || "1" == ps.enable) && position >= 0 && position < data.size && ps.symbol.equals(product.symbol, ignoreCase = true)) {
                binding.historyLayout.visibility = View.VISIBLE
                viewModel.addSearchRecord(UserSession.getUserId(), product.symbol, product.symbol)
                val intent = Bundle()
                intent.putString("param_product_name", ps.symbol)
                startActivityDelayed(KLineActivity::class.java, intent)
                return
            }
        }

        val productList = arrayListOf<ShareProductData>()
        for (ps in list) {
            if ("2" == ps.enable && position >= 0 && position < data.size && ps.symbol.lowercase(
                    Locale.ROOT,
                ).contains(product.symbol.lowercase(Locale.ROOT))
            ) {
                productList.add(ps)
            }
        }

        if (productList.size > 1) {
            // prefer the shortest matching symbol
            productList.sortWith { o1, o2 -> o1.symbol.length - o2.symbol.length }
            val intent = Bundle()
            intent.putString("param_product_name", productList.firstOrNull()?.symbol ?: "")
            startActivityDelayed(KLineActivity::class.java, intent)
        } else if (productList.size != 0) {
            val intent = Bundle()
            intent.putString("param_product_name", productList.firstOrNull()?.symbol ?: "")
            startActivityDelayed(KLineActivity::class.java, intent)
        }

        // The record is added only when the substring pass found something; an exact match has
        // already returned after recording.
        if (position >= 0 && position < data.size && productList.size != 0) {
            binding.historyLayout.visibility = View.VISIBLE
            viewModel.addSearchRecord(UserSession.getUserId(), product.symbol, product.symbol)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(v: View?) {
        if (v?.id == R.id.tvDelete) {
            // The confirmation dialog appears only when there is history. Confirming clears the
            // stored string and the list, then hides both the history block and the result list.
            if (historyList.size != 0) {
                CenterActionDialog.CenterActionDialogBuilder(this)
                    .setContent(getString(R.string.are_you_sure_history))
                    .setOnEndListener {
                        SpManager.setSearchHistoryKey("")
                        historyList.clear()
                        historyAdapter.notifyDataSetChanged()
                        binding.historyLayout.visibility = View.INVISIBLE
                        binding.searchResultRecycler.visibility = View.INVISIBLE
                    }.build().show()
            }
        } else if (v?.id == R.id.ivClear) {
            // Clearing the text fires the watcher's empty branch, which restores the popular pane.
            searchBinding.searchInput.text?.clear()
        }
    }

    /**
     * Replaces each hot entry with the enabled product of the same symbol from the current
     * productList. Order and size stay the same, and an entry with no match keeps its old object.
     */
    fun refreshHotList() {
        if (viewModel.hotList.isNotEmpty()) {
            val newProductList = ShareMarketManager.productList
            for (i in viewModel.hotList.indices) {
                for (h in newProductList.indices) {
                    if (newProductList[h].symbol == viewModel.hotList[i].symbol &&
                        newProductList[h].enable != "0"
                    ) {
                        viewModel.hotList[i] = newProductList[h]
                        break
                    }
                }
            }
        }
        notifyHotAdapter()
    }

    fun notifyHotAdapter() {
        hotAdapter?.notifyDataSetChanged()
    }

    fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null when the window has no decor view yet, and then nothing is
        // hidden.
        val decorView = window.peekDecorView()
        if (null != decorView) {
            inputMethodManager.hideSoftInputFromWindow(decorView.windowToken, 0)
        }
    }

    override fun finish() {
        // Hides the keyboard while the window is still attached, before the activity finishes.
        hideKeyboard()
        super.finish()
    }

    override fun isEventBusEnabled(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(tag: String) {
        // Another screen changing the watchlist redraws both lists so their watchlist state stays
        // current.
        if ("optional_product_list_update" == tag) {
            refreshAdapters()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: DataEvent) {
        if ("watchlist_add_or_remove_loading" == event.tag) {
            // The loading event must carry a Boolean; any other data type makes this cast throw.
            if (event.data as Boolean) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        AccountSessionManager.getInstance().unregister(this)
    }

    /**
     * Registration with AccountSessionManager lasts only while the activity is resumed. It is
     * removed in onPause and onDestroy, and here it is removed and then added again.
     */
    override fun onResume() {
        super.onResume()
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    // the history is stored as comma-separated symbols
    fun getSearchHistoryItems(history: String): ArrayList<ShareProductData> {
        // For "A,B,", split gives ["A","B",""], and dropLastWhile removes the trailing empty
        // entry. Each symbol then maps to its first enabled product, and unknown or disabled
        // symbols are dropped. A string without a comma yields an empty list.
        val items = arrayListOf<ShareProductData>()
        if (history.contains(",")) {
            val temlist =
                history
                    .split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            for (s in temlist) {
                val product = ShareMarketManager.productList.firstOrNull { it.symbol == s && it.enable != "0" }
                if (product != null) {
                    items.add(product)
                }
            }
        }
        return items
    }

    private fun setupLoginGuard() {
        // The adapter is registered with the guard before refresh, so whatever refresh updates
        // reaches it.
        hotProductAdapter.register(loginChecker)
        loginChecker.refresh()
    }

    /**
     * Opens KLineActivity first, then appends the hot symbol to the history with the same comma
     * rules as a result tap. It does not go through handleSearchSelection, so no search record is
     * added.
     */
    val hotItemClickListener =
        object : WeekTrendAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
            ) {
                val intent = Bundle()
                intent.putString(
                    "param_product_name",
                    viewModel.hotList.getOrNull(position)?.symbol.ifNull(),
                )
                startActivityDelayed(KLineActivity::class.java, intent)

                val history = SpManager.getSearchHistoryKey("")
                val currentHotProduct =
                    viewModel.hotList.getOrNull(position) ?: ShareProductData()
                if (history.contains(",")) {
                    if (!history.split(",").contains(currentHotProduct.symbol)) {
                        SpManager.setSearchHistoryKey(history + currentHotProduct.symbol + ",")
                        historyList.add(currentHotProduct)
                        historyAdapter.notifyDataSetChanged()
                    }
                } else {
                    SpManager.setSearchHistoryKey(history + currentHotProduct.symbol + ",")
                    historyList.add(currentHotProduct)
                    historyAdapter.notifyDataSetChanged()
                }
                viewModel.sensorsProductClick("Popular Markets", viewModel.hotList.getOrNull(position)?.baseSymbol ?: "")
            }
        }
}
