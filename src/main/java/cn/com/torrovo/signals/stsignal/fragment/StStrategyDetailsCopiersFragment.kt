/*
 * Paging is driven by the view model. initData and pull-to-refresh request with true to start from
 * the first page, and load-more requests with false to fetch the next page. The view model answers
 * with UiState values on uiListLiveData and with a count text on countLiveData. Each state stops
 * both indicators, then replaces the rows or appends to them and sets the no-more-data footer to
 * match.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.strategy.StCopiersListBean
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsCopiersViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FragmentStStrategyDetailsCopiersBinding
import unnamed.UiState

/**
 * The copiers tab of the owner's strategy page: who copies the strategy, with their equity and
 * copy mode, paged by the view model. The view model reads "strategy_id" from the arguments.
 */
class StStrategyDetailsCopiersFragment : BaseMvvmBindingFragment<FragmentStStrategyDetailsCopiersBinding>() {

    private val viewModel by viewModels<StStrategyDetailsCopiersViewModel>()
    private val adapter = CopierAdapter()

    companion object {
        fun newInstance(strategyId: String?): StStrategyDetailsCopiersFragment {
            return StStrategyDetailsCopiersFragment().apply {
                arguments = Bundle().apply { putString("strategy_id", strategyId) }
            }
        }
    }

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // true makes this a refresh from the first page.
        viewModel.strategyFollowerListOfferApi(true)
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { viewModel.strategyFollowerListOfferApi(true) }
        binding.refreshLayout.setOnLoadMoreListener { viewModel.strategyFollowerListOfferApi(false) }
        viewModel.countLiveData.observe(viewLifecycleOwner) { binding.tvCount.text = it }
        viewModel.uiListLiveData.observe(viewLifecycleOwner) { state ->
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            when (state) {
                is UiState.Success -> {
                    // Null entries are dropped. A fresh list also clears an earlier no-more-data
                    // flag, so load-more works again after a refresh.
                    adapter.setList(state.data.orEmpty().filterNotNull())
                    binding.refreshLayout.setNoMoreData(false)
                }
                is UiState.More -> adapter.addData(state.data.orEmpty().filterNotNull())
                is UiState.NoMore -> {
                    // NoMore still carries the last page, which is appended before load-more is
                    // closed off.
                    adapter.addData(state.data.orEmpty().filterNotNull())
                    binding.refreshLayout.setNoMoreData(true)
                }
                is UiState.Empty -> adapter.setList(null)
                else -> {}
            }
        }
    }

    /**
     * Loading, error and any other state fall through the else branch and only stop the
     * indicators.
     */
    private class CopierAdapter : BaseQuickAdapter<StCopiersListBean, BaseViewHolder>(R.layout.item_strategy_row) {
        override fun convert(holder: BaseViewHolder, item: StCopiersListBean) {
            holder.setText(R.id.tvName, item.nickname.orEmpty())
            // Equity and currency are joined by a space; if both are missing, the text is a single
            // space.
            holder.setText(R.id.tvValue, "${item.equity.orEmpty()} ${item.currency.orEmpty()}")
            // The readable copyModeValue is shown when present, otherwise the raw copyMode.
            holder.setText(R.id.tvExtra, item.copyModeValue ?: item.copyMode.orEmpty())
        }
    }
}
