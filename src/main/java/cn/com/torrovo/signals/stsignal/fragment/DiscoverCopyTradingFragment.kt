/*
 * Loads one unpaged list of strategies when the screen starts and again on each pull-to-refresh,
 * with load-more switched off. Each load runs in the view's lifecycle scope. Any failure, whether
 * a thrown exception or an unsuccessful response, only stops the refresh spinner and leaves the
 * current rows in place. A tap on a row opens the strategy details with that row's strategy id and
 * offer id.
 */
package cn.com.torrovo.signals.stsignal.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.discover.StrategyMostCopied
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.launch
import unnamed.LocaleManager
import unnamed.UserSession
import unnamed.ApiClient
import unnamed.FragmentDiscoverCopyTradingBinding

/**
 * The copy-trading tab of Discover for users without a copy-trading account: the recommended
 * strategies, best rated first. A tap opens the strategy.
 */
class DiscoverCopyTradingFragment : BaseMvvmBindingFragment<FragmentDiscoverCopyTradingBinding>() {

    /**
     * The adapter is a field rather than part of the view, so a rebuilt view gets the same adapter
     * and the old rows until the next load replaces them.
     */
    private val adapter = StrategyAdapter()

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // The strategy call takes no page number, so there is nothing more to load.
        binding.refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        super.initData()
        loadStrategies()
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { loadStrategies() }
        // getItemOrNull returns null for a position the current list no longer has, and the tap is
        // then ignored.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            StStrategyDetailsActivityMain.startActivity(requireContext(), item.strategyId, null, item.offerId)
        }
    }

    private fun loadStrategies() {
        viewLifecycleOwner.lifecycleScope.launch {
            // runCatching turns a thrown error into null, so it is handled the same way as an
            // unsuccessful response.
            val response = runCatching {
                ApiClient.strategyTradeApi().listAllDiscoverStrategiesV2(LocaleManager.getServerLangCode())
            }.getOrNull()
            // The binding is only touched while the fragment still has a view.
            if (view == null) return@launch
            // The spinner stops before the success check, so it also stops when the load fails.
            binding.refreshLayout.finishRefresh()
            if (response?.isSuccess() != true) return@launch
            // Only the ratingReturn list is shown; a null list becomes empty and clears the rows.
            adapter.setList(response.data?.ratingReturn.orEmpty())
        }
    }

    private class StrategyAdapter : BaseQuickAdapter<StrategyMostCopied, BaseViewHolder>(R.layout.item_discover_strategy) {
        override fun convert(holder: BaseViewHolder, item: StrategyMostCopied) {
            holder.setText(R.id.tvNickname, item.nickname.orEmpty())
            // The formatted returnRateUI is preferred, and the raw returnRate is used only when it
            // is null.
            holder.setText(R.id.tvReturnRate, item.returnRateUI ?: item.returnRate.orEmpty())
            holder.setText(R.id.tvCopiers, item.copiers.toString())
        }
    }
}
