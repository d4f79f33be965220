package server

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's in-app messages (part of [TradingServer]; NetworkApi's
 * listInAppMessageTypes, listInAppMessages, readInAppMessage and readAllInAppMessages, which name the
 * user by their trade account in "token"): the broker's messages of notices.txt, dated back from the time
 * they are read, and each user's own trade messages ([Trading]'s fills and closes), with the messages
 * each user has read; the unread count of each type falls as they are read (each count served is printed).
 */
internal object Notices {

    class Notice(val id: String, val type: String, val title: String, val content: String, val time: Long)

    /** The broker's messages: each line's type, how many hours old, and title | text. */
    private val broker = File("stubs/server/notices.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        .mapIndexed { i, line -> line.trim().split(Regex("\\s+"), limit = 3) + listOf((i + 1).toString()) }
    private val own = HashMap<Trading.Account, MutableList<Notice>>()
    private val read = HashMap<Trading.Account, MutableSet<String>>()
    private var lastId = 0

    /** The message types that the app lists, in its order. */
    private val TYPES = listOf("ANNOUNCEMENT", "TRADE", "COPY_TRADING", "PRICE_ALERT", "ACCOUNT", "NEWS_EVENTS")

    /** A message to the user of [account] about their own trades (type TRADE). */
    fun add(account: Trading.Account, title: String, content: String) {
        own.getOrPut(account) { mutableListOf() }.add(Notice("t${++lastId}", "TRADE", title, content, System.currentTimeMillis()))
    }

    /** The user's messages, newest first. */
    private fun of(account: Trading.Account): List<Notice> {
        val now = System.currentTimeMillis()
        return (broker.map { (type, hours, text, id) ->
            Notice("n$id", type, text.substringBefore(" | "), text.substringAfter(" | "), now - hours.toLong() * 3_600_000)
        } + own[account].orEmpty()).sortedByDescending { it.time }
    }

    private fun unread(account: Trading.Account) = of(account).filter { it.id !in read[account].orEmpty() }

    private fun withUser(handle: (Trading.Account, JSONObject) -> JSONObject): (JSONObject) -> JSONObject =
        { p -> TradingServer.accountOf(p.optString("token"))?.let { handle(it, p) } ?: TradingServer.fail("Please log in") }

    private fun format(time: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Date(time))

    val routes: Map<String, (JSONObject) -> JSONObject> = linkedMapOf(
        // each type's unread count
        "msg/in-app/type" to withUser { a, _ ->
            val unread = unread(a).groupBy { it.type }
            println("Unread messages of account ${a.number}: " + TYPES.joinToString { "$it ${unread[it].orEmpty().size}" })
            TradingServer.ok(JSONObject().put("obj", JSONArray(TYPES.map { JSONObject().put("code", it).put("count", unread[it].orEmpty().size.toString()) })))
        },
        // one type's messages, a page at a time
        "msg/in-app/list" to withUser { a, p ->
            val size = p.optString("size").toIntOrNull() ?: 10
            val page = (p.optString("page").toIntOrNull() ?: 1).coerceAtLeast(1)
            val mine = read[a].orEmpty()
            TradingServer.ok(JSONObject().put("obj", JSONArray(of(a).filter { it.type == p.optString("type") }.drop((page - 1) * size).take(size).map {
                JSONObject().put("id", it.id).put("firstTitle", it.title).put("content", it.content).put("publishTime", format(it.time)).put("read", it.id in mine)
            })))
        },
        "msg/in-app/read/all" to withUser { a, _ -> TradingServer.ok(null).also { read.getOrPut(a) { mutableSetOf() }.addAll(of(a).map { it.id }) } },
        "msg/in-app/read/{id}" to withUser { a, p ->
            if (of(a).none { it.id == p.optString("id") }) TradingServer.fail("No such message")
            else TradingServer.ok(null).also { read.getOrPut(a) { mutableSetOf() }.add(p.optString("id")) }
        },
    )
}
