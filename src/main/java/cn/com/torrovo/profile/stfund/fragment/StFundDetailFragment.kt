/*
 * Lists fund history records for one account type with pull-to-refresh, using
 * StFundDetailViewModel for data. The type is copied from the arguments into the view model in
 * onRestoreData. History is requested in initData, on pull-to-refresh, and on two EventBus events.
 * Results come back as UiState through LiveData: a success replaces the adapter's list and ends
 * the refresh, and any other state ends it as failed. Tapping a row opens a deposit, transfer or
 * general funds detail page, chosen by the record's action code.
 */
package cn.com.torrovo.profile.stfund.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.depositcoupon.FundHistoryData
import cn.com.torrovo.profile.activity.depositNew.DepositDetailsActivity
import cn.com.torrovo.profile.activity.manageFundsDetails.FundsDetailsActivity
import cn.com.torrovo.profile.activity.transferNew.TransferDetailsActivity
import cn.com.torrovo.profile.viewmodel.StFundDetailViewModel
import org.greenrobot.eventbus.ThreadMode
import unnamed.EmptyViewBinding
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentStFundDetailBinding
import unnamed.FundHistoryAdapter
import unnamed.ListUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import unnamed.UiState
import unnamed.setEmptyView

class StFundDetailFragment : BaseMvvmFragment<FragmentStFundDetailBinding, StFundDetailViewModel>() {
    /**
     * Null until initRecyclerView creates it, so the click listener in onAfterInit only attaches
     * if initView has run first.
     */
    var adapter: FundHistoryAdapter? = null

    private fun onFundDetailStateChanged(state: UiState<*>) {
        when (state) {
            is UiState.Success<*> -> {
                // If the success payload is null, the adapter keeps its previous list, but the
                // refresh still finishes.
                val historyList: List<FundHistoryData>? =
                    state.data as List<FundHistoryData>?

                if (historyList != null) {
                    adapter?.submitList(historyList)
                }
                // Ends the refresh as a success after a 100 ms delay; every other state ends it
                // immediately as a failure.
                binding.refreshLayout.finishRefresh(100)
            }

            else -> binding.refreshLayout.finishRefresh(false)
        }
    }

    private fun onRefreshRequested(event: RefreshLayout?) {
        requestFundHistory()
    }

    override fun initListener() {
        viewModel.getFundDetailStateLiveData()
            .observe(viewLifecycleOwner) { state: UiState<*> ->
                onFundDetailStateChanged(state)
            }
    }

    override fun initData() {
        super.initData()
        requestFundHistory()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        adapter?.setOnItemClickListener(object: FundHistoryAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Only a non-null empty list stops the click; a null list falls through with a
                // null orderNo and action code and opens FundsDetailsActivity. The view model's
                // list is read here, not the adapter's.
                if (viewModel.fundDetailList != null && viewModel.fundDetailList!!.isEmpty()) {
                    return
                }
                val bundle = Bundle()
                val actionCode =
                    viewModel.fundDetailList?.let {
                        // If the lookup yields no item for the position, both actionCode and
                        // orderNo end up null and the generic detail branch is taken.
                        ListUtils.getOrNull(it, position)
                    }?.actionCode
                bundle.putString("orderNo",
                    viewModel.fundDetailList?.let {
                        ListUtils.getOrNull(it, position)?.orderNo
                    })
                bundle.putString("orderType", actionCode)
                //00：入金,进入入金详情页
                if (actionCode == "00") {
                    openActivity(
                        DepositDetailsActivity::class.java,
                        bundle
                    )
                } else if (actionCode == "10") {
                    //10：转账，进入转账详情页
                    openActivity(TransferDetailsActivity::class.java, bundle)
                } else {
                    //其余进入资金详情页
                    openActivity(FundsDetailsActivity::class.java, bundle)
                }
            }
        })
    }
    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Set here, before initData's first request reaches the view model.
        viewModel.accountType = arguments?.getString("accountType") ?: ""
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        initRecyclerView()
        // Only pull-to-refresh is enabled; every refresh sends the same full request.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener { event: RefreshLayout? ->
            onRefreshRequested(
                event
            )
        }
    }

    private fun initRecyclerView() {
        // The hint text is applied only when the empty stub is actually inflated.
        binding.emptyStub.setOnInflateListener { stub, inflated ->
            val emptyViewBinding: EmptyViewBinding =
                EmptyViewBinding.bind(
                    inflated
                )
            emptyViewBinding.noDataView.setHintMessage(
                getString(R.string.no_records_found)
            )
        }
        val layoutManager = WrapContentLinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = (layoutManager)
        adapter = FundHistoryAdapter(requireContext())
        binding.recyclerView.adapter = (adapter)
        binding.recyclerView.setEmptyView(binding.emptyStub)
    }

    private fun requestFundHistory() {
        viewModel.requestStTradeListFundHistory()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: String) {
        when (event) {
            "data_success_followers_order_st", "change_of_funds" -> {
                requestFundHistory()
            }

            else -> {}
        }
    }

    companion object {
        /**
         * Uses the same "accountType" key that onRestoreData reads into the view model.
         */
        fun newInstance(type: String): StFundDetailFragment {
            return StFundDetailFragment().apply {
                arguments = Bundle().apply { putString("accountType", type) }
            }
        }
    }
}
