/*
 * Shows one page of in-app messages for the type in its arguments. initView copies that type into
 * this fragment's own NoticeItemViewModel before initData asks for the first refresh.
 * Pull-to-refresh and load-more both call the view model. Every UiState it publishes first stops
 * both spinners and is then applied to the adapter. A tap on an unread message marks it read on
 * the row right away, tells the server, and redraws only that row.
 */
package cn.com.torrovo.page.notice.fragment

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.msg.NoticeBean
import cn.com.torrovo.page.notice.viewmodel.NoticeItemViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FragmentNoticeBinding
import unnamed.UiState

/**
 * One message list of the in-app messages, of the type given to newInstance (for example
 * "ANNOUNCEMENT"), paged ten at a time. A tap marks the message read.
 */
class NoticeFragment : BaseMvvmBindingFragment<FragmentNoticeBinding>() {

    /**
     * Scoped to this fragment, so each tab page keeps its own type and list.
     */
    private val viewModel by viewModels<NoticeItemViewModel>()
    private val adapter = NoticeAdapter()
    /**
     * LiveData re-sends its current value to a newly attached view observer, while the adapter
     * outlives the view. Comparing by identity stops the same LoadMore page from being appended
     * twice.
     */
    private var appliedState: Any? = null

    companion object {
        private const val KEY_TYPE = "notice_type"

        /**
         * The type travels in arguments, so it survives the system recreating the fragment.
         */
        fun newInstance(type: String): NoticeFragment = NoticeFragment().apply {
            arguments = Bundle().apply { putString(KEY_TYPE, type) }
        }
    }

    override fun initView() {
        // A missing argument leaves the type empty.
        viewModel.type = arguments?.getString(KEY_TYPE).orEmpty()
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        viewModel.refresh()
    }

    @Suppress("UNCHECKED_CAST")
    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { viewModel.refresh() }
        binding.refreshLayout.setOnLoadMoreListener { viewModel.loadMore() }
        // Only the first tap on an unread message, where read is null or false, does anything.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            if (item.read != true) {
                // The row is marked read locally before the call, so it stays dimmed even if the
                // request fails.
                item.read = true
                viewModel.msgInAppReadApi(item.id.orEmpty())
                adapter.notifyItemChanged(position)
            }
        }
        // Both finish calls run for every state, so whichever spinner is active stops.
        viewModel.uiListLiveData.observe(viewLifecycleOwner) { state ->
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            when (state) {
                is UiState.Refresh -> {
                    // A refresh replaces the whole list and re-enables load-more, clearing any
                    // earlier NoMore.
                    adapter.setList(state.data as? List<NoticeBean>)
                    binding.refreshLayout.setNoMoreData(false)
                }
                is UiState.LoadMore -> if (state !== appliedState) adapter.addData((state.data as? List<NoticeBean>).orEmpty())
                is UiState.NoMore -> binding.refreshLayout.setNoMoreData(true)
                is UiState.Empty -> adapter.setList(null)
                else -> {}
            }
            // Recorded after handling, so the next delivery can be compared against it.
            appliedState = state
        }
    }

    private class NoticeAdapter : BaseQuickAdapter<NoticeBean, BaseViewHolder>(R.layout.item_notice) {
        /**
         * Null fields become empty text, so a recycled row never keeps an earlier message's text.
         */
        override fun convert(holder: BaseViewHolder, item: NoticeBean) {
            holder.setText(R.id.tvTitle, item.firstTitle.orEmpty())
            holder.setText(R.id.tvContent, item.content.orEmpty())
            holder.setText(R.id.tvTime, item.publishTime.orEmpty())
            // Unread messages are drawn at full strength, read ones dimmed.
            holder.itemView.alpha = if (item.read == true) 0.6f else 1f
        }
    }
}
