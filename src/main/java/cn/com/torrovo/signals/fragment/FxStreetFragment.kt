/*
 * Shows the FX news feed from FxStreetViewModel in a refreshable list, with pull and load more
 * handed to the view model. Each UiState it posts stops the refresh indicators, sets the
 * no-more-data flag and replaces or extends the adapter's rows. Tapping a row flips its id in the
 * adapter's expandedIds and redraws only that row. The expanded set is never cleared here, so it
 * is kept across pages and refreshes.
 */
package cn.com.torrovo.signals.fragment

import android.annotation.SuppressLint
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.discover.FxStreetBaseData
import cn.com.torrovo.signals.viewModel.FxStreetViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FragmentFxStreetBinding
import unnamed.UiState

/**
 * The "24/7" tab of Discover: the FX news feed, newest first, paged by FxStreetViewModel. A tap
 * opens or closes the full text of an item.
 */
class FxStreetFragment : BaseMvvmBindingFragment<FragmentFxStreetBinding>() {

    private val viewModel by viewModels<FxStreetViewModel>()
    private val adapter = FxStreetAdapter()
    /**
     * The last state handled. LiveData redelivers its current value to a new observer, and this
     * check keeps a LoadMoreSuccess page that was already added from being appended again.
     */
    private var appliedState: Any? = null

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { viewModel.refresh() }
        binding.refreshLayout.setOnLoadMoreListener { viewModel.loadMore() }
        adapter.setOnItemClickListener { _, _, position ->
            val id = adapter.getItemOrNull(position)?.id ?: return@setOnItemClickListener
            // remove returns false when the id was absent, so this one line collapses an expanded
            // row or else marks it expanded.
            if (!adapter.expandedIds.remove(id)) adapter.expandedIds.add(id)
            adapter.notifyItemChanged(position)
        }
        viewModel.uiListLiveData.observe(viewLifecycleOwner) { state ->
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            if (state is UiState.NoMoreData) binding.refreshLayout.setNoMoreData(true)
            // A refresh clears the no-more-data flag so load more works again once the list
            // restarts.
            if (state is UiState.RefreshSuccess) binding.refreshLayout.setNoMoreData(false)
            // A state carries its page: the view model posts it before it adds the page to its dataList.
            if (state is UiState.RefreshSuccess) adapter.setList(state.data.orEmpty())
            if (state is UiState.LoadMoreSuccess && state !== appliedState) adapter.addData(state.data.orEmpty())
            appliedState = state
        }
    }

    private class FxStreetAdapter : BaseQuickAdapter<FxStreetBaseData, BaseViewHolder>(R.layout.item_fx_street) {
        val expandedIds = HashSet<String>()

        override fun convert(holder: BaseViewHolder, item: FxStreetBaseData) {
            holder.setText(R.id.tvTitle, item.newsTitle.orEmpty())
            // Expanded rows show newsContent, falling back to summary when the content is null;
            // collapsed rows always show the summary.
            holder.setText(
                R.id.tvSummary,
                if (expandedIds.contains(item.id)) item.newsContent ?: item.summary.orEmpty() else item.summary.orEmpty()
            )
            holder.setText(R.id.tvTime, item.pubTimeStamp.orEmpty())
        }
    }
}
