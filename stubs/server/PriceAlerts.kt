package server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's price alerts (part of [TradingServer]; TradeApi's getPriceWarn,
 * addOrUpdatePriceWarn, deletePriceWarn and enableAndDisablePriceWarn): each account's alerts as the app
 * sets them, listed back by the [Market] group and symbol that they watch.
 */
internal object PriceAlerts {

    private val alerts = HashMap<String, MutableList<JSONObject>>()
    private var lastId = 0

    private val FIELDS = listOf("alertType", "direction", "value", "frequency", "enable")

    /** The account's alerts (of one symbol when the request names one), by group, then by symbol. */
    fun list(account: String, params: JSONObject): JSONObject {
        val symbol = params.optString("symbol")
        val mine = alerts[account].orEmpty().filter { symbol.isEmpty() || it.getString("symbol") == symbol }
        val bySymbol = mine.groupBy { it.getString("symbol") }
        return TradingServer.ok(JSONArray(bySymbol.keys.groupBy { Market.find(it)!!.group }.map { (group, symbols) ->
            JSONObject().put("groupName", group).put("count", symbols.size.toString()).put("list", JSONArray(symbols.map {
                JSONObject().put("symbol", it).put("baseSymbol", it).put("login", account).put("list", JSONArray(bySymbol[it]))
            }))
        }))
    }

    /** A new alert, or the changed fields of the one whose id the request names. */
    fun save(account: String, params: JSONObject): JSONObject {
        val symbol = params.optString("symbol")
        if (Market.find(symbol) == null) return TradingServer.fail("No such symbol")
        if (params.optString("value").toBigDecimalOrNull() == null) return TradingServer.fail("Please enter a value")
        val alert = if (params.optString("id").isEmpty()) JSONObject().put("id", (++lastId).toString()).put("symbol", symbol)
            .put("enable", "1").put("isExecute", "0").also { alerts.getOrPut(account) { mutableListOf() }.add(it) }
        else find(account, params.optString("id")) ?: return TradingServer.fail("No such alert")
        FIELDS.forEach { if (params.has(it) && !params.isNull(it)) alert.put(it, params.getString(it)) }
        return TradingServer.ok(null)
    }

    fun delete(account: String, params: JSONObject): JSONObject {
        val ids = params.optJSONArray("ids")?.let { array -> (0 until array.length()).map { array.optString(it) } }.orEmpty()
        alerts[account]?.removeAll { it.getString("id") in ids }
        return TradingServer.ok(null)
    }

    /** Turns the named alert on ("1") or off ("0"). */
    fun enable(account: String, params: JSONObject): JSONObject {
        val alert = find(account, params.optString("id")) ?: return TradingServer.fail("No such alert")
        alert.put("enable", params.optString("enable"))
        return TradingServer.ok(null)
    }

    private fun find(account: String, id: String) = alerts[account]?.firstOrNull { it.getString("id") == id }
}
