package unnamed

import com.github.zaldavex.kchartlib.helper.bean.options.BOLLOption

/** A row of the indicator settings list. */
interface IndicatorListItem

/**
 * One editable parameter row of an indicator: the indicator ([indicatorName], e.g. "BOLL", and
 * [indicatorId]), the parameter it edits ([subType], the row's label or key) and its [title], with
 * the current values and allowed ranges of the indicator's parameters.
 */
data class IndicatorItem(
    val indicatorName: String,
    val indicatorId: String,
    val subType: String,
    val title: String,
    var boll: BOLLOption = BOLLOption(),
    var sar: SarSetting = SarSetting(),
    var macd: MacdSetting = MacdSetting(),
    var obv: ObvSetting = ObvSetting(),
    var stochOption: StochRsiSetting = StochRsiSetting()
) : IndicatorListItem

/** SAR: the acceleration factor's start and maximum, each with its range. */
data class SarSetting(
    var currentStartValue: Float = 0.02f,
    var limitMinStartValue: Float = 0.01f,
    var limitMaxStartValue: Float = 0.2f,
    var currentMaxValue: Float = 0.2f,
    var limitMinMaxValue: Float = 0.1f,
    var limitMaxMaxValue: Float = 1f
)

/** MACD: short (S), long (L) and signal (M) periods, sharing one range. */
data class MacdSetting(
    var sValue: Int = 12,
    var lValue: Int = 26,
    var mValue: Int = 9,
    var minNum: Int = 1,
    var maxNum: Int = 1000
)

/** OBV: the period of its moving average (MAOBV). */
data class ObvSetting(
    var maObvValue: Int = 30,
    var minNum: Int = 1,
    var maxNum: Int = 1000
)

/** Stochastic RSI: the RSI, stochastic, K and D periods, sharing one range. */
data class StochRsiSetting(
    var rsiValue: Int = 14,
    var stochValue: Int = 14,
    var kValue: Int = 3,
    var dValue: Int = 3,
    var minNum: Int = 1,
    var maxNum: Int = 1000
)
