package server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's copy-trading account (part of [TradingServer]; StrategyTradeApi's
 * account/trade/upload, account/login-with-account, account/acc-margin and trade/position/open, ApiService's account/acc-margin/simplified):
 * each user's copy-trading account ([TradingServer.User.stAccount]) is a [Trading.Account] of its own, logged
 * in to, with its own balance and positions, whose market orders [Trading] works out.
 */
internal object CopyAccount {

    private fun figures(u: TradingServer.User): JSONObject {
        val a = u.stAccount
        val equity = a.balance + a.profit
        return Copies.follow(u).put("accountId", a.number).put("serverId", "1").put("currencyType", "USD").put("balance", a.balance.toString())
            .put("equity", equity.toString()).put("profit", a.profit.toString()).put("floatingPl", a.profit.toString())
            .put("margin", a.margin.toString()).put("marginUsed", a.margin.toString()).put("freeMargin", (equity - a.margin).toString())
            .put("credit", "0").put("leverage", a.leverage.toString()).put("marginCall", "100").put("marginStopOut", "50")
            .put("closeProfit", a.deals.sumOf { it.profit }.toString()).put("wholeHistoryProfit", a.deals.sumOf { it.profit })
            .put("publicTrade", u.provider).put("isSignal", u.provider).put("nickName", u.nickname)
    }

    /** The switch to the copy-trading account (its upload, then its login): its later calls are the account's; the user's provider id is their stUserId. */
    private val login = { u: TradingServer.User, p: JSONObject ->
        if (p.optString("token") != u.token || p.optString("login") != u.stAccount.number) TradingServer.fail("Please log in")
        else TradingServer.ok(JSONObject().put("stUserId", u.id).put("accountId", u.stAccount.number).put("token", u.token))
            .also { TradingServer.account = u.stAccount }
    }

    /** The served paths (each by the end of its path), for the signed-in user. */
    val routes: Map<String, (TradingServer.User, JSONObject) -> JSONObject> = linkedMapOf(
        "account/trade/upload" to login,
        "account/login-with-account" to login,
        "account/acc-margin/simplified" to { u, _ -> TradingServer.ok(figures(u)) },
        "account/acc-margin" to { u, _ -> TradingServer.ok(JSONArray().put(figures(u))) },
        // a market order on the copy-trading account: BUY at the ask, SELL at the bid
        "stTradeApp/trade/position/open" to { u, p ->
            Trading.open(u.stAccount, JSONObject().put("symbol", p.optString("symbol")).put("volume", p.optString("volume"))
                .put("cmd", if (p.optString("tradeAction") == "BUY") "0" else "1")
                .put("tp", p.optString("takeProfit").ifEmpty { "0" }).put("sl", p.optString("stopLoss").ifEmpty { "0" }), pending = false)
                .let { r -> r.optJSONObject("data")?.let { r.put("data", it.getString("order")) } ?: r }
        },
    )
}
