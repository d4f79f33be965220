package unnamed

import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.util.GsonUtil
import com.github.zaldavex.kchartlib.helper.bean.KLineOptionData
import com.github.zaldavex.kchartlib.helper.bean.KlineIndicatorValueItem
import com.github.zaldavex.kchartlib.helper.bean.options.EMAOption
import com.github.zaldavex.kchartlib.helper.bean.options.MAOption
import com.github.zaldavex.kchartlib.helper.bean.options.RSIOption
import com.github.zaldavex.kchartlib.helper.bean.options.VOLOption
import java.util.Locale

/** The indicator options that the chart starts with before the user edits any. */
object KLineIndicatorFactory {
    @JvmStatic
    fun createDefaultOptionData(): KLineOptionData = KLineOptionData()
}

/**
 * The user's indicator options (periods, colours, shown lines), stored as JSON in the chart
 * settings file. Saving also hands them to the chart's indicator computation.
 */
object IndicatorSettingsStore {
    private const val KEY = "chart_setting_indicator_option"

    /** The saved options, or the defaults when none are saved or they cannot be read. */
    @JvmStatic
    fun getOptionData(): KLineOptionData {
        val json = SpStorage.get(KEY, "")
        if (json.isEmpty()) return KLineIndicatorFactory.createDefaultOptionData()
        return try {
            GsonUtil.fromJson(json, KLineOptionData::class.java) ?: KLineIndicatorFactory.createDefaultOptionData()
        } catch (e: Exception) {
            KLineIndicatorFactory.createDefaultOptionData()
        }
    }

    @JvmStatic
    fun saveOptionData(data: KLineOptionData) {
        SpStorage.put(KEY, GsonUtil.toJson(data))
        IndicatorUtil.applyOptionData(data)
    }
}

/** The indicators whose lines (period, colour, shown or not) can be edited one by one. */
object IndicatorRegistry {
    private val DETAIL_TYPES = setOf("MA", "EMA", "RSI", "VOL")

    @JvmStatic
    fun isDetailSupported(type: String?): Boolean = type?.uppercase(Locale.ENGLISH) in DETAIL_TYPES
}

/**
 * The options being edited for one indicator: [data] holds all the options, and [indicatorList]
 * the lines of [type], the very items inside [data], so an edit of a line changes [data].
 */
class IndicatorResult(val type: String, val data: KLineOptionData?) {

    fun indicatorList(): List<KlineIndicatorValueItem> = data?.let { IndicatorConfigHelper.valueList(type, it) }.orEmpty()
}

/** Titles, explanations and resets of the indicator options edited on the detail screen. */
object IndicatorConfigHelper {

    internal fun valueList(type: String, data: KLineOptionData): MutableList<KlineIndicatorValueItem> =
        when (type.uppercase(Locale.ENGLISH)) {
            "MA" -> data.maOption.valueList
            "EMA" -> data.emaOption.valueList
            "RSI" -> data.rsiOption.valueList
            "VOL" -> data.volOption.valueList
            else -> throw IllegalArgumentException("No editable lines for indicator $type")
        }

    @JvmStatic
    fun getIndicatorTitle(type: String): String = type.uppercase(Locale.ENGLISH)

    /**
     * The explanation of the indicator: its title, what it shows, and the lines as they are now
     * set; null for an indicator without one.
     */
    @JvmStatic
    fun getIndicatorFaq(context: Context, type: String): Triple<String, String, String>? {
        val intro = when (type.uppercase(Locale.ENGLISH)) {
            "MA" -> R.string.ma_indicator_intro
            "EMA" -> R.string.ema_indicator_intro
            "BOLL" -> R.string.boll_indicator_intro
            "MACD" -> R.string.macd_indicator_intro
            "KDJ" -> R.string.kdj_indicator_intro
            "RSI" -> R.string.rsi_indicator_intro
            "WR" -> R.string.wr_indicator_intro
            else -> return null
        }
        val lines = if (IndicatorRegistry.isDetailSupported(type)) {
            valueList(type, IndicatorSettingsStore.getOptionData())
                .filter { it.check != VisibilityMode.SHOW_UNCHECKED }
                .joinToString(", ") { "${it.title} ${it.num}" }
        } else ""
        return Triple(getIndicatorTitle(type), context.getString(intro), lines)
    }

    /** Puts the lines of [type] back to their defaults; the other indicators keep their options. */
    @JvmStatic
    fun resetOptionData(type: String, data: KLineOptionData) {
        val defaults = when (type.uppercase(Locale.ENGLISH)) {
            "MA" -> MAOption().valueList
            "EMA" -> EMAOption().valueList
            "RSI" -> RSIOption().valueList
            "VOL" -> VOLOption().valueList
            else -> return
        }
        val target = valueList(type, data)
        target.clear()
        target.addAll(defaults)
    }

    /** Keeps each line's period inside its own bounds and at most [maxPeriod]. */
    @JvmStatic
    fun adjustOptionData(data: KLineOptionData, maxPeriod: Int) {
        listOf(data.maOption.valueList, data.emaOption.valueList, data.rsiOption.valueList, data.volOption.valueList)
            .flatten()
            .forEach { item ->
                val upper = minOf(item.maxNum, maxPeriod).coerceAtLeast(item.minNum)
                item.num = item.num.coerceIn(item.minNum, upper)
            }
    }

    /** The options of [type] to edit; throws IllegalArgumentException for an indicator without lines. */
    @JvmStatic
    fun createIndicatorResult(context: Context, type: String, data: KLineOptionData): IndicatorResult {
        valueList(type, data)
        return IndicatorResult(type, data)
    }
}
