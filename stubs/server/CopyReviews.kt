package server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's copier review (part of [TradingServer]; StrategyTradeApi's strategy-copy/request-list,
 * strategy-copy/multi-account-page-offer, strategy-copy/multi-account-page/totals-offer, strategy-copy/account-offer-approve
 * and strategy-copy/account-offer-reject): a copy of a strategy whose settings ask for review ([Strategies]' copierReview)
 * waits, its amount held from the copier's copy-trading account, until the provider approves it (it joins [Copies]) or
 * rejects it (the amount goes back). The copier's pending and rejected requests and the provider's lists are served from them.
 */
internal object CopyReviews {

    const val PENDING = "PENDING"
    const val APPROVED = "APPROVED"
    const val REJECTED = "REJECTED"

    /** The time that the provider has to review a request (3 days). */
    private const val REVIEW_TIME = 3 * 86_400_000L

    class Request(val id: String, val copy: Copies.Copy) {
        var status = PENDING
        val applied = System.currentTimeMillis()
        var reviewed = 0L
        val deadline get() = applied + REVIEW_TIME
    }

    private val requests = mutableListOf<Request>()
    private var lastId = 700_000

    fun asksReview(strategy: Strategies.Strategy) = strategy.settings.optBoolean("copierReview")

    fun waiting(user: TradingServer.User, strategy: Strategies.Strategy) =
        requests.firstOrNull { it.copy.copier == user && it.copy.strategy == strategy && it.status == PENDING }

    /** Keeps [copy] (its amount already taken from the account) until the provider reviews it; the submit's answer with the deadline. */
    fun ask(copy: Copies.Copy): JSONObject {
        val request = Request((++lastId).toString(), copy).also { requests.add(it) }
        return JSONObject().put("reviewDeadline", request.deadline.toString()).put("userId", copy.copier.id)
    }

    /** A request as the copier's lists read it (StShareStrategyData). */
    private fun json(request: Request) = request.copy.json().put("followRequestId", request.id).put("applyDate", request.applied.toString())
        .put("reviewDeadline", request.deadline.toString()).put("reviewDate", if (request.reviewed > 0) request.reviewed.toString() else "")
        .put("status", request.status)

    /** A request as the provider's review list reads it (StrategyCopyListItemBean, one to a row). */
    private fun item(request: Request): JSONObject {
        val copy = request.copy
        val offers = copy.strategy.offers
        val index = (0 until offers.length()).firstOrNull { offers.getJSONObject(it).optString("offerId") == copy.offerId }
        val terms = index?.let { offers.getJSONObject(it) } ?: copy.strategy.settings
        return JSONObject().put("strategyId", copy.strategy.id).put("strategyName", copy.strategy.name).put("followAmount", copy.invested.toString())
            .put("currency", "USD").put("applyTime", request.applied.toString()).put("applyStatus", request.status)
            .put("reviewTime", if (request.reviewed > 0) request.reviewed.toString() else "").put("offerId", copy.offerId)
            .put("offerNo", ((index ?: 0) + 1).toString()).put("followRequestId", request.id)
            .put("minInvestmentPerCopy", terms.optString("minInvestmentPerCopy")).put("profitShareRatio", terms.optString("profitShareRatio"))
            .put("settlementCycle", terms.optString("settlementFrequency")).put("maxCopiers", terms.optString("maxCopiers"))
            .put("currentCopiers", Copies.copies.count { it.strategy == copy.strategy && it.stopped == 0L }.toString())
    }

    private fun mine(provider: TradingServer.User) = requests.filter { it.copy.strategy.owner == provider }

    /** Ends [request] of the provider [u] as [status]: approved, the copy starts; rejected, its amount goes back to the copier. */
    private fun review(u: TradingServer.User, p: JSONObject, status: String): JSONObject {
        val request = mine(u).firstOrNull { it.id == p.optString("followRequestId") && it.status == PENDING } ?: return TradingServer.fail("No such request")
        request.status = status
        request.reviewed = System.currentTimeMillis()
        val copier = request.copy.copier
        if (status == APPROVED) Copies.copies.add(request.copy) else copier.stAccount.balance += request.copy.balance
        Trading.event(copier.stAccount, "2101", copier.stAccount.figures())
        return TradingServer.ok(null)
    }

    /** The served paths (each by the end of its path), for the signed-in user. */
    val routes: Map<String, (TradingServer.User, JSONObject) -> JSONObject> = linkedMapOf(
        // the copier's requests: "PendingReview" or "Rejected"
        "strategy-copy/request-list" to { u, p ->
            val status = if (p.optString("status") == "Rejected") REJECTED else PENDING
            TradingServer.ok(JSONArray(requests.filter { it.copy.copier == u && it.status == status }.sortedByDescending { it.applied }.map { json(it) }))
        },
        // the provider's review list by status, a page at a time, and the count waiting
        "strategy-copy/multi-account-page-offer" to { u, p ->
            val listed = mine(u).filter { it.status == p.optString("applyStatus", PENDING) }.sortedByDescending { it.applied }
            val size = p.optInt("pageSize", 20).coerceAtLeast(1)
            val page = listed.drop((p.optInt("pageNum", 1).coerceAtLeast(1) - 1) * size).take(size)
            TradingServer.ok(JSONObject().put("totalElements", listed.size)
                .put("content", JSONArray(page.map { JSONObject().put("strategyCopyListItem", JSONArray().put(item(it))) })))
        },
        "strategy-copy/multi-account-page/totals-offer" to { u, _ -> TradingServer.ok(JSONObject().put("pending", mine(u).count { it.status == PENDING }.toString())) },
        "strategy-copy/account-offer-approve" to { u, p -> review(u, p, APPROVED) },
        "strategy-copy/account-offer-reject" to { u, p -> review(u, p, REJECTED) },
    )
}
