package server

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's strategies (part of [TradingServer]; StrategyTradeApi's strategy/new/v3,
 * strategy/update/v3, strategy/load, strategy/publish, strategy/delist, strategy/offer/list and
 * strategy/offer/submit, strategy/multi-account-list-offer; the avatars of avatars.txt to choose from and the
 * account a strategy trades on): each signal provider's strategies as the app
 * creates, edits, publishes and delists them, each kept with its owner, its copy-trading account, its
 * settings and offers, and its state. Drafts stay on the device until the app creates the strategy.
 */
internal object Strategies {

    const val DRAFT = "draft"
    const val PUBLIC = "public"
    const val DELISTED = "delisted"

    /** The settings that the app sends with a strategy and reads back, as StrategyBean names them. */
    private val SETTINGS = listOf("minInvestmentPerCopy", "profitShareRatio", "minLotsPerOrder", "minLotsMultiplePerOrder",
        "minLotsRatioPerOrder", "settlementFrequency", "copierReview", "reviewType", "sourceAccount", "paymentAccount", "currency")

    class Strategy(val id: String, val owner: TradingServer.User, val account: Trading.Account) {
        var name = ""
        var description = ""
        var avatar = ""
        /** The settings as the app last sent them ([SETTINGS]): min investment, profit share, lots, copier review (auto-reject). */
        val settings = JSONObject()
        /** The offers (their terms: profit share, settlement, min investment, lots), each with its offerId. */
        var offers = JSONArray()
        var state = DRAFT
        val created = System.currentTimeMillis()
        var updated = created

        /** Takes the name, description, avatar, settings and offers that [params] carry. */
        fun edit(params: JSONObject) {
            name = params.optString("strategyName", name)
            description = params.optString("description", description)
            avatar = params.optString("avatar", avatar)
            SETTINGS.filter { params.has(it) && !params.isNull(it) }.forEach { settings.put(it, params.get(it)) }
            params.optJSONArray("offers")?.let { offers(it) }
            updated = System.currentTimeMillis()
        }

        fun offers(sent: JSONArray) {
            offers = JSONArray((0 until sent.length()).map { i ->
                JSONObject(sent.getJSONObject(i).toString()).apply { if (optString("offerId").isEmpty()) put("offerId", "$id-${i + 1}") }
            })
        }

        fun json(): JSONObject = JSONObject(settings.toString()).put("strategyId", id).put("strategyNo", id).put("stUserId", owner.id)
            .put("nickname", owner.nickname).put("strategyName", name).put("description", description).put("avatar", avatar)
            .put("loginAccountId", account.number).put("loginAccountCurrency", "USD").put("offers", offers)
            .put("active", state == PUBLIC).put("offLine", state == DELISTED).put("copiers", 0).put("totalCopiers", 0)
            .put("daysJoin", ((System.currentTimeMillis() - created) / 86_400_000).toString())
            .put("offerNum", offers.length().toString())
            .put("activateNum", (0 until offers.length()).count { offers.getJSONObject(it).optBoolean("active") }.toString())
    }

    /** The settlement frequencies that an offer's profit share may take: daily, weekly, monthly. */
    private const val SETTLEMENTS = "1,2,3"

    private val AVATARS = File("stubs/server/avatars.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.trim() }

    val all = mutableListOf<Strategy>()
    private var lastId = 300_000

    fun of(owner: TradingServer.User) = all.filter { it.owner == owner }

    private fun find(owner: TradingServer.User, params: JSONObject) = of(owner).firstOrNull { it.id == params.optString("strategyId") }

    /** The served paths (each by the end of its path), for the signed-in user. */
    val routes: Map<String, (TradingServer.User, JSONObject) -> JSONObject> = linkedMapOf(
        "strategy/get-profit-share-cycle-type" to { _, _ -> TradingServer.ok(SETTLEMENTS) },
        "selectAllPic/v1" to { _, _ -> TradingServer.ok(JSONObject().put("obj", JSONArray(AVATARS.mapIndexed { i, url -> JSONObject().put("id", i + 1).put("url", url) }))) },
        // the account that a strategy trades on and is paid to: the user's copy-trading account
        "account/getAppStrategyAccounts" to { u, _ ->
            TradingServer.ok(JSONArray().put(JSONObject().put("accountId", u.stAccount.number).put("currency", "USD").put("platform", "MTS").put("serverId", "1")))
        },
        // a new strategy on the user's copy-trading account, public at once
        "strategy/new/v3" to { u, p ->
            when {
                !u.provider -> TradingServer.fail("Please become a signal provider first")
                p.optString("strategyName").isBlank() -> TradingServer.fail("Please enter the strategy's name")
                of(u).any { it.name.equals(p.optString("strategyName"), ignoreCase = true) } -> TradingServer.fail("This strategy name is taken")
                else -> Strategy((++lastId).toString(), u, u.stAccount).apply { edit(p); state = PUBLIC }.also { all.add(it) }.let { TradingServer.ok(it.json()) }
            }
        },
        "strategy/update/v3" to { u, p -> find(u, p)?.let { it.edit(p); TradingServer.ok(it.json()) } ?: TradingServer.fail("No such strategy") },
        "strategy/load" to { u, p -> find(u, p)?.let { TradingServer.ok(it.json()) } ?: TradingServer.fail("No such strategy") },
        "strategy/publish" to { u, p -> find(u, p)?.let { it.state = PUBLIC; it.updated = System.currentTimeMillis(); TradingServer.ok(it.json()) } ?: TradingServer.fail("No such strategy") },
        "strategy/delist" to { u, p -> find(u, p)?.let { it.state = DELISTED; it.updated = System.currentTimeMillis(); TradingServer.ok(null) } ?: TradingServer.fail("No such strategy") },
        "strategy/offer/list" to { u, p ->
            find(u, p)?.let { TradingServer.ok(JSONObject().put("strategyId", it.id).put("stUserId", u.id).put("offers", it.offers)) } ?: TradingServer.fail("No such strategy")
        },
        "strategy/offer/submit" to { u, p ->
            find(u, p)?.let { s -> p.optJSONArray("offers")?.let { s.offers(it) }; s.updated = System.currentTimeMillis()
                TradingServer.ok(JSONObject().put("strategyId", s.id).put("stUserId", u.id).put("offers", s.offers)) } ?: TradingServer.fail("No such strategy")
        },
        // the provider centre's lists: the user's public strategies and the delisted ones, the newest first
        "strategy/multi-account-list-offer" to { u, _ ->
            val mine = of(u).sortedByDescending { it.updated }
            TradingServer.ok(JSONObject().put("publicStrategies", JSONArray(mine.filter { it.state == PUBLIC }.map { it.json() }))
                .put("delistedStrategies", JSONArray(mine.filter { it.state == DELISTED }.map { it.json() })))
        },
    )
}
