/*
 * Runs a product search screen: typing filters the product catalogue into a result list, and an
 * empty query shows search history plus up to three hot products. History is stored in shared
 * preferences as symbols that each end in a comma. It is parsed into historyList in initViews, and
 * a symbol is appended when a result is tapped. Taps on results or history go through
 * handleItemSelect, which records the search through the presenter and opens
 * ProductDetailsActivity with the chosen symbol. Hot products arrive in onHotProductsLoaded and
 * are re-resolved on reconnect, and an "optional_product_list_update" event redraws both product
 * adapters.
 */
package cn.com.selnorix.trade.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.ScrollGridLayoutManager
import cn.com.selnorix.data.init.ShareProductData
import cn.com.selnorix.trade.model.SearchModel
import cn.com.selnorix.trade.presenter.SearchPresenter
import com.blankj.utilcode.util.KeyboardUtils
import java.util.Collections
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivitySearchBinding
import unnamed.AnalyticsTracker2
import unnamed.AppStatusUtils
import unnamed.ConfirmDialog
import unnamed.EventBus
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.MapUtils
import unnamed.ProductAdapter
import unnamed.ProductDataManager
import unnamed.SearchView
import unnamed.SpUtils
import unnamed.Subscribe
import unnamed.TrendAdapter
import unnamed.UserSession
import unnamed.ifNull

open class SearchProductActivity : BaseFrameActivity<SearchPresenter, SearchModel>(), SearchView,
    EventSubscriber {
    /**
     * Set only in initViews; until then refreshTrendAdapter and the click wiring in bindListeners
     * do nothing through the safe calls.
     */
    private var trendAdapter: TrendAdapter? = null
    private val binding by lazy { ActivitySearchBinding.inflate(layoutInflater) }
    /**
     * Reassigned in initViews, while the lazy historyAdapter keeps whichever instance this field
     * holds when the adapter is first read, so the reassignment has to happen before
     * historyAdapter is touched.
     */
    private var historyList: ArrayList<ShareProductData> = arrayListOf()
    /**
     * Cleared and refilled in place on each text change and never reassigned, so it stays the
     * instance given to resultAdapter.
     */
    private var searchResults: ArrayList<ShareProductData> = arrayListOf()
    /**
     * Changed only in place and capped at three entries by onHotProductsLoaded, so it stays the
     * instance passed to TrendAdapter in initViews.
     */
    private val hotProducts: ArrayList<ShareProductData> = arrayListOf()
    private val historyAdapter by lazy { ProductAdapter(historyList, true) }
    private val resultAdapter by lazy { ProductAdapter(searchResults, true) }

    /**
     * An out-of-range position gives a null symbol, which goes through ifNull before it is put in
     * the bundle.
     */
    private val itemClickListener = TrendAdapter.OnItemClickListener { _, position ->
        val bundle = Bundle()
        bundle.putString(
            "product_name_en", (hotProducts.getOrNull(position))?.symbol.ifNull()
        )
        openActivity(
            ProductDetailsActivity::class.java,
            bundle
        )
    }

    override fun refreshTrendAdapter() {
        trendAdapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivLeft -> finish()
            // With an empty history no dialog appears; on confirm the stored string, the in-memory
            // list and the header are cleared together, so the next parseHistory also finds
            // nothing.
            R.id.tv_Delete -> {
                if (historyList.size == 0) {
                    return
                }
                ConfirmDialog(this)
                    .setContent(
                        resources.getString(R.string.are_you_sure_history)
                    )
                    .setOnConfirmListener {
                        SpUtils.remove("search_history_key")
                        historyList.clear()
                        historyAdapter.notifyDataSetChanged()
                        binding.llHistoryTitle.visibility = View.INVISIBLE
                        binding.rvSearchResult.visibility = View.INVISIBLE
                    }
                    .show()
            }
            R.id.ivClearEditText -> binding.etSearch.text.clear()
            else -> {}
        }
    }

    /**
     * The flag is passed unchanged to the presenter; only the false branch also logs an analytics
     * event with the current search box text.
     */
    private fun updateWatchlist(inWatchlist: Boolean, symbol: String) {
        if (inWatchlist) {
            presenter?.updOptionalProd(symbol, true)
        } else {
            presenter?.updOptionalProd(symbol, false)
            val value = binding.etSearch.text.toString()
            AnalyticsTracker2.getInstance().logEvent(
                "general_search_watchlist_button_click",
                MapUtils.of("Value" to value)
            )
        }
    }

    /**
     * Scans the whole catalogue on every call and keeps catalogue order; isMatch alone decides
     * membership, so an empty catalogue gives an empty list.
     */
    private fun matchProducts(matchKey: String): ArrayList<ShareProductData> {
        val results = arrayListOf<ShareProductData>()
        for (data in ProductDataManager.getInstance().getProductList()) {
            if (data.isMatch(matchKey)) {
                results.add(data)
            }
        }
        return results
    }

    override fun onHotProductsLoaded() {
        // Only the "Def" entry is used; a null presenter or a missing key hides the grid just as
        // an empty list does.
        val symbols = presenter?.hotProductMap?.get("Def")
        hotProducts.clear()
        val products = ArrayList<ShareProductData>()
        if (symbols.isNullOrEmpty()) {
            binding.rvHotProduct.visibility = View.INVISIBLE
        } else {
            binding.rvHotProduct.visibility = View.VISIBLE
            // For each symbol the first catalogue entry with that symbol and an enable other than
            // "0" is taken, in server order, and unknown or disabled symbols are dropped. For
            // example, five symbols with one disabled give four products, and the first three are
            // kept.
            for (symbol in symbols) {
                for (product in ProductDataManager.getInstance().getProductList()) {
                    if (product.symbol == symbol && "0" != product.enable) {
                        products.add(product)
                        break
                    }
                }
            }
            if (products.size > 3) {
                hotProducts.addAll(products.subList(0, 3))
            } else {
                hotProducts.addAll(products)
            }
            refreshTrendAdapter()
            // Trend data is requested only after hotProducts is filled, by a different presenter
            // call for each account type.
            if (UserSession.isStAccount()) {
                presenter?.querySTHistoryGetRunChart()
            } else {
                presenter?.queryWeekTrend()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        // Only this tag is acted on; every other string is ignored.
        when (tag) {
            "optional_product_list_update" -> refreshAdapters()
        }
    }

    // The search history is stored as comma-separated symbols
    private fun parseHistory(historyStr: String): ArrayList<ShareProductData> {
        // Parsing runs only when the string contains a comma, which every saved entry adds. For
        // example, "AAPL,EURUSD," splits into AAPL, EURUSD and a trailing empty part that
        // dropLastWhile removes, and symbols no longer in the catalogue are skipped.
        val historyList = ArrayList<ShareProductData>()
        if (historyStr.contains(",")) {
            val symbols = historyStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (symbol in symbols) {
                ProductDataManager.getInstance().getProductList().find { it.symbol == symbol }
                    ?.let { historyList.add(it) }
            }
        }
        return historyList
    }

    public override fun onResume() {
        super.onResume()
        // Registration on EventBus2 is bounded by onResume and onPause, while the default EventBus
        // registration lasts until onDestroy.
        EventBus2.getInstance().unregister(this)
        EventBus2.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus2.getInstance().unregister(this)
    }

    override fun onReconnect() {
        // Skipped while the app is in the background.
        if (AppStatusUtils.isAppBackground())
            return
        refreshHotProducts()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView is null when the window has no decor yet, and then there is no token to
        // hide the keyboard from.
        var view = this.window.peekDecorView()
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    public override fun finish() {
        hideKeyboard()
        super.finish()
    }

    private fun handleItemSelect(position: Int, datas: ArrayList<ShareProductData>) {
        // Nothing happens while the catalogue is empty. An out-of-range position falls back to a
        // blank ShareProductData, and because both loops also check the position, such a call
        // opens nothing and records nothing.
        if (ProductDataManager.getInstance().getProductList().size == 0) {
            return
        }
        val searchData = datas.getOrNull(position) ?: ShareProductData()
        // First pass: a case-insensitive exact symbol match among products whose enable is "1" or
        // "2" opens that product, records the search and returns early.
        for (data in ProductDataManager.getInstance().getProductList()) {
            if ((data.enable == "2" || data.enable == "1") && position >= 0 && position < datas.size) {
                if (data.symbol.equals(searchData.symbol, true)) {
                    binding.llHistoryTitle.visibility = View.VISIBLE
                    presenter?.addSearchRecord(UserSession.getUserId(), searchData.symbol, searchData.symbol)
                    val bundle = Bundle()
                    bundle.putString("product_name_en", data.symbol)
                    openActivity(
                        ProductDetailsActivity::class.java,
                        bundle
                    )
                    return
                }
            }
        }
        // Fallback: products whose enable is "2" and whose symbol contains the searched symbol,
        // ignoring case. For example, "EUR" matching EURUSD and EURJPYX sorts by lengths 6 and 7
        // and opens EURUSD.
        val array = ArrayList<ShareProductData>()
        for (data in ProductDataManager.getInstance().getProductList()) {
            if (data.enable == "2" && position >= 0 && position < datas.size) {
                if (data.symbol.lowercase(Locale.ROOT).contains(
                        searchData.symbol.lowercase(Locale.ROOT)
                    )
                ) {
                    array.add(data)
                }
            }
        }
        if (array.size > 1) {
            Collections.sort(array) { opt1, opt2 ->
                opt1.symbol.length - opt2.symbol.length
            }
            val bundle = Bundle()
            val productName = (array.firstOrNull())?.symbol ?: ""
            bundle.putString("product_name_en", productName)
            openActivity(
                ProductDetailsActivity::class.java,
                bundle
            )
        } else if (array.isNotEmpty()) {
            val bundle = Bundle()
            val productName = (array.firstOrNull())?.symbol ?: ""
            bundle.putString("product_name_en", productName)
            openActivity(
                ProductDetailsActivity::class.java,
                bundle
            )
        }
        // The search is recorded here only when the fallback found something; with no match
        // nothing is opened or recorded.
        if (position >= 0 && position < datas.size && array.isNotEmpty()) {
            binding.llHistoryTitle.visibility = View.VISIBLE
            presenter?.addSearchRecord(UserSession.getUserId(), searchData.symbol, searchData.symbol)
        }
    }

    override fun refreshAdapters() {
        // Both adapters are redrawn, since the same symbol can appear in history and in results.
        historyAdapter.notifyDataSetChanged()
        resultAdapter.notifyDataSetChanged()
    }

    override fun registerEventBus() {
        super.registerEventBus()
        // The isRegistered check keeps repeated calls from registering this subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both buses are released here; EventBus2 may already have been dropped in onPause.
        EventBus.getDefault().unregister(this)
        EventBus2.getInstance().unregister(this)
    }

    /**
     * Each slot is replaced by the current catalogue entry with the same symbol and an enable
     * other than "0"; when none exists the old entry stays, so count and order never change. The
     * adapter is refreshed even when the list is empty.
     */
    open fun refreshHotProducts() {
        if (hotProducts.isNotEmpty()) {
            val availableProducts = ProductDataManager.getInstance().getProductList()
            for (index in 0 until hotProducts.size) {
                for (newIndex in 0 until availableProducts.size) {
                    if (availableProducts[newIndex].symbol == hotProducts[index].symbol
                        && availableProducts[newIndex].enable != "0"
                    ) {
                        hotProducts[index] = availableProducts[newIndex]
                        break
                    }
                }
            }
        }
        refreshTrendAdapter()
    }

    override fun getSymbolsMissingTrend(): ArrayList<String> {
        val missingSymbols = ArrayList<String>()
        for (product in hotProducts) {
            // A symbol counts as missing when weekTrendMap has no entry for it; with no presenter
            // or no map, every hot symbol is returned.
            if (presenter?.weekTrendMap?.get(product.symbol) == null) {
                missingSymbols.add(product.symbol)
            }
        }
        return missingSymbols
    }

    override fun setEmptyText() {
        super.setEmptyText()
        // Two string resources joined by a line break.
        binding.layoutNotFound.tvNotFoundDesc.text = this.getString(R.string.not_found_desc1) + "\n" +
                this.getString(R.string.not_found_desc2)
    }

    override fun initViews() {
        super.initViews()
        binding.layoutTitle.tvTitle.text = resources.getString(R.string.search)
        // Three columns, matching the cap of three hot products.
        val layoutManager = ScrollGridLayoutManager(
            this,
            3, LinearLayoutManager.VERTICAL, false
        )
        binding.rvHotProduct.layoutManager = layoutManager
        // Gets hotProducts itself and the presenter's weekTrendMap, which is null when there is no
        // presenter.
        trendAdapter = TrendAdapter(
            this,
            hotProducts,
            presenter?.weekTrendMap
        )
        binding.rvHotProduct.adapter = trendAdapter

        // A missing key reads as an empty string, which parseHistory turns into an empty list.
        val historyStr = SpUtils.get("search_history_key", "") as String
        historyList = parseHistory(historyStr)
        binding.rvHistory.adapter = historyAdapter
        // The header shows only when at least one stored symbol still resolves to a product.
        if (historyAdapter.itemCount != 0) {
            binding.llHistoryTitle.visibility = View.VISIBLE
        } else {
            binding.llHistoryTitle.visibility = View.INVISIBLE
        }
        binding.rvSearchResult.adapter = resultAdapter
        // The request used depends on the account type, mirroring the trend request in
        // onHotProductsLoaded.
        if (UserSession.isStAccount()) {
            presenter?.querySTProductHot()
        } else {
            presenter?.querySearchHot()
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // An empty query goes back to the default history and hot view. Any other text reruns
            // matchProducts over the whole catalogue on each change and shows either the results
            // or the not-found layout; the key reaches the adapter only when something matched.
            override fun afterTextChanged(s: Editable?) {
                val key = s?.toString().ifNull()
                if (key.isEmpty()) {
                    binding.ivClearEditText.visibility = View.GONE
                    binding.llSearchResult.visibility = View.GONE
                    binding.llDefault.visibility = View.VISIBLE
                } else {
                    binding.ivClearEditText.visibility = View.VISIBLE
                    binding.llSearchResult.visibility = View.VISIBLE
                    binding.llDefault.visibility = View.GONE
                    searchResults.clear()
                    searchResults.addAll(matchProducts(key))
                    if (searchResults.isEmpty()) {
                        binding.layoutNotFound.llNotFound.visibility = View.VISIBLE
                        binding.rvSearchResult.visibility = View.GONE
                    } else {
                        binding.layoutNotFound.llNotFound.visibility = View.GONE
                        binding.rvSearchResult.visibility = View.VISIBLE
                        resultAdapter.setSearchKey(key)
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.tvDelete.setOnClickListener(this)
        // Before opening details, the tapped symbol is appended to stored history unless it is
        // already there. For example, "" becomes "AAPL,", and "AAPL," stays unchanged for AAPL but
        // becomes "AAPL,EURUSD," for EURUSD.
        resultAdapter.setOnItemClickListener { adapter, view, position ->
            val historyStr = SpUtils.get("search_history_key", "") as String
            val searchData = searchResults.getOrNull(position) ?: ShareProductData()
            if (historyStr.contains(",")) {
                // Skips the symbol when it is already one of the stored symbols.
                if (!historyStr.split(",").contains(searchData.symbol)) {
                    SpUtils.put("search_history_key", historyStr + searchData.symbol + ",")
                    historyList.add(searchData)
                    historyAdapter.notifyDataSetChanged()
                }
            } else {
                SpUtils.put("search_history_key", historyStr + searchData.symbol + ",")
                historyList.add(searchData)
                historyAdapter.notifyDataSetChanged()
            }
            // Read before the delayed clear below, so the analytics event carries the typed query.
            val value = binding.etSearch.text.toString()
            KeyboardUtils.e(this)
            handleItemSelect(position, searchResults)
            AnalyticsTracker2.getInstance().logEvent(
                "general_search_action_button_click",
                MapUtils.of(
                    "Position" to "trade",
                    "Value" to value
                )
            )
            // Clearing the box a second later makes the TextWatcher switch back to the default
            // view.
            Handler().postDelayed({
                binding.etSearch.setText("")
            }, 1000)
        }

        // Watchlist membership is checked by symbol against the current watchlist; a missing row
        // gives an empty symbol.
        resultAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = searchResults.getOrNull(position)
            val wishList = ProductDataManager.getInstance().getWatchlist()
            updateWatchlist(
                wishList.any { it.symbol == data?.symbol },
                data?.symbol ?: ""
            )
        }

        // History taps go straight to handleItemSelect and leave the stored history as it is.
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            handleItemSelect(position, historyList)
        }

        historyAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = historyList.getOrNull(position)
            val wishList = ProductDataManager.getInstance().getWatchlist()
            updateWatchlist(
                wishList.any { it.symbol == data?.symbol },
                data?.symbol ?: ""
            )
        }

        trendAdapter?.setOnItemClickListener(itemClickListener)

        binding.ivClearEditText.setOnClickListener(this)
        // On a drag over the results, KeyboardUtils.f is called on the view while the soft input
        // is visible; returning false leaves the event to the RecyclerView, so scrolling still
        // works.
        binding.rvSearchResult.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.f(view)
                }
            }
            return@setOnTouchListener false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated lazily on this first access.
        setContentView(binding.root)
    }


}
