package unnamed

import com.github.zaldavex.kchartlib.helper.bean.KLineEntity
import com.github.zaldavex.kchartlib.helper.bean.KLineOptionData
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The chart's indicator settings and the computation of every indicator it draws. The settings
 * are the last KLineOptionData applied (the defaults until then); calculate fills the indicator
 * values of a list of items with them, using the standard formulas. Values stay NaN where an
 * item lies before the indicator's first full period.
 */
object IndicatorUtil {
    private const val MIKE_PERIOD = 12

    private var option = KLineOptionData()

    @JvmStatic
    fun applyOptionData(data: KLineOptionData) {
        option = data.clone()
    }

    /** Periods of a main-pane indicator, e.g. [5, 10, 20] for MA, [20, 2] for BOLL (period, width). */
    @JvmStatic
    fun getMainParams(type: MainDrawType): List<Int> = when (type) {
        MainDrawType.MA -> option.maOption.getPeriods()
        MainDrawType.EMA -> option.emaOption.getPeriods()
        MainDrawType.BOLL -> listOf(option.bollOption.nValue, option.bollOption.pValue)
        MainDrawType.BBI -> option.bbiOption.let { listOf(it.ma1Value, it.ma2Value, it.ma3Value, it.ma4Value) }
        MainDrawType.MIKE -> listOf(MIKE_PERIOD)
        else -> emptyList()
    }

    /** Parameters of a main-pane indicator as decimals: for SAR its step and its maximum acceleration. */
    @JvmStatic
    fun getMainParamValues(type: MainDrawType): List<Float> =
        if (type == MainDrawType.SAR) listOf(option.sarOption.stepValue, option.sarOption.maxValue)
        else getMainParams(type).map { it.toFloat() }

    @JvmStatic
    fun getChildParams(type: ChildDrawType): List<Int> = when (type) {
        ChildDrawType.VOL -> option.volOption.getPeriods()
        ChildDrawType.MACD -> option.macdOption.let { listOf(it.shortValue, it.longValue, it.midValue) }
        ChildDrawType.KDJ -> option.kdjOption.let { listOf(it.nValue, it.m1Value, it.m2Value) }
        ChildDrawType.RSI -> option.rsiOption.getPeriods()
        ChildDrawType.CCI -> listOf(option.cciOption.nValue)
        ChildDrawType.KD -> option.kdOption.let { listOf(it.nValue, it.m1Value, it.m2Value) }
        ChildDrawType.WR -> listOf(option.wrOption.nValue)
        ChildDrawType.OBV -> listOf(option.obvOption.maValue)
        ChildDrawType.STOCH_RSI -> option.stochRsiOption.let { listOf(it.rsiValue, it.stochValue, it.kValue, it.dValue) }
        ChildDrawType.NONE -> emptyList()
    }

    /** Computes every drawn indicator of the items, oldest item first. */
    @JvmStatic
    fun calculate(items: List<KLineEntity>) {
        if (items.isEmpty()) return
        val close = DoubleArray(items.size) { items[it].close.toDouble() }
        val high = DoubleArray(items.size) { items[it].high.toDouble() }
        val low = DoubleArray(items.size) { items[it].low.toDouble() }
        val volume = DoubleArray(items.size) { items[it].volume.toDouble() }

        val maPeriods = getMainParams(MainDrawType.MA)
        val mas = maPeriods.map { sma(close, it) }
        val emas = getMainParams(MainDrawType.EMA).map { ema(close, it) }
        val volMas = getChildParams(ChildDrawType.VOL).map { sma(volume, it) }
        val rsis = getChildParams(ChildDrawType.RSI).map { rsi(close, it) }
        items.forEachIndexed { i, item ->
            item.maIndexEntity.mas = mas.map { it[i].toFloat() }.toMutableList()
            item.maIndexEntity.setComputed(true)
            item.emaIndexEntity.emas = emas.map { it[i].toFloat() }.toMutableList()
            item.emaIndexEntity.setComputed(true)
            item.volIndexEntity.volList = volMas.map { it[i].toFloat() }.toMutableList()
            item.volIndexEntity.setComputed(true)
            item.rsiIndexEntity.rsiList = rsis.map { it[i].toFloat() }.toMutableList()
            item.rsiIndexEntity.setComputed(true)
        }
        calculateBoll(items, close)
        calculateBbi(items, close)
        calculateMike(items, close, high, low)
        calculateSar(items, high, low)
        calculateMacd(items, close)
        calculateKdj(items, close, high, low)
        calculateKd(items, close, high, low)
        calculateCci(items, close, high, low)
        calculateWr(items, close, high, low)
        calculateObv(items, close, volume)
        calculateStochRsi(items, close)
    }

    /** Simple moving average; NaN before the first full period. */
    private fun sma(values: DoubleArray, period: Int): DoubleArray {
        val result = DoubleArray(values.size) { Double.NaN }
        if (period <= 0) return result
        for (i in period - 1 until values.size) {
            var sum = 0.0
            var complete = true
            for (k in i - period + 1..i) {
                if (values[k].isNaN()) {
                    complete = false
                    break
                }
                sum += values[k]
            }
            if (complete) result[i] = sum / period
        }
        return result
    }

    /** Exponential moving average, seeded with the first value: ema = (2 * x + (n - 1) * ema') / (n + 1). */
    private fun ema(values: DoubleArray, period: Int): DoubleArray {
        val result = DoubleArray(values.size) { Double.NaN }
        if (period <= 0) return result
        var prev = Double.NaN
        for (i in values.indices) {
            val x = values[i]
            if (x.isNaN()) continue
            prev = if (prev.isNaN()) x else (2 * x + (period - 1) * prev) / (period + 1)
            result[i] = prev
        }
        return result
    }

    private fun highest(values: DoubleArray, end: Int, period: Int): Double {
        var max = -Double.MAX_VALUE
        for (k in maxOf(0, end - period + 1)..end) max = maxOf(max, values[k])
        return max
    }

    private fun lowest(values: DoubleArray, end: Int, period: Int): Double {
        var min = Double.MAX_VALUE
        for (k in maxOf(0, end - period + 1)..end) min = minOf(min, values[k])
        return min
    }

    /** Wilder's RSI: 100 * average gain / (average gain + average loss); NaN for the first period. */
    private fun rsi(close: DoubleArray, period: Int): DoubleArray {
        val result = DoubleArray(close.size) { Double.NaN }
        if (period <= 0 || close.size <= period) return result
        var gain = 0.0
        var loss = 0.0
        for (i in 1..period) {
            val change = close[i] - close[i - 1]
            if (change > 0) gain += change else loss -= change
        }
        gain /= period
        loss /= period
        result[period] = rsiOf(gain, loss)
        for (i in period + 1 until close.size) {
            val change = close[i] - close[i - 1]
            gain = (gain * (period - 1) + maxOf(change, 0.0)) / period
            loss = (loss * (period - 1) + maxOf(-change, 0.0)) / period
            result[i] = rsiOf(gain, loss)
        }
        return result
    }

    private fun rsiOf(gain: Double, loss: Double): Double =
        if (gain + loss == 0.0) 50.0 else 100 * gain / (gain + loss)

    /** BOLL: middle band = MA(n), bands at p standard deviations of the last n closes. */
    private fun calculateBoll(items: List<KLineEntity>, close: DoubleArray) {
        val params = getMainParams(MainDrawType.BOLL)
        val n = params.getOrElse(0) { 20 }
        val p = params.getOrElse(1) { 2 }
        val mb = sma(close, n)
        items.forEachIndexed { i, item ->
            val entity = item.boolIndexEntity
            if (mb[i].isNaN()) {
                entity.up = Float.NaN
                entity.mb = Float.NaN
                entity.dn = Float.NaN
            } else {
                var sum = 0.0
                for (k in i - n + 1..i) sum += (close[k] - mb[i]) * (close[k] - mb[i])
                val sd = sqrt(sum / n)
                entity.mb = mb[i].toFloat()
                entity.up = (mb[i] + p * sd).toFloat()
                entity.dn = (mb[i] - p * sd).toFloat()
            }
            entity.setComputed(true)
        }
    }

    /** BBI = (MA1 + MA2 + MA3 + MA4) / 4. */
    private fun calculateBbi(items: List<KLineEntity>, close: DoubleArray) {
        val averages = getMainParams(MainDrawType.BBI).map { sma(close, it) }
        items.forEachIndexed { i, item ->
            item.bbiIndexEntity.bbi = if (averages.isEmpty()) Float.NaN else (averages.sumOf { it[i] } / averages.size).toFloat()
            item.bbiIndexEntity.setComputed(true)
        }
    }

    /**
     * MIKE over the last n items: typical price TYP = (H + L + C) / 3, HH and LL the highest high
     * and lowest low; WR = 2 TYP - LL, MR = TYP + HH - LL, SR = 2 HH - LL, WS = 2 TYP - HH,
     * MS = TYP - (HH - LL), SS = 2 LL - HH.
     */
    private fun calculateMike(items: List<KLineEntity>, close: DoubleArray, high: DoubleArray, low: DoubleArray) {
        val n = getMainParams(MainDrawType.MIKE).getOrElse(0) { MIKE_PERIOD }
        items.forEachIndexed { i, item ->
            val typ = (high[i] + low[i] + close[i]) / 3
            val hh = highest(high, i, n)
            val ll = lowest(low, i, n)
            item.mikeIndexEntity.mikes = listOf(2 * typ - ll, typ + hh - ll, 2 * hh - ll, 2 * typ - hh, typ - (hh - ll), 2 * ll - hh)
                .map { it.toFloat() }.toMutableList()
            item.mikeIndexEntity.setComputed(true)
        }
    }

    /**
     * Wilder's parabolic SAR: the stop starts at the first low in an uptrend; each new extreme
     * raises the acceleration by step up to max, and a price crossing the stop reverses the trend
     * with the stop at the last extreme.
     */
    private fun calculateSar(items: List<KLineEntity>, high: DoubleArray, low: DoubleArray) {
        val params = getMainParamValues(MainDrawType.SAR)
        val step = params.getOrElse(0) { 0.02f }.toDouble()
        val max = params.getOrElse(1) { 0.2f }.toDouble()
        var up = true
        var af = step
        var ep = high[0]
        var sar = low[0]
        items.forEachIndexed { i, item ->
            if (i > 0) {
                sar += af * (ep - sar)
                if (up) {
                    sar = minOf(sar, low[i - 1], if (i > 1) low[i - 2] else low[i - 1])
                    if (low[i] < sar) {
                        up = false
                        sar = ep
                        ep = low[i]
                        af = step
                    } else if (high[i] > ep) {
                        ep = high[i]
                        af = minOf(af + step, max)
                    }
                } else {
                    sar = maxOf(sar, high[i - 1], if (i > 1) high[i - 2] else high[i - 1])
                    if (high[i] > sar) {
                        up = true
                        sar = ep
                        ep = high[i]
                        af = step
                    } else if (low[i] < ep) {
                        ep = low[i]
                        af = minOf(af + step, max)
                    }
                }
            }
            item.sarIndexEntity.sar = sar.toFloat()
            item.sarIndexEntity.setComputed(true)
        }
    }

    /** MACD: DIF = EMA(short) - EMA(long), DEA = EMA(mid) of DIF, MACD = 2 * (DIF - DEA). */
    private fun calculateMacd(items: List<KLineEntity>, close: DoubleArray) {
        val params = getChildParams(ChildDrawType.MACD)
        val dif = ema(close, params.getOrElse(0) { 12 }).let { fast ->
            val slow = ema(close, params.getOrElse(1) { 26 })
            DoubleArray(close.size) { fast[it] - slow[it] }
        }
        val dea = ema(dif, params.getOrElse(2) { 9 })
        items.forEachIndexed { i, item ->
            item.macdIndexEntity.dif = dif[i].toFloat()
            item.macdIndexEntity.dea = dea[i].toFloat()
            item.macdIndexEntity.macd = (2 * (dif[i] - dea[i])).toFloat()
            item.macdIndexEntity.setComputed(true)
        }
    }

    /** RSV = (C - LLV(L, n)) / (HHV(H, n) - LLV(L, n)) * 100; 50 where the range is flat. */
    private fun rsv(close: DoubleArray, high: DoubleArray, low: DoubleArray, i: Int, n: Int): Double {
        val hh = highest(high, i, n)
        val ll = lowest(low, i, n)
        return if (hh == ll) 50.0 else (close[i] - ll) / (hh - ll) * 100
    }

    /** KDJ: K and D smoothed from RSV with weights 1/m1 and 1/m2, both starting at 50; J = 3K - 2D. */
    private fun calculateKdj(items: List<KLineEntity>, close: DoubleArray, high: DoubleArray, low: DoubleArray) {
        val params = getChildParams(ChildDrawType.KDJ)
        val n = params.getOrElse(0) { 9 }
        val m1 = params.getOrElse(1) { 3 }.coerceAtLeast(1)
        val m2 = params.getOrElse(2) { 3 }.coerceAtLeast(1)
        var k = 50.0
        var d = 50.0
        items.forEachIndexed { i, item ->
            k = ((m1 - 1) * k + rsv(close, high, low, i, n)) / m1
            d = ((m2 - 1) * d + k) / m2
            item.kdjIndexEntity.k = k.toFloat()
            item.kdjIndexEntity.d = d.toFloat()
            item.kdjIndexEntity.j = (3 * k - 2 * d).toFloat()
            item.kdjIndexEntity.setComputed(true)
        }
    }

    /** KD (slow stochastic): K = MA(m1) of RSV, D = MA(m2) of K. */
    private fun calculateKd(items: List<KLineEntity>, close: DoubleArray, high: DoubleArray, low: DoubleArray) {
        val params = getChildParams(ChildDrawType.KD)
        val n = params.getOrElse(0) { 9 }
        val rsv = DoubleArray(close.size) { rsv(close, high, low, it, n) }
        val k = sma(rsv, params.getOrElse(1) { 3 })
        val d = sma(k, params.getOrElse(2) { 3 })
        items.forEachIndexed { i, item ->
            item.kdIndexEntity.k = k[i].toFloat()
            item.kdIndexEntity.d = d[i].toFloat()
            item.kdIndexEntity.setComputed(true)
        }
    }

    /** CCI = (TP - MA(TP)) / (0.015 * mean deviation), TP = (H + L + C) / 3. */
    private fun calculateCci(items: List<KLineEntity>, close: DoubleArray, high: DoubleArray, low: DoubleArray) {
        val n = getChildParams(ChildDrawType.CCI).getOrElse(0) { 14 }
        val tp = DoubleArray(close.size) { (high[it] + low[it] + close[it]) / 3 }
        val ma = sma(tp, n)
        items.forEachIndexed { i, item ->
            item.cciIndexEntity.cci = if (ma[i].isNaN()) Float.NaN else {
                var deviation = 0.0
                for (k in i - n + 1..i) deviation += abs(tp[k] - ma[i])
                deviation /= n
                if (deviation == 0.0) 0f else ((tp[i] - ma[i]) / (0.015 * deviation)).toFloat()
            }
            item.cciIndexEntity.setComputed(true)
        }
    }

    /** WR = (HHV(H, n) - C) / (HHV(H, n) - LLV(L, n)) * -100. */
    private fun calculateWr(items: List<KLineEntity>, close: DoubleArray, high: DoubleArray, low: DoubleArray) {
        val n = getChildParams(ChildDrawType.WR).getOrElse(0) { 14 }
        items.forEachIndexed { i, item ->
            item.wrIndexEntity.wr = if (i < n - 1) Float.NaN else {
                val hh = highest(high, i, n)
                val ll = lowest(low, i, n)
                if (hh == ll) -50f else ((hh - close[i]) / (hh - ll) * -100).toFloat()
            }
            item.wrIndexEntity.setComputed(true)
        }
    }

    /** OBV adds the volume on a higher close and subtracts it on a lower one; MAOBV is its MA. */
    private fun calculateObv(items: List<KLineEntity>, close: DoubleArray, volume: DoubleArray) {
        val obv = DoubleArray(close.size)
        for (i in close.indices) {
            obv[i] = when {
                i == 0 -> volume[0]
                close[i] > close[i - 1] -> obv[i - 1] + volume[i]
                close[i] < close[i - 1] -> obv[i - 1] - volume[i]
                else -> obv[i - 1]
            }
        }
        val ma = sma(obv, getChildParams(ChildDrawType.OBV).getOrElse(0) { 30 })
        items.forEachIndexed { i, item ->
            item.obvIndexEntity.obv = obv[i].toFloat()
            item.obvIndexEntity.maObv = ma[i].toFloat()
            item.obvIndexEntity.setComputed(true)
        }
    }

    /** StochRSI = (RSI - lowest RSI) / (highest RSI - lowest RSI) * 100 over the stoch period; K = MA(k), D = MA(d) of K. */
    private fun calculateStochRsi(items: List<KLineEntity>, close: DoubleArray) {
        val params = getChildParams(ChildDrawType.STOCH_RSI)
        val rsi = rsi(close, params.getOrElse(0) { 14 })
        val n = params.getOrElse(1) { 14 }
        val stoch = DoubleArray(close.size) { i ->
            if (i < n - 1 || rsi[i - n + 1].isNaN()) Double.NaN else {
                val hh = highest(rsi, i, n)
                val ll = lowest(rsi, i, n)
                if (hh == ll) 50.0 else (rsi[i] - ll) / (hh - ll) * 100
            }
        }
        val k = sma(stoch, params.getOrElse(2) { 3 })
        val d = sma(k, params.getOrElse(3) { 3 })
        items.forEachIndexed { i, item ->
            item.stochRsiIndexEntity.k = k[i].toFloat()
            item.stochRsiIndexEntity.d = d[i].toFloat()
            item.stochRsiIndexEntity.setComputed(true)
        }
    }
}
