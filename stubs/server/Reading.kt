package server

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's reading on Discover (part of [TradingServer]; NetworkApi's
 * analyses/list, newsletter/list, newsletter/addrecord, news/getHistorylist and news/getLatestlist): the
 * articles of articles.txt, each list newest first and paged after the time of the last one shown, each
 * newsletter's reads counted, and each article's page, a plain HTML page at the address that its
 * contentUrl gives (the 24/7 news show their whole text in the list).
 */
internal object Reading {

    class Article(val id: String, val list: String, val time: Long, val symbol: String, val title: String, val summary: String, val text: String) {
        var views = 0

        fun json(): JSONObject = JSONObject().put("id", id).put("title", title).put("subtitle", summary).put("intro", summary)
            .put("contentUrl", "${TradingServer.base}articles/$id").put("createTime", time).put("views", views.toString())
            .put("date", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(Date(time))).put("product", symbol)
    }

    private const val PAGE = 10

    private val articles = File("stubs/server/articles.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
        line.split("|").map { it.trim() }.let {
            Article(it[0], it[1], System.currentTimeMillis() - (it[2].toDouble() * 3_600_000).toLong(), it[3], it[4], it[5], it[6])
        }
    }

    /** A page of [list] after the request's createTime cursor (blank: the newest). */
    private fun page(list: String, params: JSONObject): JSONObject {
        val after = params.optString("createTime").toLongOrNull() ?: Long.MAX_VALUE
        return TradingServer.ok(JSONObject().put("obj", JSONArray(articles.filter { it.list == list && it.time < after }
            .sortedByDescending { it.time }.take(PAGE).map { it.json() })))
    }

    private fun news(article: Article): JSONObject = JSONObject().put("id", article.id).put("newsTitle", article.title)
        .put("summary", article.summary).put("newsContent", article.text).put("newsReads", article.views.toString())
        .put("pubTime", article.time).put("pubTimeStamp", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(Date(article.time)))

    private val allNews get() = articles.filter { it.list == "news" }.sortedByDescending { it.time }

    val routes: Map<String, (JSONObject) -> JSONObject> = mapOf(
        // the 24/7 news before the request's start (or before the last one shown, its nextKey), a page at a time
        "news/getHistorylist" to { p ->
            val before = p.optString("nextKey").ifEmpty { p.optString("startTime") }.toLongOrNull() ?: Long.MAX_VALUE
            val page = allNews.filter { it.time < before }.take(p.optInt("pageSize", 20).coerceAtLeast(1))
            TradingServer.ok(JSONObject().put("dataList", JSONArray(page.map { news(it) })).put("nextKey", page.lastOrNull()?.time?.toString() ?: before.toString()))
        },
        "news/getLatestlist" to { _ -> TradingServer.ok(JSONArray(allNews.take(20).map { news(it) })) },
        "analyses/list" to { p -> page("analysis", p) },
        "newsletter/list" to { p -> page("newsletter", p) },
        "newsletter/addrecord" to { p ->
            articles.firstOrNull { it.id == p.optString("newsId") }?.let { it.views++ }
            TradingServer.ok(null)
        },
    )

    /** The HTML page of the article that [path] names, or null when it names none. */
    fun html(path: String): String? = articles.firstOrNull { path.endsWith("/articles/${it.id}") }?.let {
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${it.title}</title></head>" +
            "<body><h1>${it.title}</h1><p><em>${it.summary}</em></p><p>${it.text}</p></body></html>"
    }
}
