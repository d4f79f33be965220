package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's trade paths (part of [TradingServer]): each demo account's balance,
 * positions, pending orders and closed deals, worked out from the orders the app sends and the prices of
 * [Market]; each change goes to the account's open sockets as the trade event WsManager reads
 * (2001 opened, 2000 / 2102 closed whole / in part, 2003 / 2005 / 2004 pending placed / modified / cancelled,
 * 2006 take profit and stop loss, 2101 the account's figures). Amounts are in the price's currency, taken
 * as the account's. The copies of a strategy's account follow each position that it opens or closes ([Copies]).
 */
internal object Trading {

    class Order(val id: String, val symbol: Market.Symbol, val type: String, var volume: Double, var price: Double, var tp: String, var sl: String, val time: Long, val account: Account) {
        val openVolume = volume
        val buy get() = type.toInt() % 2 == 0
        val closePrice get() = if (buy) symbol.bid else symbol.ask
        fun profit(volume: Double = this.volume) =
            Math.round(volume * symbol.contractSize * (if (buy) 1 else -1) * (closePrice - price) * 100) / 100.0
        fun margin() = Math.round(volume * symbol.contractSize * price / account.leverage * 100) / 100.0

        fun json(): JSONObject = JSONObject().put("orderId", id).put("positionId", id).put("symbol", symbol.name)
            .put("baseSymbol", symbol.name).put("orderType", type).put("volume", volume.toString()).put("openPrice", price.toString())
            .put("digits", symbol.digits).put("tp", tp).put("sl", sl).put("openTime", time.toString())
            .put("openTimeStr", format(time)).put("commission", "0").put("swap", "0").put("profit", profit())
            .put("closePrice", closePrice.toString()).put("margin", margin().toString())
    }

    class Deal(val order: Order, val volume: Double, val closePrice: Double, val profit: Double, val id: String, val time: Long) {
        fun json(): JSONObject = JSONObject().put("orderId", id).put("positionId", order.id).put("orderType", order.type.toInt())
            .put("symbol", order.symbol.name).put("baseSymbol", order.symbol.name).put("partialClose", if (volume < order.openVolume) 1 else 0)
            .put("profit", profit.toString()).put("totalProfit", profit.toString()).put("closeVolume", volume.toString())
            .put("totalVolume", order.openVolume.toString()).put("openPrice", order.price.toString())
            .put("closePrice", closePrice.toString()).put("commission", "0").put("swap", "0")
            .put("openTime", order.time.toString()).put("closeTime", time.toString()).put("openTimeStr", format(order.time))
            .put("closeTimeStr", format(time)).put("lastCloseOrderId", id)
    }

    class Account(val number: String, var balance: Double = 10_000.0) {
        /** The leverage that the account trades at (1:N), as the user last set it. */
        var leverage = TradingServer.LEVERAGE
        val positions = mutableListOf<Order>()
        val pending = mutableListOf<Order>()
        val deals = mutableListOf<Deal>()
        val profit get() = positions.sumOf { it.profit() }
        val margin get() = positions.sumOf { it.margin() }

        fun figures(): JSONObject {
            val equity = balance + profit
            return JSONObject().put("balance", balance.toString()).put("credit", "0").put("marginUsed", margin.toString())
                .put("equity", equity.toString()).put("marginAvailable", (equity - margin).toString())
                .put("marginUtil", (if (margin > 0) equity / margin * 100 else 0.0).toString())
        }
    }

    private var lastId = 100_000L
    fun nextId() = (++lastId).toString()

    private fun format(time: Long) = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(Date(time))

    /** Tells the account's sockets of [type] with [data], and of its new figures. */
    fun event(account: Account, type: String, data: JSONObject) {
        for (message in listOf(type to data, "2101" to account.figures())) {
            val text = JSONObject().put("messageType", message.first).put("key", nextId()).put("data", message.second).toString()
            TradingServer.socketsOf(account).forEach { it.send(text) }
        }
    }

    /** Pays [amount] into the account (a coupon's worth) and tells its sockets of its new figures. */
    fun credit(account: Account, amount: Double) {
        account.balance += amount
        val text = JSONObject().put("messageType", "2101").put("key", nextId()).put("data", account.figures()).toString()
        TradingServer.socketsOf(account).forEach { it.send(text) }
    }

    /** The figures follow the prices: each second tells the accounts with positions. */
    fun onTick() = synchronized(TradingServer) {
        TradingServer.accounts().filter { it.positions.isNotEmpty() }.forEach { account ->
            val text = JSONObject().put("messageType", "2101").put("key", nextId()).put("data", account.figures()).toString()
            TradingServer.socketsOf(account).forEach { it.send(text) }
        }
    }

    fun detail(account: Account): JSONObject = TradingServer.ok(JSONObject().put("balance", account.balance).put("credit", 0)
        .put("marginUsed", account.margin).put("marginFree", account.balance + account.profit - account.margin)
        .put("marginCall", "100").put("marginStopOut", "50").put("leverage", account.leverage.toString()).put("currency", "USD"))

    /** A market order (cmd "0" buy at the ask, "1" sell at the bid), or a pending one (cmd "2"-"7" at orderPrice). */
    fun open(account: Account, params: JSONObject, pending: Boolean): JSONObject {
        val symbol = Market.find(params.optString("symbol")) ?: return TradingServer.fail("No such symbol")
        val volume = params.optString("volume").toDoubleOrNull()?.takeIf { it > 0 } ?: return TradingServer.fail("Invalid volume")
        val type = params.optString("cmd")
        if (type !in (if (pending) "234567" else "01").map { it.toString() }) return TradingServer.fail("Invalid order type")
        val price = if (pending) params.optString("orderPrice").toDoubleOrNull() ?: return TradingServer.fail("Invalid price")
            else if (type == "0") symbol.ask else symbol.bid
        val order = Order(nextId(), symbol, type, volume, price, params.optString("tp", "0"), params.optString("sl", "0"), System.currentTimeMillis(), account)
        if (!pending && account.balance + account.profit - account.margin < order.margin()) return TradingServer.fail("Not enough free margin")
        (if (pending) account.pending else account.positions).add(order)
        event(account, if (pending) "2003" else "2001", order.json())
        if (!pending) Notices.add(account, "Order filled", "${if (order.buy) "Buy" else "Sell"} ${order.volume} ${symbol.name} at ${order.price}")
        if (!pending) Copies.opened(order)
        return TradingServer.ok(JSONObject().put("order", order.id))
    }

    private fun position(account: Account, params: JSONObject) =
        account.positions.firstOrNull { it.id == params.optString("positionId").ifEmpty { params.optString("orderId") } }

    /** Closes [params]' position, whole or the volume given, at its close price; the profit goes to the balance. */
    fun close(account: Account, params: JSONObject): JSONObject {
        val order = position(account, params) ?: return TradingServer.fail("No such position")
        val volume = params.optString("volume").toDoubleOrNull()?.takeIf { it > 0 && it < order.volume } ?: order.volume
        val deal = Deal(order, volume, order.closePrice, order.profit(volume), nextId(), System.currentTimeMillis())
        order.volume = Math.round((order.volume - volume) * 100) / 100.0
        account.balance += deal.profit
        account.deals.add(0, deal)
        Notices.add(account, "Position closed", "${deal.volume} ${order.symbol.name} closed at ${deal.closePrice}, profit ${deal.profit} USD")
        if (order.volume > 0) {
            event(account, "2102", JSONObject().put("close", order.id).put("open", order.json()))
        } else {
            account.positions.remove(order)
            event(account, "2000", JSONObject().put("positionId", order.id))
        }
        Copies.closed(order, volume)
        return TradingServer.ok(null)
    }

    /** Take profit and stop loss of a position. */
    fun update(account: Account, params: JSONObject): JSONObject {
        val order = position(account, params) ?: return TradingServer.fail("No such position")
        order.tp = params.optString("tp", "0"); order.sl = params.optString("sl", "0")
        event(account, "2006", JSONObject().put("positionId", order.id).put("tp", order.tp).put("sl", order.sl))
        return TradingServer.ok(null)
    }

    private fun pendingOrder(account: Account, params: JSONObject) = account.pending.firstOrNull { it.id == params.optString("orderId") }

    fun modify(account: Account, params: JSONObject): JSONObject {
        val order = pendingOrder(account, params) ?: return TradingServer.fail("No such order")
        params.optString("volume").toDoubleOrNull()?.let { order.volume = it }
        params.optString("orderPrice").ifEmpty { params.optString("price") }.toDoubleOrNull()?.let { order.price = it }
        order.tp = params.optString("tp", order.tp); order.sl = params.optString("sl", order.sl)
        event(account, "2005", order.json())
        return TradingServer.ok(null)
    }

    fun cancel(account: Account, params: JSONObject): JSONObject {
        val order = pendingOrder(account, params) ?: return TradingServer.fail("No such order")
        account.pending.remove(order)
        event(account, "2004", JSONObject().put("orderId", order.id))
        return TradingServer.ok(null)
    }

    fun positions(account: Account) = TradingServer.ok(JSONObject().put("positionList", JSONArray(account.positions.map { it.json() })))

    fun pendingList(account: Account) = TradingServer.ok(JSONArray(account.pending.map { it.json() }))

    /** The closed deals (api/trade/deal/getPositionList), all on the first page (lastPositionId "1"), of [params]' symbol unless it is "ALL". */
    fun history(account: Account, params: JSONObject): JSONObject {
        if (params.optString("lastPositionId") !in listOf("", "1")) return TradingServer.ok(JSONArray())
        val symbol = params.optString("symbol").takeIf { it != "ALL" }.orEmpty()
        return TradingServer.ok(JSONArray(account.deals.filter { symbol.isEmpty() || it.order.symbol.name == symbol }.map { it.json() }))
    }

    fun statistics(account: Account): JSONObject {
        val pnl = account.deals.sumOf { it.profit }.toString()
        return TradingServer.ok(JSONObject().put("closePnl", pnl).put("netPnl", pnl))
    }

    /** One closed position's deals (api/trade/deal/getDetail). */
    fun dealDetail(account: Account, params: JSONObject): JSONObject {
        val deals = account.deals.filter { it.order.id == params.optString("positionId") }
        val first = deals.lastOrNull() ?: return TradingServer.fail("No such position")
        val closed = deals.sumOf { it.volume }
        val pnl = deals.sumOf { it.profit }.toString()
        return TradingServer.ok(first.json().put("partialClose", if (closed < first.order.openVolume) 1 else 0)
            .put("closeVolume", closed.toString())
            .put("closedPnl", pnl).put("closedNetPnl", pnl).put("avgClosePrice", (deals.sumOf { it.closePrice * it.volume } / closed).toString())
            .put("closeDetailsExtends", JSONArray(deals.map { JSONObject().put("closeTimeStr", format(it.time))
                .put("closeVolume", it.volume.toString()).put("closePrice", it.closePrice.toString())
                .put("closedPnl", it.profit.toString()).put("closeNetPnl", it.profit.toString()) })))
    }
}
