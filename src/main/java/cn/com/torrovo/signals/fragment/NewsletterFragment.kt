/*
 * Builds the newsletter list from two LiveData of NewsLetterViewModel: the banner items and a
 * paged list. It keeps them apart in bannerItems and listItems, and showItems shows them together,
 * banner first, after either one changes. Pull and load more call the view model. A tap opens the
 * item's contentUrl in NewHtmlActivity and reports its id through newsLetterAddrecord, passing
 * blank when the id is null.
 */
package cn.com.torrovo.signals.fragment

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.discover.NewsLetterObjData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.signals.viewModel.NewsLetterViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FragmentNewsletterBinding
import unnamed.UiState

/**
 * The newsletter tab of Discover. The first items of a refresh come as the banner and head the
 * list; a tap opens the article and records the read.
 */
class NewsletterFragment : BaseMvvmBindingFragment<FragmentNewsletterBinding>() {

    private val viewModel by viewModels<NewsLetterViewModel>()
    private val adapter = NewsletterAdapter()
    private var bannerItems: List<NewsLetterObjData> = emptyList()
    /**
     * The pages loaded so far, shown below the banner; cleared by a new banner, a refresh or an
     * Empty state.
     */
    private val listItems = ArrayList<NewsLetterObjData>()
    /**
     * The last list state handled, so a LoadMoreSuccess redelivered to a new observer does not
     * append its page twice.
     */
    private var appliedState: Any? = null

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { viewModel.refresh() }
        binding.refreshLayout.setOnLoadMoreListener { viewModel.loadMore() }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            NewHtmlActivity.startPage(requireContext(), item.contentUrl.orEmpty(), item.title)
            viewModel.newsLetterAddrecord(item.id.orEmpty())
        }
        viewModel.bannerLiveData.observe(viewLifecycleOwner) {
            val banner = it.orEmpty()
            // A new banner means a new first page.
            if (banner !== bannerItems) listItems.clear()
            bannerItems = banner
            showItems()
        }
        // Error and any other unmatched state only stop the indicators and redraw the unchanged
        // items.
        viewModel.uiListLiveData.observe(viewLifecycleOwner) { state ->
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            when (state) {
                is UiState.RefreshSuccess -> {
                    listItems.clear()
                    listItems.addAll(state.data.orEmpty())
                    binding.refreshLayout.setNoMoreData(false)
                }
                is UiState.LoadMoreSuccess -> if (state !== appliedState) listItems.addAll(state.data.orEmpty())
                is UiState.NoMoreData -> binding.refreshLayout.setNoMoreData(true)
                is UiState.Empty -> listItems.clear()
                else -> {}
            }
            appliedState = state
            showItems()
        }
    }

    private fun showItems() {
        // The adapter gets a freshly joined list on every change; with no banner it holds only the
        // pages.
        adapter.setList(bannerItems + listItems)
    }

    class NewsletterAdapter : BaseQuickAdapter<NewsLetterObjData, BaseViewHolder>(R.layout.item_newsletter) {
        override fun convert(holder: BaseViewHolder, item: NewsLetterObjData) {
            holder.setText(R.id.tvTitle, item.title.orEmpty())
            // Falls back to subtitle when intro is null, and to time when date is null.
            holder.setText(R.id.tvIntro, item.intro ?: item.subtitle.orEmpty())
            holder.setText(R.id.tvDate, item.date ?: item.time.orEmpty())
        }
    }
}
