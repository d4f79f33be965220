/*
 * Shows the market's full product list in a RecyclerView: it loads enabled products from
 * ShareMarketManager, sorts them off the main thread and refreshes the adapter. Loading is gated
 * by two flags. initView or a "data_success_goods" message sets dataRefreshPending, and onResume
 * sets resumeRefreshPending. loadProducts runs only when both are set, clears both and hands off
 * to reloadByMode, which sorts and finally sets isDataReady. EventBus messages drive view-mode
 * changes, re-sorting, reloads and scroll-to-top, and AccountSessionManager registration follows
 * the resumed and hidden state.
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
import cn.com.torrovo.common.base.DataEvent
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
import unnamed.EventBusSubscriber
import unnamed.FragmentMarketAllItemBinding
import unnamed.ItemRefreshHelper
import unnamed.MarketAllItemAdapter
import unnamed.ProductSortHelper
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.StringUtils
import unnamed.ToastUtils

@SuppressLint("WrongConstant")
class MarketAllItemFragment : BaseMvvmBindingFragment<FragmentMarketAllItemBinding>(), EventBusSubscriber {

    /**
     * Built in initView over productList, so every change to productList is followed by
     * refreshAdapter or notifyDataSetChanged.
     */
    private var adapter: MarketAllItemAdapter? = null
    private var productList = ArrayList<ShareProductData>()
    private val layoutManager by lazy { createLayoutManager() }
    /**
     * Created in setupRecyclerView; until then refreshAdapter(false) does nothing.
     */
    private var exposureHelper: ItemRefreshHelper? = null
    
    // 数据是否准备完成（可用于刷新UI）
    private var isDataReady = false

    // 标记是否需要加载数据
    private var dataRefreshPending = false
    /**
     * Set on every onResume and by "data_success_goods"; loadProducts needs it together with
     * dataRefreshPending.
     */
    private var resumeRefreshPending = false

    /**
     * Only a partial refresh of rows flagged with refresh, and none while a load or sort is still
     * running.
     */
    override fun refreshData() {
        // 数据未准备好时不刷新 UI
        if (!isDataReady) return
        refreshAdapter(false)
    }

    override fun initListener() {
        super.initListener()
        // A position outside the list gives a null classBean and takes the open-chart branch.
        adapter?.setOnItemClickListener { position ->
            val classBean = productList.getOrNull(position)
            if (classBean?.enable == "0") {
                ToastUtils.showToast(getString(R.string.this_symbol_is_untradable))
            } else {
                // An out-of-range position falls back to the symbol of a blank ShareProductData,
                // passed through StringUtils.ifNull.
                val symbolName = StringUtils.ifNull(
                    (if (position in productList.indices) productList[position] else ShareProductData()).symbol
                )
                val b = Bundle()
                b.putString("param_product_name", symbolName)
                this.openActivity(KLineActivity::class.java, b, true)
                trackProductClick(symbolName, position)
            }
        }
        // Pull-to-refresh re-sorts the current list without refetching it; reloadByMode calls
        // finishRefresh when done.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener { resetAndReload() }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        // 标记需要加载数据
        dataRefreshPending = true
        
        // The stored trade view mode is read once here; later changes arrive through the
        // "trade_switch_mode_*" messages.
        val viewMode = SpManager.getTradeSwitchMode()
        binding.recyclerView.layoutManager = layoutManager
        adapter = MarketAllItemAdapter(requireContext(), productList, viewMode)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setTag(R.id.fragment_host_tag, "MarketAllItemFragment")
        setupRecyclerView()
        startFadeInAnimation()
        // On first creation resumeRefreshPending is still false, so this returns early and the
        // load happens in onResume.
        loadProducts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Example: first resume after initView has dataRefreshPending true, skips resetAndReload
        // and loadProducts loads. A later resume has it false, so resetAndReload re-sorts and
        // loadProducts returns early.
        resumeRefreshPending = true
        binding.recyclerView.requestLayout()
        if (!dataRefreshPending) {
            resetAndReload()
        }
        loadProducts()
        if (!isHidden) {
            // Unregister first so a repeated resume never leaves two registrations.
            AccountSessionManager.getInstance().let {
                it.unregister(this)
                it.register(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            AccountSessionManager.getInstance().unregister(this)
        } else {
            // While not resumed, onResume will refresh and register instead.
            if (!isResumed) return
            refreshAdapter(true)
            AccountSessionManager.getInstance().let {
                it.unregister(this)
                it.register(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the layout manager, then empties the list and notifies so the adapter holds no
        // rows past the view.
        binding.recyclerView.layoutManager = null
        productList.clear()
        refreshAdapter(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(dataEvent: DataEvent) {
        // Sent when the market index changes; jumps back to the top.
        if (dataEvent.tag == "trade_market_change_index") {
            binding.recyclerView?.scrollToPosition(0)
        }
    }

    // ================ 数据加载核心逻辑 ================
    
    /**
     * 统一的数据加载入口
     * 当且仅当 dataRefreshPending=true && resumeRefreshPending=true 时才启动数据获取
     */
    private fun loadProducts() {
        // Both flags must be set; otherwise the call is a no-op.
        if (!dataRefreshPending || !resumeRefreshPending) return
        binding.loadingView.visibility = View.VISIBLE
        isDataReady = false
        // The adapter is shown an empty list, behind the loading view, before new data is added.
        productList.clear()
        refreshAdapter(true)
        // Products with enable "0" are left out.
        productList.addAll(ShareMarketManager.getProductList().filter { it.enable != "0" })
        reloadByMode()
        // Flags clear right after the sort coroutine starts; isDataReady stays false until it
        // finishes.
        dataRefreshPending = false
        resumeRefreshPending = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onMsgEvent(any: String) {
        when (any) {
            "trade_switch_mode_classic", "trade_switch_mode_buysell" -> {
                adapter?.updateViewMode(SpManager.getTradeSwitchMode())
            }
            "trade_sort_change_none" -> {
                // Ignored while a load or sort is in progress or there is nothing shown.
                if (adapter == null || productList.isEmpty() || !isDataReady) return
                lifecycleScope.launch {
                    val sorted = withContext(Dispatchers.Default) {
                        // Rebuilds from ShareMarketManager, not from the current order; a sort
                        // exception is only printed and the list is used as is.
                        val list = ArrayList(ShareMarketManager.getProductList().filter { it.enable != "0" })
                        try {
                            ProductSortHelper.sortByDefault(list)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        list
                    }
                    withContext(Dispatchers.Main) {
                        // If a reload started meanwhile, this result is dropped.
                        if (!isDataReady) return@withContext
                        productList.clear()
                        productList.addAll(sorted)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
            "application_start" -> {
                refreshAdapter(true)
            }
            "after_logout_reset", "switch_account" -> {
                EventBus.getDefault().unregister(this)
            }
            "data_success_goods" -> {
                // 先标记需要刷新，再通过统一入口启动
                dataRefreshPending = true
                resumeRefreshPending = true
                // When not resumed, the flags stay set and the next onResume performs the load.
                if (!isResumed) return
                lifecycleScope.launch {
                    withContext(Dispatchers.Default) {
                        // Polls every 200 ms until the current load finishes; the loop ends only
                        // when isDataReady turns true or lifecycleScope is cancelled.
                        while (!isDataReady) {
                            delay(200)  // 等待当前数据加载完成
                        }
                    }
                    withContext(Dispatchers.Main) {
                        loadProducts()
                    }
                }
            }
            "trade_sort_change_down", "trade_sort_change_up" -> {
                // 数据未准备好时不排序
                if (adapter == null || productList.isEmpty() || !isDataReady) return
                lifecycleScope.launch {
                    withContext(Dispatchers.Default) {
                        // Sorts productList in place; the message string itself tells sortByType
                        // the direction.
                        ProductSortHelper.sortByType(productList, any)
                    }
                    withContext(Dispatchers.Main) {
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    // ================ 辅助方法 ================

    fun reloadByMode() {
        // Sort type 0 means default order; any other value goes to sortByType with a null tag.
        val sp = SpManager.getSortType()
        if (sp == 0) {
            lifecycleScope.launch {
                withContext(Dispatchers.Default) {
                    try {
                        ProductSortHelper.sortByDefault(productList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                withContext(Dispatchers.Main) {
                    refreshAdapter(true)
                    // Set only after notifying, so sort messages and refreshData see the sorted
                    // list.
                    isDataReady = true
                    // Ends the pull-to-refresh spinner on both paths, including the initial load.
                    binding.refreshLayout.finishRefresh()
                    binding.loadingView.visibility = View.GONE
                }
            }
        } else {
            lifecycleScope.launch {
                withContext(Dispatchers.Default) {
                    ProductSortHelper.sortByType(productList, null)
                }
                withContext(Dispatchers.Main) {
                    refreshAdapter(true)
                    isDataReady = true
                    binding.refreshLayout.finishRefresh()
                    binding.loadingView.visibility = View.GONE
                }
            }
        }
    }

    fun resetAndReload() {
        // Sort messages and refreshData are ignored until reloadByMode finishes.
        isDataReady = false
        reloadByMode()
    }

    /**
     * true notifies the whole list; false refreshes only the positions collected from refresh
     * flags.
     */
    fun refreshAdapter(refreshState: Boolean) {
        if (refreshState) {
            adapter?.notifyDataSetChanged()
        } else {
            exposureHelper?.refreshItems(collectRefreshPositions())
        }
    }

    private fun createLayoutManager() = WrapContentLinearLayoutManager(context).apply {
        orientation = LinearLayoutManager.VERTICAL
    }

    /**
     * Example: flags on items 2 and 5 give [2, 5] and both flags reset, so each change refreshes
     * once. On an exception the list comes back empty, though flags already reset stay reset.
     */
    private fun collectRefreshPositions(): List<Int> {
        val positions = mutableListOf<Int>()
        try {
            productList.forEachIndexed { index, productData ->
                if (productData.refresh) {
                    positions.add(index)
                    productData.refresh = false
                }
            }
        } catch (_: Exception) {
            positions.clear()
        }
        return positions
    }

    private fun setupRecyclerView() {
        // Keeps up to 20 recycled views of view type 0.
        binding.recyclerView.recycledViewPool.setMaxRecycledViews(0, 20)
        binding.recyclerView.setHasFixedSize(true)
        (layoutManager as? LinearLayoutManager)?.apply {
            recycleChildrenOnDetach = true
        }
        (binding.recyclerView.itemAnimator as SimpleItemAnimator).apply {
            // 取消改变动画
            supportsChangeAnimations = false
        }
        // Needs the adapter, so it runs after initView assigns it.
        exposureHelper = ItemRefreshHelper(binding.recyclerView, adapter)
    }

    private fun trackProductClick(symbolName: String, position: Int) {
        val json = JSONObject()
        json.put("symbol_name", symbolName)
        // Mode 0 is reported as "Classic", anything else as "BuySell".
        val viewMode = if (SpManager.getTradeSwitchMode() == 0) "Classic" else "BuySell"
        json.put("view_mode", viewMode)
        SensorsTracker.track("Markets_Symbol_Click", json)
    }

    private fun startFadeInAnimation() {
        // Fades the list from alpha 0 to 1 over 350 ms, starting slowly.
        ObjectAnimator.ofFloat(binding.recyclerView, "alpha", 0f, 1f).apply {
            duration = 350
            interpolator = AccelerateInterpolator()
        }.start()
    }
}
