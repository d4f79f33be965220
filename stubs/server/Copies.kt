package server

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's copy trading, the copier's side (part of [TradingServer]): the public
 * strategies of [Strategies] as Discover lists them (and a chart's Copy tab those whose provider trades its
 * symbol), searches and counts the clicks on them, their details with return, win rate and drawdown worked out
 * from the provider's closed trades and the portfolio from the open ones, the watchers, and each copy: the
 * amount taken from the copier's copy-trading account, the copy mode and risk settings, and the positions that
 * follow the provider's ([opened], [closed]) at the copy's ratio, each told to the copier's sockets as
 * [Trading]'s trade events. Paused copies open no new positions; a stopped one closes its positions and returns
 * its equity to the account.
 */
internal object Copies {

    const val ACTIVE = "1"
    const val PAUSED = "2"

    class Copy(val id: String, val strategy: Strategies.Strategy, val copier: TradingServer.User, val offerId: String) {
        /** The copy's settings as the copy screen sent them (copy mode and value, stop loss, take profit, …). */
        val settings = JSONObject()
        /** The money in the copy: what the copier put in, with the profit of its closed positions. */
        var balance = 0.0
        var invested = 0.0
        var status = ACTIVE
        var paused = 0L
        var stopped = 0L
        val copied = System.currentTimeMillis()
        /** The copied positions, each by the provider's position it follows. */
        val positions = LinkedHashMap<String, Trading.Order>()
        val deals = mutableListOf<Trading.Deal>()
        val profit get() = positions.values.sumOf { it.profit() }
        val equity get() = balance + profit

        /** The volume that the copy opens for the provider's [volume], at the copy mode's ratio (0 when it is below a lot's hundredth). */
        fun volume(volume: Double): Double {
            val value = settings.optString("copyModeValue").toDoubleOrNull() ?: 1.0
            val raw = when (settings.optString("copyMode")) {
                "FIXED_VOLUME" -> value
                "FIXED_MAGNIFICATION" -> volume * value
                else -> volume * value * equity / (strategy.account.balance + strategy.account.profit)
            }
            val lots = Math.round(raw * 100) / 100.0
            return if (lots < 0.01 && settings.optString("minVolRoundup") == "true") 0.01 else lots
        }

        fun json(): JSONObject = JSONObject().put("portfolioId", id).put("strategyId", strategy.id).put("strategyName", strategy.name)
            .put("strategyNo", strategy.id).put("stUserNickname", strategy.owner.nickname).put("profilePictureUrl", strategy.avatar)
            .put("balance", balance.toString()).put("investmentAmount", invested.toString()).put("investmentCredit", "0")
            .put("equity", equity.toString()).put("marginUsed", positions.values.sumOf { it.margin() })
            .put("copyDate", copied.toString()).put("followingStatus", status).put("status", status)
            .put("pausedDate", if (status == PAUSED) SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date(paused)) else "").put("hasPendingOrder", false)
            .put("totalHistoryProfit", deals.sumOf { it.profit }).put("totalSharedProfit", 0).put("currency", "USD")
            .put("minFollowAmount", minimum(strategy, offerId).toString()).put("profitShareRatio", terms(strategy, offerId).optString("profitShareRatio", "0"))
            .put("offerId", offerId).put("positions", JSONArray(positions.values.map { position(it) }))
            .put("pendingOpen", JSONArray()).put("pendingClose", JSONArray()).put("copyMode", settings.optString("copyMode"))
            .put("copyModeValue", settings.optString("copyModeValue").toDoubleOrNull() ?: 0.0)
            .put("stopLossPercentage", settings.optString("stopLossPercentage")).put("takeProfitPercentage", settings.optString("takeProfitPercentage"))
            .put("minVolRoundup", settings.optString("minVolRoundup") == "true")
            .put("copyExistingPositions", settings.optString("copyExistingPositions") == "true")
    }

    val copies = mutableListOf<Copy>()
    /** The users who watch each strategy. */
    private val watchers = HashMap<String, MutableSet<TradingServer.User>>()
    /** The clicks on each strategy and each provider in the search's results. */
    private val strategyClicks = HashMap<String, Int>()
    private val userClicks = HashMap<String, Int>()
    private var lastId = 500_000

    private fun public() = Strategies.all.filter { it.state == Strategies.PUBLIC }

    private fun strategy(id: String?) = Strategies.all.firstOrNull { it.id == id }

    private fun running(strategy: Strategies.Strategy) = copies.filter { it.strategy == strategy && it.stopped == 0L }

    fun copyOf(user: TradingServer.User, strategy: Strategies.Strategy) = running(strategy).firstOrNull { it.copier == user }

    private fun copy(user: TradingServer.User, id: String?) = copies.firstOrNull { it.id == id && it.copier == user && it.stopped == 0L }

    /** A copied position as the copier's app reads it: the copy's own id is the one it closes by. */
    private fun position(order: Trading.Order) = order.json().put("stOrder", order.id)

    /** The terms of [offerId] (or of the strategy's first active offer), else the strategy's own settings. */
    private fun terms(strategy: Strategies.Strategy, offerId: String?): JSONObject {
        val offers = (0 until strategy.offers.length()).map { strategy.offers.getJSONObject(it) }
        return offers.firstOrNull { it.optString("offerId") == offerId } ?: offers.firstOrNull { it.optBoolean("active") } ?: strategy.settings
    }

    private fun minimum(strategy: Strategies.Strategy, offerId: String?) =
        terms(strategy, offerId).optString("minInvestmentPerCopy").toDoubleOrNull() ?: strategy.settings.optString("minInvestmentPerCopy").toDoubleOrNull() ?: 0.0

    /** The offer's profit share (a fraction, as the offers page sets it) in percent, as the details' summary and the copy form print it. */
    private fun percent(terms: JSONObject) = round((terms.optString("profitShareRatio").toDoubleOrNull() ?: 0.0) * 100)

    private fun free(account: Trading.Account) = account.balance + account.profit - account.margin

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    /** The strategy's figures from its account's closed trades: return, win rate, drawdown (in %) and the risk level (1-10) it gives. */
    private class Figures(strategy: Strategies.Strategy) {
        val deals = strategy.account.deals.sortedBy { it.time }
        private val start = strategy.account.balance - deals.sumOf { it.profit }
        val returnRate = if (start > 0) deals.sumOf { it.profit } / start * 100 else 0.0
        val winRate = if (deals.isEmpty()) 0.0 else deals.count { it.profit > 0 } * 100.0 / deals.size
        val drawdown: Double = deals.fold(Triple(start, start, 0.0)) { (balance, peak, worst), deal ->
            val now = balance + deal.profit
            val top = maxOf(peak, now)
            Triple(now, top, maxOf(worst, if (top > 0) (top - now) / top * 100 else 0.0))
        }.third
        val riskLevel = Math.ceil(drawdown / 5).toInt().coerceIn(1, 10)
    }

    /** The strategy as the lists and the details read it, with its figures, its copiers and, for [user], their copy. */
    private fun json(strategy: Strategies.Strategy, user: TradingServer.User?): JSONObject {
        val figures = Figures(strategy)
        val copy = user?.let { copyOf(it, strategy) }
        val copiers = running(strategy).size
        val terms = terms(strategy, null)
        val summary = JSONObject().put("strategyId", strategy.id).put("stUserId", strategy.owner.id)
            .put("returnRate", round(figures.returnRate).toString()).put("winRate", round(figures.winRate).toString())
            .put("riskLevel", figures.riskLevel.toString()).put("copiers", copiers).put("profitShareRatio", percent(terms).toString())
            .putOpt("portfolioId", copy?.id)
        return strategy.json().put("returnRate", round(figures.returnRate).toString()).put("winRate", round(figures.winRate).toString())
            .put("riskLevel", figures.riskLevel.toString()).put("copiers", copiers).put("totalCopiers", copies.count { it.strategy == strategy })
            .put("comments", strategy.description).put("owner", strategy.owner == user).put("followerStatus", copy != null)
            .put("pendingApplyApproval", false).put("summaryData", summary).putOpt("portfolioId", copy?.id).putOpt("copyDate", copy?.copied?.toString())
            .put("profitShareRatio", percent(terms).toString()).put("minInvestmentPerCopy", minimum(strategy, null).toString())
            .put("totalFansCount", watchers[strategy.id].orEmpty().size.toString())
            .put("watchingStatus", user != null && user in watchers[strategy.id].orEmpty())
            .putOpt("offerId", terms.optString("offerId").ifEmpty { null })
    }

    /** A strategy of the Discover lists (StrategyMostCopied). */
    private fun listed(strategy: Strategies.Strategy, user: TradingServer.User?): JSONObject {
        val figures = Figures(strategy)
        val copy = user?.let { copyOf(it, strategy) }
        return JSONObject().put("strategyId", strategy.id).put("stUserId", strategy.owner.id).put("nickname", strategy.owner.nickname)
            .put("avatar", strategy.avatar).put("returnRate", round(figures.returnRate).toString())
            .put("returnRateUI", String.format("%.2f%%", figures.returnRate)).put("winRate", round(figures.winRate).toString())
            .put("winRateUI", String.format("%.2f%%", figures.winRate)).put("riskBandLevel", figures.riskLevel.toString())
            .put("copiers", running(strategy).size).put("profitShareRatio", terms(strategy, null).optString("profitShareRatio", "0"))
            .put("followerStatus", copy == null).putOpt("portfolioId", copy?.id).putOpt("offerId", terms(strategy, null).optString("offerId").ifEmpty { null })
    }

    /** A search result (SearchStrategyBean). */
    private fun found(strategy: Strategies.Strategy, user: TradingServer.User?): JSONObject {
        val copy = user?.let { copyOf(it, strategy) }
        return JSONObject().put("signalId", strategy.id).put("signalName", strategy.name).put("stUserId", strategy.owner.id)
            .put("isFollowed", copy != null).put("pendingApplyApproval", false).putOpt("followPortFolioId", copy?.id)
    }

    private fun page(list: List<JSONObject>, params: JSONObject): JSONArray {
        val size = params.optInt("pageSize", 20).coerceAtLeast(1)
        return JSONArray(list.drop((params.optInt("pageNum", 1).coerceAtLeast(1) - 1) * size).take(size))
    }

    /**
     * The provider opened [order] on a strategy's account: each running copy that is not paused opens the same
     * position at its ratio, which the copier's sockets are told of.
     */
    fun opened(order: Trading.Order) {
        for (copy in copies.filter { it.strategy.account == order.account && it.stopped == 0L && it.status == ACTIVE }) {
            val volume = copy.volume(order.volume).takeIf { it > 0 } ?: continue
            val copied = Trading.Order(Trading.nextId(), order.symbol, order.type, volume, order.price, "0", "0", System.currentTimeMillis(), copy.copier.stAccount)
            if (copied.margin() > copy.equity) continue
            copy.positions[order.id] = copied
            Trading.event(copy.copier.stAccount, "2001", position(copied))
        }
    }

    /** The provider closed [volume] of [order]: each copy that follows it closes the same share of its position. */
    fun closed(order: Trading.Order, volume: Double) {
        for (copy in copies.filter { order.id in it.positions }) {
            val copied = copy.positions.getValue(order.id)
            close(copy, copied, if (order.volume <= 0) copied.volume else round(copied.openVolume * volume / order.openVolume))
        }
    }

    /** Closes [volume] of the copy's [copied] position at its close price; the profit stays in the copy. */
    private fun close(copy: Copy, copied: Trading.Order, volume: Double) {
        val closing = volume.coerceIn(0.0, copied.volume).takeIf { it > 0 } ?: copied.volume
        val deal = Trading.Deal(copied, closing, copied.closePrice, copied.profit(closing), Trading.nextId(), System.currentTimeMillis())
        copied.volume = round(copied.volume - closing)
        copy.balance += deal.profit
        copy.deals.add(0, deal)
        if (copied.volume > 0) {
            Trading.event(copy.copier.stAccount, "2102", JSONObject().put("close", copied.id).put("open", position(copied)))
        } else {
            copy.positions.values.remove(copied)
            Trading.event(copy.copier.stAccount, "2000", JSONObject().put("positionId", copied.id))
        }
    }

    /**
     * A copied position closed by hand (trade/position/close with the copy's portfolioId), else null for the
     * account's own positions.
     */
    fun closeByHand(user: TradingServer.User, params: JSONObject): JSONObject? {
        val portfolioId = params.optString("portfolioId").ifEmpty { return null }
        val copy = copy(user, portfolioId) ?: return TradingServer.fail("No such copy")
        val copied = copy.positions.values.firstOrNull { it.id == params.optString("positionId") } ?: return TradingServer.fail("No such position")
        close(copy, copied, params.optString("volume").toDoubleOrNull() ?: copied.volume)
        return TradingServer.ok(null)
    }

    /** The copy-trading account's figures of its copies (acc-margin's follow fields). */
    fun follow(user: TradingServer.User) = copies.filter { it.copier == user && it.stopped == 0L }.let { mine ->
        JSONObject().put("followBalance", mine.sumOf { it.balance }.toString()).put("followFloatingPl", mine.sumOf { it.profit }.toString())
            .put("followEquity", mine.sumOf { it.equity }.toString())
    }

    /** The copy's load or settings (strategy-copy/submit-load-kyc, strategy-copy/settings), as both of their beans read it. */
    private fun load(strategy: Strategies.Strategy, user: TradingServer.User, offerId: String?, copy: Copy?): JSONObject {
        val terms = terms(strategy, offerId)
        val settings = copy?.settings ?: JSONObject()
        return JSONObject().put("strategyId", strategy.id).put("strategyNo", strategy.id).put("strategyName", strategy.name)
            .put("avatar", strategy.avatar).put("nickname", strategy.owner.nickname).put("offLine", strategy.state == Strategies.DELISTED)
            .put("returnRate", round(Figures(strategy).returnRate)).put("profitSharePercentage", percent(terms))
            .put("accountId", user.stAccount.number).put("currency", "USD").put("balance", round(free(user.stAccount)))
            .put("minFollowAmount", minimum(strategy, offerId)).put("minCurrencyFollowingAmount", minimum(strategy, offerId).toString())
            .put("minFollowVolume", terms.optString("minLotsPerOrder").toDoubleOrNull() ?: 0.01)
            .put("minFollowMultiplier", terms.optString("minLotsMultiplePerOrder").toDoubleOrNull() ?: 1.0)
            .put("minLotsRatioPerOrder", terms.optString("minLotsRatioPerOrder").toDoubleOrNull() ?: 1.0)
            .put("requireReview", strategy.settings.optBoolean("copierReview")).put("stopLossDefaultPercentage", "35")
            .put("accountLeverage", user.stAccount.leverage.toString()).put("strategyLeverage", strategy.account.leverage.toString())
            .putOpt("offerId", terms.optString("offerId").ifEmpty { null }).putOpt("totalInvestment", copy?.invested)
            .put("copyMode", settings.optString("copyMode")).put("copyModeValue", settings.optString("copyModeValue"))
            .putOpt("stopLossPercentage", settings.optString("stopLossPercentage").toDoubleOrNull())
            .putOpt("takeProfitPercentage", settings.optString("takeProfitPercentage").toDoubleOrNull())
            .put("minVolRoundup", settings.optString("minVolRoundup") == "true").put("copyExistingPositions", settings.optString("copyExistingPositions") == "true")
            .putOpt("copyTime", copy?.copied?.toString())
    }

    private val SETTINGS = listOf("copyMode", "copyModeValue", "stopLossPercentage", "takeProfitPercentage", "minVolRoundup", "copyExistingPositions")

    /** The paths that answer whoever asks, signed in or not ([user] null): Discover's lists, the details and the clicks. */
    fun open(user: () -> TradingServer.User?): Map<String, (JSONObject) -> JSONObject> = linkedMapOf(
        // Discover's lists: the public strategies by their figures
        "strategy/discover/listAll/v2" to { _ ->
            val all = public().map { it to Figures(it) }
            fun list(order: List<Pair<Strategies.Strategy, Figures>>) = JSONArray(order.map { listed(it.first, user()) })
            TradingServer.ok(JSONObject().put("ratingReturn", list(all.sortedByDescending { it.second.returnRate }))
                .put("highestReturn", list(all.sortedByDescending { it.second.returnRate }))
                .put("mostCopied", list(all.sortedByDescending { running(it.first).size }))
                .put("lowRisk", list(all.sortedBy { it.second.drawdown }))
                .put("highestWinRate", list(all.sortedByDescending { it.second.winRate })))
        },
        // the chart's Copy tab: the public strategies whose provider trades the symbol (an open or closed position on its account)
        "trade/top-trader/list" to { p ->
            val symbol = p.optString("productName")
            TradingServer.ok(JSONArray(public().filter { s -> s.account.positions.any { it.symbol.name == symbol } || s.account.deals.any { it.order.symbol.name == symbol } }
                .map { found(it, user()) }))
        },
        // the copy-trading entrance (Discover's copy-trading tabs): on, as this server serves copy trading
        "bsn/switch/isShowSt" to { _ -> TradingServer.ok(JSONObject().put("value", true)) },
        // Community: the public strategies, the best return first
        "strategy/filter-signal" to { p -> TradingServer.ok(page(public().sortedByDescending { Figures(it).returnRate }.map { json(it, user()) }, p)) },
        "strategy/detail/top" to { p -> strategy(p.optString("strategyId"))?.let { TradingServer.ok(json(it, user())) } ?: TradingServer.fail("No such strategy") },
        "strategy/click" to { p -> strategyClicks.merge(p.optString("strategyId"), 1, Int::plus); TradingServer.ok(null) },
        "user/click" to { p -> userClicks.merge(p.optString("stUserId"), 1, Int::plus); TradingServer.ok(null) },
        // the portfolio: the provider's open positions by symbol, with their profit
        "strategy/position/analysis" to { p ->
            strategy(p.optString("strategyId"))?.let { s ->
                TradingServer.ok(JSONObject().put("strategyId", s.id).put("stUserId", s.owner.id).put("currency", "USD")
                    .put("symbolInfo", JSONArray(s.account.positions.groupBy { it.symbol.name to it.buy }.map { (key, list) ->
                        JSONObject().put("symbol", key.first).put("baseSymbol", key.first).put("tradeAction", if (key.second) "BUY" else "SELL")
                            .put("pnl", round(list.sumOf { it.profit() }).toString())
                    })))
            } ?: TradingServer.fail("No such strategy")
        },
        // the share poster's figures: return (a fraction) and copiers; this year's return and best month; trades won
        "strategy/share-postert-by-strategy-id" to { p ->
            strategy(p.optString("strategyId"))?.let { s ->
                TradingServer.ok(JSONObject().put("signalId", s.id).put("returnRate", (Figures(s).returnRate / 100).toString())
                    .put("currentCopiersCount", running(s).size.toString()).put("totalCopiersCount", copies.count { it.strategy == s }.toString()))
            } ?: TradingServer.fail("No such strategy")
        },
        "social-trade/return-rate-chart/v2" to { p ->
            strategy(p.optString("accountId"))?.let { s ->
                val figures = Figures(s)
                val months = figures.deals.groupBy { Calendar.getInstance().apply { timeInMillis = it.time }.get(Calendar.MONTH) }.values
                    .map { month -> month.sumOf { it.profit } / (s.account.balance - figures.deals.sumOf { it.profit }) }
                TradingServer.ok(JSONObject().put("returnYTD", (figures.returnRate / 100).toString()).put("riskband", figures.riskLevel.toString())
                    .put("maxMonthlyReturn", (months.maxOrNull() ?: 0.0).toString()).put("maxMonthlyLoss", (months.minOrNull() ?: 0.0).toString()))
            } ?: TradingServer.fail("No such strategy")
        },
        "social-trade/trade/category-chart" to { p ->
            strategy(p.optString("accountId"))?.let { s ->
                val figures = Figures(s)
                TradingServer.ok(JSONObject().put("totalTrades", figures.deals.size.toString()).put("profitableTradesPercent", round(figures.winRate).toString()))
            } ?: TradingServer.fail("No such strategy")
        },
        "social-trade/trade/product-chart" to { p ->
            strategy(p.optString("accountId"))?.let { s ->
                TradingServer.ok(JSONArray(s.account.deals.groupBy { it.order.symbol.name }.map { (symbol, deals) ->
                    JSONObject().put("product", symbol).put("baseSymbol", symbol).put("profitableTradesPercent", round(deals.count { it.profit > 0 } * 100.0 / deals.size).toString())
                }))
            } ?: TradingServer.fail("No such strategy")
        },
        // the provider's public profile and their public strategies
        "user/signalDetails" to { p ->
            Strategies.all.firstOrNull { it.owner.id == p.optString("stUserId") }?.owner?.let { owner ->
                val theirs = public().filter { it.owner == owner }
                TradingServer.ok(JSONObject().put("status", true).put("strategies", JSONArray(theirs.map { json(it, user()) }))
                    .put("userDto", JSONObject().put("stUserId", owner.id).put("nickname", owner.nickname)
                        .put("totalCopiers", theirs.sumOf { running(it).size }).put("copiers", theirs.sumOf { running(it).size })))
            } ?: TradingServer.fail("No such signal provider")
        },
    )

    /** The paths for the user signed in. */
    val routes: Map<String, (TradingServer.User, JSONObject) -> JSONObject> = linkedMapOf(
        // search: the most clicked strategies and providers, and the strategies or providers by name
        "strategy/getTopClickStrategies" to { _, _ ->
            TradingServer.ok(JSONArray(public().filter { strategyClicks.containsKey(it.id) }.sortedByDescending { strategyClicks[it.id] }.take(10)
                .map { JSONObject().put("clickedStrategyId", it.id).put("name", it.name) }))
        },
        "user/getTopClickSignals" to { _, _ ->
            TradingServer.ok(JSONArray(public().map { it.owner }.distinct().filter { userClicks.containsKey(it.id) }.sortedByDescending { userClicks[it.id] }
                .take(10).map { JSONObject().put("clickedUserId", it.id).put("name", it.nickname) }))
        },
        "signal/list/search" to { u, p ->
            val key = p.optString("keyword")
            TradingServer.ok(page(public().filter { it.name.contains(key, ignoreCase = true) }.map { found(it, u) }, p))
        },
        "user/search" to { u, p ->
            val key = p.optString("keyword")
            TradingServer.ok(page(public().map { it.owner }.distinct().filter { it.nickname.contains(key, ignoreCase = true) }
                .map { JSONObject().put("stUserId", it.id).put("signalName", it.nickname) }, p))
        },
        // favourites
        "strategy/fans/count" to { u, p ->
            val watching = watchers[p.optString("strategyId")].orEmpty()
            TradingServer.ok(JSONObject().put("totalCount", watching.size.toString()).put("watched", u in watching))
        },
        "watched-relation/saveWithAccountId" to { u, p ->
            strategy(p.optString("strategyId"))?.let { watchers.getOrPut(it.id) { LinkedHashSet() }.add(u); TradingServer.ok(null) } ?: TradingServer.fail("No such strategy")
        },
        "watched-relation/remove/withAccountId" to { u, p -> watchers[p.optString("strategyId")]?.remove(u); TradingServer.ok(null) },
        "watched-relation/list/watching/v2" to { u, p ->
            val watched = Strategies.all.filter { u in watchers[it.id].orEmpty() }
            TradingServer.ok(JSONObject().put("watchingList", page(watched.map { json(it, u) }, p)).put("totalCount", watched.size.toString()))
        },
        // copying: the form's figures, the copy (its amount from the account's free funds), its settings and their change
        "strategy-copy/submit-load-kyc" to { u, p ->
            strategy(p.optString("strategyId"))?.let { TradingServer.ok(load(it, u, p.optString("offerId").ifEmpty { null }, null)) } ?: TradingServer.fail("No such strategy")
        },
        "strategy-copy/submit-kyc" to { u, p ->
            val strategy = strategy(p.optString("strategyId"))
            val amount = p.optString("followAmount").toDoubleOrNull() ?: 0.0
            val offerId = p.optString("offerId").ifEmpty { strategy?.let { terms(it, null).optString("offerId") }.orEmpty() }
            when {
                strategy == null || strategy.state != Strategies.PUBLIC -> TradingServer.fail("This strategy is not available")
                strategy.owner == u -> TradingServer.fail("You cannot copy your own strategy")
                copyOf(u, strategy) != null -> TradingServer.fail("You already copy this strategy")
                CopyReviews.waiting(u, strategy) != null -> TradingServer.fail("Your copy request is waiting for review")
                amount < minimum(strategy, offerId) -> TradingServer.fail("The minimum investment is ${minimum(strategy, offerId)} USD")
                amount > free(u.stAccount) -> TradingServer.fail("Free margin is not enough")
                else -> {
                    val copy = Copy((++lastId).toString(), strategy, u, offerId)
                    SETTINGS.forEach { copy.settings.put(it, p.optString(it)) }
                    copy.balance = amount; copy.invested = amount
                    u.stAccount.balance -= amount
                    if (CopyReviews.asksReview(strategy)) TradingServer.ok(CopyReviews.ask(copy))
                    else { copies.add(copy); TradingServer.ok(JSONObject()) }
                }
            }
        },
        // a copy's settings, a stopped one's too (its page refreshes them when the stop ends it)
        "strategy-copy/settings" to { u, p ->
            copies.firstOrNull { it.id == p.optString("id") && it.copier == u }?.let { TradingServer.ok(load(it.strategy, u, it.offerId, it)) } ?: TradingServer.fail("No such copy")
        },
        "strategy-copy/update" to { u, p ->
            copy(u, p.optString("portfolioId"))?.let { copy -> SETTINGS.filter { p.has(it) }.forEach { copy.settings.put(it, p.optString(it)) }; TradingServer.ok("") }
                ?: TradingServer.fail("No such copy")
        },
        // the copier's copies, as the copy-trading account loads them
        "order/follower-detail/list/v2" to { u, _ ->
            TradingServer.ok(JSONObject().put("followDetailsList", JSONArray(copies.filter { it.copier == u && it.stopped == 0L }.map { it.json() })))
        },
        "account/pause/following" to { u, p -> copy(u, p.optString("portfolioId"))?.let { it.status = PAUSED; it.paused = System.currentTimeMillis(); TradingServer.ok(null) } ?: TradingServer.fail("No such copy") },
        "account/resume/following" to { u, p -> copy(u, p.optString("portfolioId"))?.let { it.status = ACTIVE; TradingServer.ok(null) } ?: TradingServer.fail("No such copy") },
        // stop copying: the copy's positions close and its equity goes back to the account
        "account/remove/follower/v2" to { u, p ->
            copy(u, p.optString("portfolioId"))?.let { copy ->
                copy.positions.values.toList().forEach { close(copy, it, it.volume) }
                u.stAccount.balance += copy.balance
                copy.stopped = System.currentTimeMillis()
                Trading.event(u.stAccount, "2101", u.stAccount.figures())
                TradingServer.ok(null)
            } ?: TradingServer.fail("No such copy")
        },
        // funds added from the account's free funds, or removed down to the strategy's minimum
        "trade/update/allocation/v2" to { u, p ->
            val amount = p.optString("amount").toDoubleOrNull()?.takeIf { it > 0 }
            copy(u, p.optString("portfolioId"))?.let { copy ->
                val add = p.optString("type") == "ADD"
                when {
                    amount == null -> TradingServer.fail("Please enter a valid value")
                    add && amount > free(u.stAccount) -> TradingServer.fail("Free margin is not enough")
                    !add && amount > copy.equity - minimum(copy.strategy, copy.offerId) -> TradingServer.fail("The amount is more than can be removed")
                    else -> {
                        val signed = if (add) amount else -amount
                        copy.balance += signed; copy.invested += signed; u.stAccount.balance -= signed
                        TradingServer.ok("ok")
                    }
                }
            } ?: TradingServer.fail("No such copy")
        },
    )
}
