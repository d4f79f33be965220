package cn.com.torrovo.signals.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.discover.WebTVObj
import cn.com.torrovo.page.html.NewHtmlActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.FragmentWebTvBinding
import unnamed.ThemeHelper

/**
 * The FX TV tab of Discover: the video list from webtv/list, paged by the date of the last video.
 * A tap plays the video page and records the view.
 */
class WebTVFragment : BaseMvvmBindingFragment<FragmentWebTvBinding>() {

    private val adapter = WebTVAdapter()

    /** Empty for the first page, else the date of the last video shown. */
    private var date = ""

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        loadVideos(refresh = true)
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { loadVideos(refresh = true) }
        binding.refreshLayout.setOnLoadMoreListener { loadVideos(refresh = false) }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            NewHtmlActivity.startPage(requireContext(), item.url.orEmpty(), item.videoName)
            viewLifecycleOwner.lifecycleScope.launch {
                runCatching { ApiClient.networkApi().addWebtvRecord(hashMapOf("videoId" to item.videoId.orEmpty())) }
            }
        }
    }

    private fun loadVideos(refresh: Boolean) {
        if (refresh) date = ""
        viewLifecycleOwner.lifecycleScope.launch {
            val params = hashMapOf<String, Any>("timeZone" to ThemeHelper.getTimeZone())
            if (date.isNotEmpty()) params["date"] = date
            val response = runCatching { ApiClient.networkApi().listWebtv(params) }.getOrNull()
            if (view == null) return@launch
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            if (response?.isSuccess() != true) return@launch
            val items = response.data?.obj.orEmpty()
            if (refresh) adapter.setList(items) else adapter.addData(items)
            binding.refreshLayout.setNoMoreData(!refresh && items.isEmpty())
            items.lastOrNull()?.let { date = it.date }
        }
    }

    private class WebTVAdapter : BaseQuickAdapter<WebTVObj, BaseViewHolder>(R.layout.item_web_tv) {
        override fun convert(holder: BaseViewHolder, item: WebTVObj) {
            holder.setText(R.id.tvName, item.videoName.orEmpty())
            holder.setText(R.id.tvDescription, item.description.orEmpty())
            holder.setText(R.id.tvViews, item.views)
        }
    }
}
