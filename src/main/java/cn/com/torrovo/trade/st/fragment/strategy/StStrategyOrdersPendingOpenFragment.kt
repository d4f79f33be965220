/*
 * Lists a strategy's pending-open orders, taken from the activity-scoped
 * StStrategyOrdersViewModel's shareStrategyData.pendingOpen, in a RecyclerView with an empty-state
 * stub. initView builds the adapter around that list, and onAfterInit then wires pull-to-refresh
 * and the adapter's click callbacks, so it needs the adapter to exist already. Cancelling goes
 * through a confirmation dialog to viewModel.stTradePositionCancel, and each emission of
 * stTradePositionCancelLiveData redraws the list.
 */
package cn.com.torrovo.trade.st.fragment.strategy

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.st.model.StStrategyOrdersViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import unnamed.EmptyViewBinding
import unnamed.FragmentStrategyOrdersBinding
import unnamed.PendingOpenOrderAdapter
import unnamed.setEmptyView

class StStrategyOrdersPendingOpenFragment : BaseMvvmBindingFragment<FragmentStrategyOrdersBinding>() {
    /**
     * Scoped to the host activity, so this fragment reads the same strategy data as its sibling
     * fragments.
     */
    private val viewModel by activityViewModels<StStrategyOrdersViewModel>()
    private var adapter: PendingOpenOrderAdapter? = null

    override fun initListener() {
        super.initListener()
        // Any emission triggers a redraw; the emitted value itself is ignored.
        viewModel.stTradePositionCancelLiveData.observe(this) {
            refreshList()
        }
    }

    override fun initData() {
        super.initData()
        refreshList()
    }

    /**
     * Only redraws from the list the adapter already holds; nothing is reloaded, so changes show
     * only if that list was altered in place.
     */
    private fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.refreshLayout.setOnRefreshListener {
            refreshList()
            // The refresh indicator is closed straight away, because no reload is awaited.
            binding.refreshLayout.finishRefresh(100)
        }

        // 设置挂单的点击和取消事件
        adapter?.setOnItemClickListener(object : PendingOpenOrderAdapter.OnItemClickListener {
            override fun onCancelClick(data: ShareOrderData) {
                CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                    .setTitle(getString(R.string.delete_order) + "?")
                    .setEndText(getString(R.string.yes_confirm))
                    .setOnEndListener {
                        viewModel.stTradePositionCancel(data)
                    }.build().show()
            }

            override fun onItemClick(position: Int) {
                // 只跳转更新到K线界面
                openActivity(KLineActivity::class.java, Bundle().apply {
                    val productName =
                        viewModel.shareStrategyData?.pendingOpen?.getOrNull(position)?.symbol ?: ""
                    putString("param_product_name", productName)
                })
            }
        })
    }

    override fun initView() {


        binding.refreshLayout.setEnableLoadMore(false)

        binding.emptyStub.setOnInflateListener { _, view ->
            EmptyViewBinding.bind(view).emptyView.setHintMessage(getString(R.string.no_positions))
        }

        adapter = PendingOpenOrderAdapter(
            requireContext(),
            viewModel.shareStrategyData?.pendingOpen ?: arrayListOf()
        )
        binding.recyclerView.adapter = adapter
        // 设置空视图
        binding.recyclerView.setEmptyView(binding.emptyStub)
    }

}
