/*
 * Lists strategies for one follow state taken from the "state" argument. The OPEN page reads
 * ShareMarketManager's local strategies directly, while the pending-review and rejected pages ask
 * the view model and receive the copy requests through its list LiveData. Reloads come from
 * pull-to-refresh and two EventBus strings; the OPEN page also redraws on account-data callbacks,
 * which arrive only between onResume and onPause.
 */
package cn.com.torrovo.trade.st.fragment.child

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
import cn.com.torrovo.trade.st.viewmodel.StCopyTradingPositionsViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionListener
import unnamed.AccountSessionManager
import unnamed.FragmentStCopyTradingBinding
import unnamed.ShareMarketManager

/**
 * One page of the copy-trading tab: the strategies the account copies ([EnumStrategyFollowState.OPEN], with their
 * equity and profit) or its copy requests pending review or rejected (from the server). A tap opens that strategy's
 * orders in the same state.
 */
class StCopyTradingPositionsFragment : BaseMvvmBindingFragment<FragmentStCopyTradingBinding>(), AccountSessionListener {

    private val adapter = StrategyAdapter()
    private val viewModel by viewModels<StCopyTradingPositionsViewModel>()
    /**
     * Read once, lazily; a missing or non-enum argument falls back to OPEN.
     */
    private val state by lazy { arguments?.getSerializable("state") as? EnumStrategyFollowState ?: EnumStrategyFollowState.OPEN }

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setEnableLoadMore(false)
        // Guarded because initView runs again on every new view, and registering twice makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { refreshList() }
        viewModel.dataListLiveData.observe(viewLifecycleOwner) {
            // Items of other types are dropped, and a value that is not a list hands the adapter
            // null.
            adapter.setList((it as? List<*>)?.filterIsInstance<StShareStrategyData>())
            // Stops the spinner for the two server-backed pages; the OPEN page stops it inside
            // refreshList.
            binding.refreshLayout.finishRefresh()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val strategy = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            val baseData = StrategyOrderBaseData().apply {
                type = state
                signalStrategyId = strategy.strategyId
                signalStrategyName = strategy.strategyName
                portfolioId = strategy.portfolioId
                followRequestId = strategy.followRequestId
                profilePictureUrl = strategy.profilePictureUrl
            }
            startActivity(Intent(requireContext(), StStrategyOrdersActivity::class.java).apply {
                putExtra("data_strategy", baseData)
            })
        }
    }

    private fun refreshList() {
        when (state) {
            // Only these two states go to the server; OPEN and any other state show the local
            // strategies at once.
            EnumStrategyFollowState.PENDING_REVIEW -> viewModel.strategyCopyRequestListApi(StCopyTradingPositionsViewModel.STATUS_PENDING_REVIEW)
            EnumStrategyFollowState.REJECTED -> viewModel.strategyCopyRequestListApi(StCopyTradingPositionsViewModel.STATUS_REJECTED)
            else -> {
                adapter.setList(ShareMarketManager.getStrategies().toList())
                binding.refreshLayout.finishRefresh()
            }
        }
    }

    override fun onAccountDataChanged() {
        // Only OPEN rows show live equity and profit, so only they are rebound; the row objects
        // stay the same and just their text is redrawn.
        if (state == EnumStrategyFollowState.OPEN) adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    override fun onResume() {
        super.onResume()
        // Unregistering first keeps a repeated resume from leaving the fragment registered twice.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        // No account callbacks arrive while paused, so hidden pages do no redraws.
        AccountSessionManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        // The view check skips messages that come when there is no view to refresh.
        when (msg) {
            "data_success_followers_order_st", "switch_account" -> if (view != null) refreshList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private class StrategyAdapter : BaseQuickAdapter<StShareStrategyData, BaseViewHolder>(R.layout.item_st_copy_trading) {
        override fun convert(holder: BaseViewHolder, item: StShareStrategyData) {
            holder.setText(R.id.tvStrategyName, item.strategyName.orEmpty())
            holder.setText(R.id.tvEquity, item.equityUI.orEmpty())
            holder.setText(R.id.tvPnl, item.pnlUI.orEmpty())
        }
    }

    companion object {
        /**
         * The state is stored as a Serializable bundle entry, which the state property reads back.
         */
        fun newInstance(state: EnumStrategyFollowState) = StCopyTradingPositionsFragment().apply { arguments = bundleOf("state" to state) }
    }
}
