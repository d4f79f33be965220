/*
 * Lists the watchlist with live prices in a RecyclerView whose adapter shares viewModel.dataList.
 * loadSymbols refills that list from querySymbols, which subclasses override to narrow it, and
 * applies the stored sort mode. It runs from initView, from each onResume, and from list or sort
 * events on EventBus. Between onResume and onPause the fragment also listens to
 * AccountSessionManager and redraws only the rows flagged for refresh. EventBus stays registered
 * from onCreate to onDestroy, so events can arrive while there is no view.
 */
package cn.com.torrovo.trade.fragment.market

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.viewmodel.WatchlistItemViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionListener
import unnamed.AccountSessionManager
import unnamed.BaseProductAdapter
import unnamed.FragmentWatchlistAllItemBinding
import unnamed.ProductAdapter
import unnamed.ProductSorter
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.ifNull

/**
 * The "All" tab of the watchlist: every symbol in the watchlist, with live prices, in the chosen
 * sort order (SpManager's sort mode). A tap opens the symbol's chart.
 */
open class WatchlistAllItemFragment : BaseMvvmBindingFragment<FragmentWatchlistAllItemBinding>(),
    AccountSessionListener {

    /**
     * Its dataList is the adapter's backing list, so loadSymbols clears and refills it in place
     * and never reassigns it.
     */
    protected val viewModel by viewModels<WatchlistItemViewModel>()
    private var adapter: ProductAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun initView() {
        adapter = ProductAdapter(requireContext(), viewModel.dataList, SpManager.getTradeSwitchMode())
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseProductAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // A position outside the list ends the click with nothing done.
                val item = viewModel.dataList.getOrNull(position) ?: return
                // Rows with enable "0" stop here with a toast, and neither the chart nor the
                // tracking call runs.
                if (item.enable == "0") {
                    ToastUtils.showToast(getString(R.string.this_symbol_is_untradable))
                    return
                }
                openActivity(KLineActivity::class.java, Bundle().apply {
                    putString("param_product_name", item.symbol.ifNull())
                }, true)
                viewModel.sensorsTradesProductClick(item.symbol.ifNull(), position, "Watchlist")
            }
        })
        loadSymbols()
    }

    /** The watchlist symbols this tab lists. */
    protected open fun querySymbols(): List<ShareProductData> = ShareMarketManager.getOptionalList()

    @SuppressLint("NotifyDataSetChanged")
    private fun loadSymbols() {
        viewModel.dataList.clear()
        viewModel.dataList.addAll(querySymbols())
        // Mode 1 sorts by "trade_sort_change_down" and mode 2 by "trade_sort_change_up". Any other
        // value, such as 0, keeps the order querySymbols returned.
        when (SpManager.getSortMode()) {
            1 -> ProductSorter.sortByDirection(viewModel.dataList, "trade_sort_change_down")
            2 -> ProductSorter.sortByDirection(viewModel.dataList, "trade_sort_change_up")
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onAccountDataChanged() {
        // Each flagged row is redrawn once and its flag cleared, so a later callback skips it
        // until the flag is set again.
        viewModel.dataList.forEachIndexed { index, data ->
            if (data.refresh) {
                data.refresh = false
                adapter?.notifyItemChanged(index)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadSymbols()
        // Unregistering first leaves a single registration if onResume runs again. onResume also
        // reloads, so changes made while paused show up.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        // List and sort events reload only while a view exists. The view-mode events only switch
        // the adapter's layout and need no reload.
        when (msg) {
            "optional_product_list_update", "market_watchlist_goods_success", "watchlist_data_goods_success",
            "trade_sort_change_none_watchlist", "trade_sort_change_down_watchlist", "trade_sort_change_up_watchlist" ->
                if (view != null) loadSymbols()
            "trade_switch_mode_buysell", "trade_switch_mode_classic" -> adapter?.setViewMode(SpManager.getTradeSwitchMode())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
