/*
 * Lists news and analyses for the k-line page's symbol and opens the tapped article in the in-app
 * browser. The symbol is read from the activity-scoped KLineViewModel each time, on first load and
 * on every pull-to-refresh. Each UI state published by KLineAnalysisViewModel ends the refresh
 * spinner. A success fills the list, an empty result clears it, and any other state leaves the
 * current rows in place.
 */
package cn.com.torrovo.trade.fragment.kchart

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.signals.fragment.NewsletterFragment
import cn.com.torrovo.trade.model.KLineViewModel
import cn.com.torrovo.trade.viewmodel.KLineAnalysisViewModel
import unnamed.FragmentKlineAnalysisBinding
import unnamed.UiState

/**
 * The analysis tab of the k-line page: news and analyses related to the page's symbol. A tap
 * opens the article.
 */
class KLineAnalysisFragment : BaseMvvmBindingFragment<FragmentKlineAnalysisBinding>() {

    /**
     * Shared with the k-line activity, so the symbol always matches the page's selected symbol.
     */
    private val klineViewModel by activityViewModels<KLineViewModel>()
    private val viewModel by viewModels<KLineAnalysisViewModel>()
    private val adapter = NewsletterFragment.NewsletterAdapter()

    companion object {
        fun newInstance(): KLineAnalysisFragment = KLineAnalysisFragment()
    }

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        super.initData()
        viewModel.loadData(klineViewModel.symbol)
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { viewModel.loadData(klineViewModel.symbol) }
        // getItemOrNull turns a tap on a position that no longer exists into nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            // A missing contentUrl is passed on as an empty string.
            NewHtmlActivity.startPage(requireContext(), item.contentUrl.orEmpty(), item.title)
        }
        // Bound to viewLifecycleOwner, so the observer goes away with the view and is not added
        // twice when the view is created again.
        viewModel.uiListLiveData.observe(viewLifecycleOwner) { state ->
            binding.refreshLayout.finishRefresh()
            when (state) {
                is UiState.Success -> adapter.setList(state.data)
                is UiState.Empty -> adapter.setList(null)
                else -> {}
            }
        }
    }
}
