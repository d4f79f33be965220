package cn.com.torrovo.signals.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.html.NewHtmlActivity
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.FragmentAnalysesBinding
import unnamed.ThemeHelper

/**
 * The analysis tab of Discover: market analyses from analyses/list, paged by the createTime of
 * the last item. A tap opens the article.
 */
class AnalysesFragment : BaseMvvmBindingFragment<FragmentAnalysesBinding>() {

    private val adapter = NewsletterFragment.NewsletterAdapter()

    /** Blank for the first page, else the createTime of the last item shown. */
    private var createTime = ""

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        loadAnalyses(refresh = true)
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { loadAnalyses(refresh = true) }
        binding.refreshLayout.setOnLoadMoreListener { loadAnalyses(refresh = false) }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            NewHtmlActivity.startPage(requireContext(), item.contentUrl.orEmpty(), item.title)
        }
    }

    private fun loadAnalyses(refresh: Boolean) {
        if (refresh) createTime = ""
        viewLifecycleOwner.lifecycleScope.launch {
            val params = hashMapOf<String, Any>("createTime" to createTime, "timeZone" to ThemeHelper.getTimeZone())
            val response = runCatching { ApiClient.networkApi().listAnalyses(params) }.getOrNull()
            if (view == null) return@launch
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            if (response?.isSuccess() != true) return@launch
            val items = response.data?.obj.orEmpty()
            if (refresh) adapter.setList(items) else adapter.addData(items)
            binding.refreshLayout.setNoMoreData(!refresh && items.isEmpty())
            items.lastOrNull()?.createTime?.let { createTime = it.toString() }
        }
    }
}
