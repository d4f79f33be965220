package cn.com.torrovo.trade.st.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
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
 * The copy-trading tab of the trades page: the strategies the account copies, with their equity
 * and profit. A tap opens the orders of that strategy.
 */
class StCopyTradingFragment : BaseMvvmBindingFragment<FragmentStCopyTradingBinding>(), AccountSessionListener {

    private val adapter = StrategyAdapter()

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setEnableLoadMore(false)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { refreshList() }
        adapter.setOnItemClickListener { _, _, position ->
            val strategy = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            val baseData = StrategyOrderBaseData().apply {
                type = EnumStrategyFollowState.OPEN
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
        adapter.setList(ShareMarketManager.getStrategies().toList())
        binding.refreshLayout.finishRefresh()
    }

    override fun onAccountDataChanged() {
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    override fun onResume() {
        super.onResume()
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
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
}
