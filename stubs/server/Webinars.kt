package server

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's webinars (part of [TradingServer]; NetworkApi's selectVideoCount,
 * getLiveStreamList, getHistoryAwsLiveStreamListPage, getChannelById, addAndCancelLike, addAwsWatchUser
 * and awsWatchUserSignOutLiveStream): the webinars of webinars.txt, those on air or coming listed apart
 * from the recorded ones (paged), each one's watchers counted while they watch and its likes kept per
 * user. A stream's address is a path of the stand-in, which the host's player plays as it can.
 */
internal object Webinars {

    class Webinar(val id: Long, val status: Int, val start: Long, val minutes: Int, val views: Int, val likes: Int, val title: String, val about: String) {
        val watchers = HashSet<String>()
        val likedBy = HashSet<String>()
        val likeCount get() = likes + likedBy.size

        fun json(): JSONObject = JSONObject().put("id", id).put("roomId", id).put("channel", title).put("ivestreamTitle", title)
            .put("introduction", about).put("liveStatus", status).put("planStartTime", format(start))
            .put("planEndTime", format(start + minutes * 60_000L)).put("strTimeLength", "$minutes min").put("timeLength", minutes.toString())
            .put("virtualCount", views + watchers.size).put("virtualLikeCount", likeCount).put("coverPicture", "")
            .put(if (status == 2) "recRoadcastUrl" else "playbackUrl", "${TradingServer.base}webinars/$id.m3u8")
    }

    private val webinars = File("stubs/server/webinars.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
        line.split("|").map { it.trim() }.let {
            Webinar(it[0].toLong(), it[1].toInt(), System.currentTimeMillis() + (it[2].toDouble() * 3_600_000).toLong(),
                it[3].toInt(), it[4].toInt(), it[5].toInt(), it[6], it[7])
        }
    }

    private fun format(time: Long) = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(Date(time))

    private fun find(params: JSONObject, key: String) = webinars.firstOrNull { it.id.toString() == params.optString(key) }

    /** The one who asks: the signed-in user, else the id that the request gives. */
    private fun who(params: JSONObject) = TradingServer.user?.id ?: params.optString("userId")

    val routes: Map<String, (JSONObject) -> JSONObject> = mapOf(
        "selectVideoCount/v1" to { _ -> TradingServer.ok(JSONObject().put("obj", webinars.size.toString())) },
        // on air first, then the coming ones by their start
        "getLiveStreamList/v1" to { _ ->
            TradingServer.ok(JSONObject().put("obj", JSONArray(webinars.filter { it.status != 2 }.sortedWith(compareBy({ it.status != 1 }, { it.start })).map { it.json() })))
        },
        // the recorded ones, newest first, a page of "offset" rows
        "getHistoryAwsLiveStreamListPage/v1" to { p ->
            val recorded = webinars.filter { it.status == 2 }.sortedByDescending { it.start }
            val size = p.optInt("offset", 10).coerceAtLeast(1)
            val page = recorded.drop((p.optInt("curPage", 1) - 1).coerceAtLeast(0) * size).take(size)
            TradingServer.ok(JSONObject().put("obj", JSONObject().put("rows", JSONArray(page.map { it.json() })).put("total", recorded.size).put("records", page.size)))
        },
        "getChannelById/v1" to { p -> find(p, "id")?.let { TradingServer.ok(JSONObject().put("obj", it.json())) } ?: TradingServer.fail("This webinar has ended") },
        "addAndCancelLike/v1" to { p ->
            find(p, "id")?.let {
                if (p.optString("isLike") == "1") it.likedBy.add(who(p)) else it.likedBy.remove(who(p))
                TradingServer.ok(JSONObject().put("obj", it.likeCount))
            } ?: TradingServer.fail("This webinar has ended")
        },
        "addAwsWatchUser/v1" to { p -> find(p, "channelId")?.watchers?.add(who(p)); TradingServer.ok(null) },
        "awsWatchUserSignOutLiveStream/v1" to { p -> find(p, "channelId")?.watchers?.remove(who(p)); TradingServer.ok(null) },
    )
}
