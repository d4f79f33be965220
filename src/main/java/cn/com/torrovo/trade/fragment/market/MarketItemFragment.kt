/*
 * Shows one group of products, picked by the index typeParam into ProductListStore.productGroups,
 * in a RecyclerView and keeps it in step with EventBus messages and the lifecycle. productList is
 * the one list the adapter draws, and every load, sort and refresh changes it in place before
 * notifying the adapter. A load runs in two steps: loadGroupSymbols refills the list from the
 * store, then reloadProducts sorts it on the IO dispatcher and notifies on Main. isLoaded and
 * isPageResumed must both be true for loadGroupSymbols to run. isVisibleToUser is false while a
 * sort is running, and that gates sort events, refreshData and the polling after a goods update.
 */
package cn.com.torrovo.trade.fragment.market

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.activity.KLineActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AccountSessionManager
import unnamed.BaseProductAdapter
import unnamed.EventBusSubscriber
import unnamed.MarketItemBinding
import unnamed.ProductAdapter
import unnamed.ProductListStore
import unnamed.ProductPagingHelper
import unnamed.ProductSorter
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.ifNull

@SuppressLint("WrongConstant")
class MarketItemFragment : BaseMvvmBindingFragment<MarketItemBinding>(), EventBusSubscriber {
    /**
     * Index into ProductListStore.productGroups; an index at or past the end of that list leaves
     * the screen empty.
     */
    private var typeParam: Int = 0

    private var adapter: ProductAdapter? = null
    private var pagingHelper: ProductPagingHelper? = null
    /**
     * Handed to the adapter and never replaced, so every change is made in place with clear and
     * addAll and then followed by a notify.
     */
    private val productList = ArrayList<ShareProductData>()
    /**
     * Set by initView and by the goods-update event, and cleared once loadGroupSymbols has run, so
     * each group refill needs a fresh signal.
     */
    private var isLoaded = false
    /**
     * Set by onResume and by the goods-update event; together with isLoaded it forms the two
     * conditions loadGroupSymbols checks.
     */
    private var isPageResumed = false
    /**
     * Despite its name it is only written by the load paths: false while a reload is sorting the
     * list, true once it has finished or when there is no group to load.
     */
    private var isVisibleToUser = false

    /**
     * Created once on first use and kept across view recreation; onDestroyView only detaches it
     * from the RecyclerView.
     */
    private val layoutManager by lazy {
        WrapContentLinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    companion object {
        /**
         * 获取MarketItemFragment的实例
         * @param type 参数标识
         * @return MarketItemFragment实例
         */
        fun newInstance(type: Int): MarketItemFragment {
            // The group index travels in the arguments Bundle, so onCreate can read it back, also
            // after the fragment is recreated.
            val fragment = MarketItemFragment()
            val bundle = Bundle().apply {
                putInt("typeParam", type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 初始化参数，从Bundle中获取typeParam
     * @param savedInstanceState 保存的状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments typeParam stays 0, the first group.
        arguments?.let { bundle ->
            typeParam = bundle.getInt("typeParam")
        }
    }

    /**
     * 注册EventBus
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 初始化视图
     * 设置RecyclerView和Adapter
     */
    override fun initView() {
        // Marks the view as ready so the first onResume passes the isLoaded check in
        // loadGroupSymbols.
        isLoaded = true
        val viewMode = SpManager.getTradeSwitchMode()
        binding.recyclerView.layoutManager = layoutManager
        
        adapter = ProductAdapter(requireContext(), productList, viewMode)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setTag(R.id.fragment_host_tag, "MarketItemFragment")
        
        // Must follow the adapter assignment, because setupRecyclerView builds the paging helper
        // from adapter.
        setupRecyclerView()
        playFadeInAnimation()
    }

    /**
     * 销毁时注销EventBus
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 销毁视图时清理资源
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The lazy layout manager outlives the view, so it is detached here; the list is then
        // emptied and the adapter notified, leaving no stale rows for the next view.
        binding.recyclerView.layoutManager = null
        productList.clear()
        refreshList(true)
    }

    /**
     * Fragment可见性变化时更新数据
     * @param hidden 是否隐藏
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding stops account callbacks; showing again only refreshes while resumed, and
        // re-registers with the same unregister-then-register pair that onResume uses.
        if (hidden) {
            AccountSessionManager.getInstance().unregister(this)
        } else if (isResumed) {
            refreshList(true)
            AccountSessionManager.getInstance().unregister(this)
            AccountSessionManager.getInstance().register(this)
        }
    }

    /**
     * 处理EventBus事件
     * @param msgEvent 事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onMsgEvent(msgEvent: String) {
        when (msgEvent) {
            "after_logout_reset", "switch_account" -> {
                // After logout or an account switch, the fragment gets no more EventBus messages,
                // including sort and goods updates, until onRestoreData registers it again.
                EventBus.getDefault().unregister(this)
                return
            }
            "application_start" -> {
                refreshList(true)
                return
            }
            "trade_switch_mode_buysell", "trade_switch_mode_classic" -> {
                adapter?.setViewMode(SpManager.getTradeSwitchMode())
                return
            }
            "trade_sort_change_down", "trade_sort_change_up" -> {
                // Up and down sorts are dropped while the list is empty or a reload is still
                // running, that is, while isVisibleToUser is false.
                if (adapter == null || productList.isEmpty() || !isVisibleToUser) return
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // sortByDirection is given the message string itself, so the direction
                        // depends on which of the two messages came in.
                        ProductSorter.sortByDirection(productList, msgEvent)
                    }
                    withContext(Dispatchers.Main) {
                        adapter?.notifyDataSetChanged()
                    }
                }
                return
            }
            "trade_sort_change_none" -> {
                if (adapter == null || productList.isEmpty()) return
                lifecycleScope.launch {
                    val sorted = withContext(Dispatchers.IO) {
                        // Rebuilds the list from the store instead of re-sorting productList, and
                        // drops items whose enable is "0", as loadGroupSymbols does; a missing
                        // group gives an empty list.
                        val list = ArrayList<ShareProductData>(ProductListStore.productGroups.getOrNull(typeParam)?.symbolList?.filterNot { it.enable == "0" } ?: emptyList())
                        try {
                            // A failing default sort is only printed, and the list is then used in
                            // whatever order it has.
                            ProductSorter.sortByDefault(list)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        list
                    }
                    withContext(Dispatchers.Main) {
                        // A reload sorting the list leaves it in the stored sort order itself.
                        if (!isVisibleToUser) return@withContext
                        productList.clear()
                        productList.addAll(sorted)
                        adapter?.notifyDataSetChanged()
                    }
                }
                return
            }
            "data_success_goods" -> {
                // Both flags are set so that the next loadGroupSymbols call passes its guard; when
                // not resumed, the next onResume makes that call.
                isLoaded = true
                isPageResumed = true
                if (!isResumed) return
                // isVisibleToUser turns true at the end of reloadProducts, or when no group could be
                // loaded, so this polls every 200 ms until the running load finishes, then reloads
                // the group.
                lifecycleScope.launch {
                    // 等待当前加载完成后再重新加载分组数据
                    withContext(Dispatchers.IO) {
                        while (!isVisibleToUser) {
                            delay(200)
                        }
                    }
                    withContext(Dispatchers.Main) {
                        // Runs on Main because loadGroupSymbols changes views and notifies the
                        // adapter.
                        loadGroupSymbols()
                    }
                }
                return
            }
        }
    }

    override fun refreshData() {
        // Partial refreshes are skipped while a reload is in progress.
        if (!isVisibleToUser) return
        refreshList(false)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // adapter is created in initView, so this needs initView to have run first; the ?. call
        // does nothing otherwise.
        adapter?.setOnItemClickListener(object : BaseProductAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                handleProductClick(position)
            }
        })
        // Only pull-to-refresh is enabled; it re-sorts the current list without refilling it from
        // the store.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener { reloadProducts() }
    }

    /**
     * 暂停时注销监听
     */
    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    /**
     * 恢复时加载数据并注册监听
     */
    override fun onResume() {
        super.onResume()
        isPageResumed = true
        binding.recyclerView.requestLayout()
        // A false isLoaded means a group load has already run since the last ready signal, so the
        // current list is only re-sorted; loadGroupSymbols below then returns early for the same
        // reason.
        if (!isLoaded) reloadProducts()
        loadGroupSymbols()
        if (!isHidden) {
            AccountSessionManager.getInstance().unregister(this)
            AccountSessionManager.getInstance().register(this)
        }
    }

    /**
     * 刷新产品列表
     * @param refreshState 是否全量刷新
     */
    fun refreshList(refreshState: Boolean) {
        // true redraws every row; false only rebinds the rows whose refresh flag is set, through
        // the paging helper, which is null until setupRecyclerView has run.
        if (refreshState) {
            adapter?.notifyDataSetChanged()
        } else {
            pagingHelper?.notifyPositions(collectRefreshedPositions())
        }
    }

    private fun handleProductClick(position: Int) {
        // getOrNull lets an out-of-range position fall through to the name lookup instead of
        // throwing.
        val item = productList.getOrNull(position)
        if (item?.enable == "0") {
            ToastUtils.showToast(getString(R.string.this_symbol_is_untradable))
            return
        }
        val safeIndex = position
        // For a position outside the list, the name comes from a new ShareProductData, so the
        // activity still opens.
        val productName = if (safeIndex in productList.indices) {
            productList[safeIndex].symbol.ifNull()
        } else {
            ShareProductData().symbol.ifNull()
        }
        val bundle = Bundle().apply {
            putString("param_product_name", productName)
        }
        openActivity(KLineActivity::class.java, bundle, true)
        trackSymbolClick(productName, position)
    }

    private fun trackSymbolClick(symbolName: String, position: Int) {
        val jsonObject = JSONObject().apply {
            put("symbol_name", symbolName)
            // Mode 0 is reported as Classic, and every other value as BuySell.
            put("view_mode", if (SpManager.getTradeSwitchMode() == 0) "Classic" else "BuySell")
        }
        SensorsTracker.track("Markets_Symbol_Click", jsonObject)
    }

    private fun setupRecyclerView() {
        // Keeps up to 20 spare rows of view type 0 for reuse while scrolling.
        binding.recyclerView.recycledViewPool.setMaxRecycledViews(0, 20)
        binding.recyclerView.setHasFixedSize(true)
        layoutManager.setRecycleChildrenOnDetach(true)
        val itemAnimator = binding.recyclerView.itemAnimator as SimpleItemAnimator
        // With change animations off, the frequent notify calls redraw rows in place instead of
        // cross-fading them.
        itemAnimator.supportsChangeAnimations = false
        pagingHelper = ProductPagingHelper(binding.recyclerView, adapter)
    }

    private fun playFadeInAnimation() {
        // Fades the list from transparent to opaque over 350 ms, starting slowly because of the
        // accelerate interpolator.
        ObjectAnimator.ofFloat(binding.recyclerView, "alpha", 0f, 1f).apply {
            duration = 350L
            interpolator = AccelerateInterpolator()
        }.start()
    }

    private fun loadGroupSymbols() {
        // Example: after initView, the first onResume has isLoaded and isPageResumed both true, so
        // the group loads; a second onResume with no new goods event finds isLoaded false and
        // stops here.
        if (!isLoaded || !isPageResumed) return
        binding.loadingView.visibility = View.VISIBLE
        // The list is emptied and the adapter notified before the refill, so a group that cannot
        // be loaded shows no old rows.
        isVisibleToUser = false
        productList.clear()
        refreshList(true)
        // With no group at this index, the load counts as finished at once, which also ends the
        // polling in the goods-update handler.
        if (typeParam >= ProductListStore.productGroups.size) {
            isVisibleToUser = true
            return
        }
        productList.addAll(ProductListStore.productGroups.getOrNull(typeParam)?.symbolList?.filter { it.enable != "0" } ?: emptyList())
        reloadProducts()
        // Both flags are cleared right after the async sort is started, before it has finished.
        isLoaded = false
        isPageResumed = false
    }

    private fun reloadProducts() {
        isVisibleToUser = false
        // 排序类型为0时按默认顺序排列
        if (SpManager.getSortType() == 0) {
            // Both branches finish the same way on Main: a full notify, clearing the in-progress
            // flag, stopping the pull-to-refresh spinner and hiding the loading view.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    try { ProductSorter.sortByDefault(productList) } catch (e: Exception) { e.printStackTrace() }
                }
                withContext(Dispatchers.Main) {
                    refreshList(true)
                    isVisibleToUser = true
                    binding.refreshLayout.finishRefresh()
                    binding.loadingView.visibility = View.GONE
                }
            }
        } else {
            lifecycleScope.launch {
                // A null direction is passed here, unlike the sort event handler, which passes the
                // message string.
                withContext(Dispatchers.IO) { ProductSorter.sortByDirection(productList, null) }
                withContext(Dispatchers.Main) {
                    refreshList(true)
                    isVisibleToUser = true
                    binding.refreshLayout.finishRefresh()
                    binding.loadingView.visibility = View.GONE
                }
            }
        }
    }

    private fun collectRefreshedPositions(): List<Int> {
        // Reading a flag clears it, so each changed item is rebound once; if anything throws, an
        // empty list is returned and nothing is rebound.
        return try {
            val positions = mutableListOf<Int>()
            productList.forEachIndexed { index, data ->
                if (data.refresh) {
                    positions.add(index)
                    data.refresh = false
                }
            }
            positions
        } catch (e: Exception) {
            listOf()
        }
    }
}
