package server

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's economic calendar (part of [TradingServer]; NetworkApi's listFinCalendar,
 * getFinCalendarDetail, getFinCalendarChartData, getFinCalendarAreas, addFinCalendarRemind and
 * cancelFinCalendarRemind): the releases of calendar.txt, dated from the day they are read and shown in the
 * time zone that the app sends, with each actual figure once its time has passed; the list by the day, area
 * and importance asked for; the events that each user follows ("userToken"), as they set them.
 */
internal object Calendar {

    class Event(val id: String, val days: Int, val time: String, val area: String, val importance: String, val unit: String,
        val consensus: String, val actual: String, val title: String, val history: List<String>) {
        /** The release's time: [days] after today's UTC midnight, at [time] UTC. */
        fun at(): Long = System.currentTimeMillis() / DAY * DAY + days * DAY + time.substringBefore(":").toLong() * 3_600_000 + time.substringAfter(":").toLong() * 60_000
        fun released() = at() <= System.currentTimeMillis()
        val country: String get() = Locale("", area).getDisplayCountry(Locale.ENGLISH)
    }

    private const val DAY = 86_400_000L

    private val events = File("stubs/server/calendar.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.mapIndexed { i, line ->
        val f = line.substringBefore(" | ").trim().split(Regex("\\s+"), limit = 8)
        Event((i + 1).toString(), f[0].toInt(), f[1], f[2], f[3], f[4], f[5], f[6], f[7], line.substringAfter(" | ").trim().split(Regex("\\s+")))
    }
    private val follows = HashMap<Trading.Account, MutableSet<String>>()

    /** [time] as the app's clock shows it, [timeZone] hours from UTC. */
    private fun format(time: Long, pattern: String, timeZone: String) =
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { this.timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time + (timeZone.toLongOrNull() ?: 0) * 3_600_000))

    /** 1 when the user of [token] follows [event], else 0 (a guest follows none). */
    private fun remind(token: String, event: Event) = if (event.id in TradingServer.accountOf(token)?.let { follows[it] }.orEmpty()) 1 else 0

    private fun find(params: JSONObject) = events.firstOrNull { it.id == params.optString("dataId") }

    private fun follow(on: Boolean): (JSONObject) -> JSONObject = { p ->
        val account = TradingServer.accountOf(p.optString("userToken"))
        val event = find(p)
        when {
            account == null -> TradingServer.fail("Please log in")
            event == null -> TradingServer.fail("No such event")
            else -> TradingServer.ok(null).also { follows.getOrPut(account) { mutableSetOf() }.apply { if (on) add(event.id) else remove(event.id) } }
        }
    }

    val routes: Map<String, (JSONObject) -> JSONObject> = linkedMapOf(
        // the day's releases, of the area and importance chosen ("all" for any), by time
        "finCalendar/list" to { p ->
            val zone = p.optString("timeZone")
            TradingServer.ok(JSONObject().put("obj", JSONObject().put("finIndexs", JSONArray(events
                .filter { format(it.at(), "yyyy-MM-dd", zone) == p.optString("queryDate") }
                .filter { p.optString("areaCode", "all") in listOf("all", it.area) && p.optString("importance", "all") in listOf("all", it.importance) }
                .sortedBy { it.at() }.map {
                    JSONObject().put("dataId", it.id).put("title", it.title).put("country", it.country).put("countryEn", it.area)
                        .put("actualVal", if (it.released()) it.actual else "").put("previous", it.history.last()).put("consensus", it.consensus)
                        .put("unit", it.unit).put("timeShow", format(it.at(), "HH:mm", zone)).put("importance", it.importance)
                        .put("isRemind", remind(p.optString("userToken"), it))
                }))))
        },
        "finCalendar/detail" to { p ->
            find(p)?.let {
                TradingServer.ok(JSONObject().put("obj", JSONObject().put("dataId", it.id.toInt()).put("title", it.title).put("country", it.country)
                    .put("publishTime", format(it.at(), "yyyy-MM-dd HH:mm", p.optString("timeZone"))).put("previous", it.history.last() + it.unit)
                    .put("consensus", it.consensus + it.unit).put("actualVal", if (it.released()) it.actual + it.unit else "").put("unit", it.unit)
                    .put("importance", it.importance).put("isRemind", remind(p.optString("userToken"), it))))
            } ?: TradingServer.fail("No such event")
        },
        // the earlier releases a month apart, and this one once it is out
        "finCalendar/chartData" to { p ->
            find(p)?.let { e ->
                val values = e.history + listOfNotNull(e.actual.takeIf { e.released() })
                TradingServer.ok(JSONObject().put("obj", JSONArray(values.mapIndexed { i, value ->
                    JSONObject().put("actualVal", value).put("pubTime", format(e.at() - (e.history.size - i) * 30 * DAY, "yyyy-MM-dd", p.optString("timeZone")))
                })))
            } ?: TradingServer.fail("No such event")
        },
        "finCalendar/areas" to { _ ->
            TradingServer.ok(JSONObject().put("obj", JSONArray(listOf(JSONObject().put("areaCode", "all").put("areaName", "All")) +
                events.distinctBy { it.area }.sortedBy { it.country }.map { JSONObject().put("areaCode", it.area).put("areaName", it.country) })))
        },
        "finCalendar/remind" to follow(true),
        "finCalendar/cancelRemind" to follow(false),
    )
}
