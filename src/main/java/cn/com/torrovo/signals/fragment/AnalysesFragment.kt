package cn.com.torrovo.signals.fragment

import cn.com.torrovo.data.discover.NewsLetterObjData
import cn.com.torrovo.page.html.NewHtmlActivity
import unnamed.ApiClient
import unnamed.FragmentAnalysesBinding
import unnamed.ThemeHelper

/**
 * The analysis tab of Discover: market analyses from analyses/list, paged by the createTime of
 * the last item. A tap opens the article.
 */
class AnalysesFragment : DiscoverPagedListFragment<FragmentAnalysesBinding, NewsLetterObjData>() {

    override val adapter = NewsletterFragment.NewsletterAdapter()

    override suspend fun loadPage(cursor: String): List<NewsLetterObjData>? {
        val params = hashMapOf<String, Any>("createTime" to cursor, "timeZone" to ThemeHelper.getTimeZone())
        val response = ApiClient.networkApi().listAnalyses(params)
        return if (response.isSuccess()) response.data?.obj.orEmpty() else null
    }

    override fun cursorOf(item: NewsLetterObjData): String? = item.createTime?.toString()

    override fun onItemClick(item: NewsLetterObjData) {
        NewHtmlActivity.startPage(requireContext(), item.contentUrl.orEmpty(), item.title)
    }
}
