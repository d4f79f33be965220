package server

import java.io.File
import java.time.DayOfWeek
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Random
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's market (part of [TradingServer]): the symbols of symbols.txt, whose
 * prices move by a small random step every second and go to the open quote sockets as WsManager reads
 * them (message type "0"); the product list (with the day's open), the k-line bars of both kinds of account and the
 * chart's price change (UTC days, weeks and months) are made from those prices.
 */
internal object Market {

    class Symbol(val group: String, val name: String, val digits: Int, val contractSize: Double, val spread: Int, var bid: Double) {
        val point get() = Math.pow(10.0, -digits.toDouble())
        val ask get() = round(bid + spread * point)
        fun round(price: Double) = java.math.BigDecimal(price).setScale(digits, java.math.RoundingMode.HALF_UP).toDouble()

        /** open, high, low, close of each minute (by its start in seconds) since a day before the start, and before its week and month began. */
        val bars = TreeMap<Long, DoubleArray>()

        fun move(minute: Long, price: Double) {
            bid = round(price)
            val bar = bars.getOrPut(minute) { doubleArrayOf(bid, bid, bid, bid) }
            bar[1] = maxOf(bar[1], bid); bar[2] = minOf(bar[2], bid); bar[3] = bid
        }
    }

    private val random = Random()
    val symbols: List<Symbol> = File("stubs/server/symbols.txt").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.trim().split(Regex("\\s+")).let { f -> Symbol(f[0], f[1], f[2].toInt(), f[3].toDouble(), f[4].toInt(), f[5].toDouble()) } }
    val sockets = CopyOnWriteArrayList<WebSocket>()

    fun find(name: String?) = symbols.firstOrNull { it.name == name }

    private fun step(symbol: Symbol) = random.nextGaussian() * symbol.spread * symbol.point / 3

    fun start() {
        val now = System.currentTimeMillis() / 60_000 * 60
        for (symbol in symbols) {
            // the day before the start (and, in smaller steps, back to before its week and month began), walked back from the start price
            var price = symbol.bid
            val since = listOf(now - 86_400, start(ChronoUnit.WEEKS) - 60, start(ChronoUnit.MONTHS) - 60).min()
            val past = (1..(now - since) / 60).map { now - it * 60L }.map { minute -> minute to price.also { price -= step(symbol) * if (minute >= now - 86_400) 8 else 1 } }
            for ((minute, p) in past.reversed()) symbol.move(minute, p)
            symbol.move(now, symbol.bid)
        }
        Executors.newSingleThreadScheduledExecutor { Thread(it, "server-quotes").apply { isDaemon = true } }
            .scheduleAtFixedRate({ tick() }, 1, 1, TimeUnit.SECONDS)
    }

    private fun tick() {
        val now = System.currentTimeMillis()
        val market = JSONArray()
        synchronized(TradingServer) {
            for (symbol in symbols) {
                symbol.move(now / 60_000 * 60, symbol.bid + step(symbol))
                val day = symbol.bars.tailMap(now / 1000 - 86_400).values
                market.put(JSONObject().put("s", symbol.name).put("b", symbol.bid).put("a", symbol.ask)
                    .put("h", day.maxOf { it[1] }).put("l", day.minOf { it[2] }).put("t", now.toString()))
            }
        }
        val message = JSONObject().put("messageType", "0").put("data", JSONObject().put("st", now.toString()).put("market", market))
        sockets.forEach { it.send(message.toString()) }
        Trading.onTick()
    }

    /** The product list (trade/product/list/v2/zip): its data is the list's JSON text. */
    fun products(): JSONObject {
        val groups = JSONArray()
        for ((group, list) in symbols.groupBy { it.group }) {
            groups.put(JSONObject().put("groupName", group).put("symbolList", JSONArray(list.map { product(it) })))
        }
        val data = JSONObject().put("currentTime", System.currentTimeMillis().toString()).put("productList", groups)
        return TradingServer.ok(data.toString())
    }

    private fun product(symbol: Symbol): JSONObject {
        val quote = if (symbol.name.length == 6) symbol.name.substring(3) else "USD"
        val base = if (symbol.name.length == 6) symbol.name.substring(0, 3) else "USD"
        return JSONObject().put("symbol", symbol.name).put("baseSymbol", symbol.name).put("enable", "2")
            .put("digits", symbol.digits).put("contractSize", symbol.contractSize.toString()).put("spread", symbol.spread)
            .put("minVolume", "0.01").put("maxVolume", "100").put("stepVolume", "0.01").put("stopLevel", "0")
            .put("leverage", TradingServer.LEVERAGE.toString()).put("marginPercent", "100")
            .put("stopLossMode", "forex") // profit in the quote currency, as Trading counts it
            .put("marginCurrency", base).put("profitCurrency", quote).put("currency", quote).put("priceCurrency", quote)
            .put("closePrice", symbol.bars.ceilingEntry(System.currentTimeMillis() / 1000 - 86_400).value[0].toString())
            .putOpt("openPrice", dayOpen(symbol)?.toString())
            .put("bid", symbol.bid).put("ask", symbol.ask).put("originalBid", symbol.bid).put("originalAsk", symbol.ask)
    }

    /** The hot symbols of the search page: each group's symbols. */
    fun hot(): JSONObject = TradingServer.ok(JSONArray(symbols.groupBy { it.group }.map { (group, list) -> JSONObject().put(group, JSONArray(list.map { it.name })) }))

    /** K-line bars (api/kline/query): symbol, period in minutes, size, and "to" (seconds) when paging back. */
    fun kline(params: JSONObject): JSONObject {
        val symbol = find(params.optString("symbol")) ?: return TradingServer.fail("No such symbol")
        val period = params.optString("period").toLongOrNull()?.coerceAtLeast(1) ?: 1
        return TradingServer.ok(JSONObject().put("symbol", symbol.name).put("period", period.toString()).put("klines", bars(symbol, period, params)))
    }

    /** The copy-trading account's k-line bars (history/getKLine/mts): the same bars, in its data's "data" with the digits. */
    fun stKline(params: JSONObject): JSONObject {
        val symbol = find(params.optString("symbol")) ?: return TradingServer.fail("No such symbol")
        val period = params.optString("period").toLongOrNull()?.coerceAtLeast(1) ?: 1
        return TradingServer.ok(JSONObject().put("data", JSONObject().put("symbol", symbol.name).put("baseSymbol", symbol.name)
            .put("digits", symbol.digits).put("list", bars(symbol, period, params))))
    }

    /** The last "size" bars of [period] minutes before "to" (seconds), each by its start in seconds. */
    private fun bars(symbol: Symbol, period: Long, params: JSONObject): JSONArray {
        val to = params.optString("to").toLongOrNull() ?: Long.MAX_VALUE
        val size = params.optString("size").toIntOrNull() ?: 300
        val lines = JSONArray()
        synchronized(TradingServer) {
            symbol.bars.headMap(to).entries.groupBy { it.key / (period * 60) * period * 60 }.entries.toList().takeLast(size).forEach { (start, minutes) ->
                val bars = minutes.map { it.value }
                lines.put(JSONObject().put("timestamp", start.toString()).put("timestampLong", start).put("open", bars.first()[0]).put("close", bars.last()[3])
                    .put("high", bars.maxOf { it[1] }).put("low", bars.minOf { it[2] }).put("volume", minutes.size))
            }
        }
        return lines
    }

    /** The day's open: the first price since this UTC day began. */
    private fun dayOpen(symbol: Symbol) = symbol.bars.ceilingEntry(start(ChronoUnit.DAYS))?.value?.get(0)

    /** The start (in seconds) of this UTC hour, day, week (from Monday) or month. */
    private fun start(unit: ChronoUnit): Long {
        val day = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS)
        return when (unit) {
            ChronoUnit.WEEKS -> day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            ChronoUnit.MONTHS -> day.withDayOfMonth(1)
            else -> ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(unit)
        }.toEpochSecond()
    }

    /**
     * The chart's price change (api/kline/tradePriceChange): the closes before this day, week and month began and
     * their opens, and the high and low since this hour, day and month began.
     */
    fun priceChange(params: JSONObject): JSONObject {
        val symbol = find(params.optString("symbol")) ?: return TradingServer.fail("No such symbol")
        val (hour, day, week, month) = listOf(ChronoUnit.HOURS, ChronoUnit.DAYS, ChronoUnit.WEEKS, ChronoUnit.MONTHS).map { start(it) }
        synchronized(TradingServer) {
            fun close(from: Long) = symbol.bars.lowerEntry(from)?.value?.get(3)?.toString()
            fun open(from: Long) = symbol.bars.ceilingEntry(from)?.value?.get(0)?.toString()
            fun high(from: Long) = symbol.bars.tailMap(from).values.maxOfOrNull { it[1] }?.toString()
            fun low(from: Long) = symbol.bars.tailMap(from).values.minOfOrNull { it[2] }?.toString()
            return TradingServer.ok(JSONObject().put("timeZone", "0").put("symbol", symbol.name).put("baseSymbol", symbol.name)
                .putOpt("presentOpen", open(day)).putOpt("yesterdayClose", close(day)).putOpt("weekOpen", open(week)).putOpt("weekClose", close(week))
                .putOpt("monthOpen", open(month)).putOpt("monthClose", close(month)).putOpt("hourHigh", high(hour)).putOpt("hourLow", low(hour))
                .putOpt("dayHigh", high(day)).putOpt("dayLow", low(day)).putOpt("monthHigh", high(month)).putOpt("monthLow", low(month)))
        }
    }
}
