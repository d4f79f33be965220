/*
 * Shows one unpaged list of watchers, loaded when the screen starts and on each pull-to-refresh,
 * with load-more switched off. Each load runs in the view's lifecycle scope and sends the strategy
 * id, plus the account id when there is one. The refresh spinner stops whatever the outcome, and
 * the rows are replaced only when the response succeeds.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.strategy.Watch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.FragmentStStrategyDetailsWatchersBinding
import unnamed.UserSession

/**
 * The watchers tab of the owner's strategy page: the accounts that watch the strategy.
 */
class StStrategyDetailsWatchersFragment : BaseMvvmBindingFragment<FragmentStStrategyDetailsWatchersBinding>() {

    private val adapter = WatcherAdapter()
    /**
     * The id is read from the arguments once, on first use; it is null if the arguments have none.
     */
    private val strategyId by lazy { arguments?.getString("strategy_id") }

    companion object {
        fun newInstance(strategyId: String?): StStrategyDetailsWatchersFragment {
            return StStrategyDetailsWatchersFragment().apply {
                arguments = Bundle().apply { putString("strategy_id", strategyId) }
            }
        }
    }

    /**
     * initView and the load both use the same adapter field, which keeps its rows across view
     * rebuilds.
     */
    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        super.initData()
        loadWatchers()
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { loadWatchers() }
    }

    private fun loadWatchers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The service rejects empty values, so only known keys are sent.
            val params = hashMapOf<String, Any?>("strategyId" to strategyId)
            // An empty account id leaves the "accountId" key out entirely.
            UserSession.getAccountId().takeIf { it.isNotEmpty() }?.let { params["accountId"] = it }
            // runCatching turns a thrown error into null, which counts as a failed response.
            val response = runCatching { ApiClient.strategyTradeApi().listFansWithAccount(params) }.getOrNull()
            // The binding is only touched while the fragment still has a view.
            if (view == null) return@launch
            binding.refreshLayout.finishRefresh()
            if (response?.isSuccess() != true) return@launch
            // A null content list clears the rows.
            adapter.setList(response.data?.content)
        }
    }

    private class WatcherAdapter : BaseQuickAdapter<Watch, BaseViewHolder>(R.layout.item_strategy_row) {
        override fun convert(holder: BaseViewHolder, item: Watch) {
            holder.setText(R.id.tvName, item.name.orEmpty())
            // The numeric return rate is shown as text; null shows as empty.
            holder.setText(R.id.tvValue, item.returnRate?.toString().orEmpty())
            holder.setText(R.id.tvExtra, item.type.orEmpty())
        }
    }
}
