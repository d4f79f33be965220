/*
 * Shows a strategy's open positions in a RecyclerView and routes close, K-line and detail taps
 * from StrategyPositionAdapter. The list starts as viewModel.shareStrategyData.positions, read in
 * onRestoreData. Pull-to-refresh only asks InitStepManager to run the SIGNAL_SOURCE step; the new
 * list arrives later through the EventBus string "data_success_followers_order_st", which also
 * ends the refresh animation. Closing branches on UserSession's account type into a quick-close
 * dialog, a confirm dialog or an immediate close, and every branch ends in
 * viewModel.stTradePositionClose. EventBus registration lasts from onRestoreData to onDestroy,
 * while the AccountSessionManager registration is renewed in each onResume and dropped in onPause.
 */
package cn.com.torrovo.trade.st.fragment.strategy

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.dialog.QuickCloseOrderDialog
import cn.com.torrovo.data.enums.EnumAdapterPosition
import cn.com.torrovo.data.enums.EnumInitStep
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.activity.StStrategyPositionDetailsActivity
import cn.com.torrovo.trade.st.model.StStrategyOrdersViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.ThreadMode
import unnamed.AbstractOrderListAdapter
import unnamed.UserSession
import unnamed.AccountSessionManager
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusSubscriber
import unnamed.FragmentStrategyOrdersBinding
import unnamed.InitStepManager
import unnamed.ShareMarketManager
import unnamed.StrategyPositionAdapter
import org.greenrobot.eventbus.Subscribe
import unnamed.ifNull
import unnamed.setEmptyView

class StStrategyOrdersPositionsFragment :
    BaseMvvmBindingFragment<FragmentStrategyOrdersBinding>(), EventBusSubscriber {
    private var adapter: StrategyPositionAdapter? = null
    /**
     * This is the same list instance the adapter was built with, until the data event replaces it.
     * As a CopyOnWriteArrayList, it is iterated over a snapshot, so modifying it during iteration
     * does not throw.
     */
    private var positions: CopyOnWriteArrayList<ShareOrderData>? = null
    private val viewModel by activityViewModels<StStrategyOrdersViewModel>()


    /**
     * When the fragment is hidden, each row gets a partial update rather than a full rebind.
     */
    override fun onFragmentHidden() {
        refreshList(false)
    }

    override fun initListener() {
        super.initListener()

        viewModel.closeConfirmPopupLiveData.observe(this) {
            showCloseConfirmed(it)
        }
    }

    override fun initData() {
        super.initData()
        refreshList(true)
    }

    override fun onAfterInit() {
        super.onAfterInit()


        binding.refreshLayout.setEnableLoadMore(false)
        // The spinner stays until onMsgEvent receives the data event and calls finishRefresh.
        binding.refreshLayout.setOnRefreshListener {
            showSignalSource()
        }

        // 设置订单的关闭和点击事件
        adapter?.setOnItemClickListener(object : AbstractOrderListAdapter.OnItemClickListener {
            override fun onShareClick(position: Int) {
            }

            override fun onKLineClick(position: Int) {
                openActivity(KLineActivity::class.java, Bundle().apply {
                    val productName = positions?.getOrNull(position)?.symbol.ifNull()
                    putString("param_product_name", productName)
                })

            }

            override fun onCloseClick(position: Int) {
                // An out-of-range position sends an empty ShareOrderData into the close flow
                // rather than skipping it.
                closeOrder(positions?.getOrNull(position) ?: ShareOrderData())
            }

            override fun onItemClick(position: Int) {
                openActivity(StStrategyPositionDetailsActivity::class.java, Bundle().apply {
                    putString("param_order_number", positions?.getOrNull(position)?.orderId)
                    putString("param_strategy_id", viewModel.shareStrategyData?.strategyId)
                    // is_from is always "KLine" here, even though this opens the position details
                    // screen.
                    putString("is_from", "KLine")
                })
            }

            override fun onEditClick(position: Int) {
            }
        })
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Paired with the unregister in onDestroy; greenrobot EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this)

        // initView reads this field to build the adapter, so it only reaches the adapter if this
        // runs first.
        positions = viewModel.shareStrategyData?.positions
    }

    override fun initView() {

        adapter = StrategyPositionAdapter(
            requireContext(), positions ?: CopyOnWriteArrayList(),
            EnumAdapterPosition.STRATEGY
        )
        binding.recyclerView.adapter = adapter
        // 设置空视图
        binding.recyclerView.setEmptyView(binding.emptyStub)
    }

    private fun showCloseDialog(data: ShareOrderData) {
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setTitle(getString(R.string.close_trade))
            .setStartText(getString(R.string.no))
            .setEndText(getString(R.string.yes_confirm))
            .setOnEndListener { closePosition(data, it) }
            .build().show()
    }

    private fun closePosition(data: ShareOrderData, it: TextView) {
        // 点击确定回调
        viewModel.stTradePositionClose(data)
    }

    private fun closePositionQuick(data: ShareOrderData) {
        // The quick-close path calls userSetItemsetApi before sending the same close request as
        // the other paths.
        viewModel.userSetItemsetApi(1, "us0003")
        viewModel.stTradePositionClose(data)
    }

    private fun closePositionConfirmed(data: ShareOrderData, it: TextView) {
        viewModel.stTradePositionClose(data)
    }

    /**
     * Observed from closeConfirmPopupLiveData; a false value shows nothing.
     */
    private fun showCloseConfirmed(isShow: Boolean) {
        if (isShow) {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(requireActivity())
                .setTitle(getString(R.string.close_confirmed))
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build().show()
        }
    }

    private fun showSignalSource() {
        InitStepManager.handleInitStep(EnumInitStep.SIGNAL_SOURCE)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountSessionManager.getInstance().unregister(this)
        EventBus.getDefault().unregister(this)

    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the binding and adapter are touched
     * directly; other message strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        when (msg) {
            "data_success_followers_order_st" -> {
                binding.refreshLayout.finishRefresh()
                viewModel.hideLoading()
                // Picks the first shared strategy whose strategyId equals
                // baseData.signalStrategyId; with no match, positions becomes null and null is
                // handed to updateOrders.
                val data =
                    ShareMarketManager.strategies.firstOrNull { viewModel.baseData?.signalStrategyId == it.strategyId }
                positions = data?.positions
                adapter?.updateOrders(positions)


            }
        }
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Unregistering first keeps a single registration across repeated resumes.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    private fun refreshList(state: Boolean) {
        if (state) {
            adapter?.notifyDataSetChanged()
        } else {
            // The payload "um_payload" lets the adapter bind only what changed; each item's
            // refresh flag is cleared after its row is notified.
            positions?.forEachIndexed { index, data ->
                adapter?.notifyItemChanged(index, "um_payload")
                data.refresh = false
            }
        }
    }


    private fun closeOrder(orderData: ShareOrderData) {
        // Account type "2" offers a quick-close dialog, where left opens the confirm dialog and
        // right closes at once with the setting call. Type "0" always asks for confirmation, and
        // any other value closes without asking.
        when (UserSession.getAccountType()) {
            "2" -> {
                QuickCloseOrderDialog.Builder()
                    .setLeftClick {
                        showCloseDialog(orderData)
                    }
                    .setRightClick {
                        closePositionQuick(orderData)
                    }.show(requireContext(), 1)
            }

            "0" -> {
                CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                    .setTitle(getString(R.string.close_trade))
                    .setStartText(getString(R.string.no))
                    .setEndText(getString(R.string.yes_confirm))
                    .setOnEndListener { closePositionConfirmed(orderData, it) }
                    .build().show()
            }

            else -> {
                viewModel.stTradePositionClose(orderData)
            }
        }


    }


}
