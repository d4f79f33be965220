/*
 * Plugs the video list into DiscoverPagedListFragment. loadPage asks webtv/list for the page after
 * a date cursor, and cursorOf takes the date of the last video. A tap opens the video's page and
 * records the view in the background.
 */
package cn.com.torrovo.signals.fragment

import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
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
class WebTVFragment : DiscoverPagedListFragment<FragmentWebTvBinding, WebTVObj>() {

    override val adapter: BaseQuickAdapter<WebTVObj, BaseViewHolder> = WebTVAdapter()

    override suspend fun loadPage(cursor: String): List<WebTVObj>? {
        val params = hashMapOf<String, Any>("timeZone" to ThemeHelper.getTimeZone())
        // The first page sends no date, so a blank cursor asks for the newest videos; later pages
        // send the last video's date.
        if (cursor.isNotEmpty()) params["date"] = cursor
        val response = ApiClient.networkApi().listWebtv(params)
        // A refusal returns null so the base keeps the list as it is; a success with no data gives
        // an empty page.
        return if (response.isSuccess()) response.data?.obj.orEmpty() else null
    }

    override fun cursorOf(item: WebTVObj): String = item.date

    override fun onItemClick(item: WebTVObj) {
        NewHtmlActivity.startPage(requireContext(), item.url.orEmpty(), item.videoName)
        viewLifecycleOwner.lifecycleScope.launch {
            // The result is ignored and any error swallowed; the page has already opened.
            runCatching { ApiClient.networkApi().addWebtvRecord(hashMapOf("videoId" to item.videoId.orEmpty())) }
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
