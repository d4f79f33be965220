package server

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's start-up pop-ups and newcomer gift (part of [TradingServer]; ApiService's
 * popWindow and newerGiftActivity/getWBPStatus): the broker's event of events.txt, shown to each signed-in user
 * once (a tap opens its page, a plain HTML page that the stand-in serves), and its newcomer gift, offered while a
 * task is left: its tasks by group, each done from what the user did (a live account opened, money in it, a
 * trade on it; no referral is known here), with the gift's terms page.
 */
internal object Events {

    private val lines = File("stubs/server/events.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        .map { line -> line.split("|").map { it.trim() } }
    private val event = lines.first { it[0] == "event" }
    private val gift = lines.first { it[0] == "gift" }
    private val tasks = lines.filter { it[0] == "task" }
    /** The users who have been shown the event. */
    private val shown = HashSet<String>()

    private fun userOf(params: JSONObject) = TradingServer.users.firstOrNull { it.token == params.optString("token") }

    /** Which of the gift's groups the user has done. */
    private fun done(user: TradingServer.User?): Map<String, Boolean> {
        val live = user?.let { LiveAccounts.of(it.id, it.account).account }
        return mapOf("open" to (live != null), "deposit" to (live != null && live.balance > 0),
            "trade" to (live != null && (live.positions.isNotEmpty() || live.deals.isNotEmpty())), "refer" to false)
    }

    private fun group(name: String, done: Boolean) = tasks.filter { it[1] == name }.let { list ->
        JSONObject().put("isShow", if (list.isEmpty()) "0" else "1").put("isDone", if (done) "1" else "0")
            .put("activities", JSONArray(list.map { JSONObject().put("activityName", it[3]).put("activityUrl", it[2]).put("linkType", "1") }))
    }

    val routes: Map<String, (JSONObject) -> JSONObject> = linkedMapOf(
        // the pop-ups after start: the event to a signed-in user who has not seen it, the newcomer gift's icon while a task is left
        "popWindow" to { p ->
            val user = userOf(p)
            val obj = JSONObject()
            if (user != null && shown.add(user.id)) {
                obj.put("appEvent", JSONObject().put("eventId", event[1]).put("imgUrl", TradingServer.base + event[2]).put("imgType", "1")
                    .put("promoLibraryName", event[3]).put("originalEventDesc", event[3])
                    .put("appJumpDefModel", JSONObject().put("openType", "url").put("urls", JSONObject().put("def", TradingServer.base + "events/${event[1]}"))))
            }
            if (done(user).values.any { !it }) {
                obj.put("newerGiftActivityV2", JSONObject().put("showSide", "1").put("showBottom", "0").put("isDirectJump", "0")
                    .put("sidePicUrl", TradingServer.base + gift[1]).put("tcLink", TradingServer.base + "events/terms"))
            }
            JSONObject().put("resultCode", "00000000").put("data", JSONObject().put("obj", obj))
        },
        // the newcomer page: each group's tasks and whether the user has done it
        "newerGiftActivity/getWBPStatus" to { p ->
            val done = done(userOf(p))
            TradingServer.ok(JSONObject().put("obj", JSONObject().put("newerGiftActivity", JSONObject()
                .put("openAccountActivities", group("open", done.getValue("open"))).put("depositActivities", group("deposit", done.getValue("deposit")))
                .put("tradeActivities", group("trade", done.getValue("trade"))).put("referActivities", group("refer", done.getValue("refer")))
                .put("tcLink", TradingServer.base + "events/terms"))))
        },
    )

    /** The event's picture or the gift's icon that [path] names (a plain placeholder beside the stand-in), or null. */
    fun picture(path: String): ByteArray? = listOf(event[2], gift[1]).firstOrNull { path.endsWith("/$it") }
        ?.let { File("stubs/server/" + it.substringAfterLast('/')).readBytes() }

    /** The HTML page of the event or of the gift's terms that [path] names, or null when it names neither. */
    fun html(path: String): String? = when {
        path.endsWith("/events/${event[1]}") -> event[3] to event[4]
        path.endsWith("/events/terms") -> gift[2] to gift[3]
        else -> null
    }?.let { (title, text) -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>" }
}
