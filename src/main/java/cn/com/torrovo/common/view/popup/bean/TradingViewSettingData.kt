package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import cn.com.torrovo.common.storage.SpManager
import java.io.Serializable

/**
 * The settings of the TradingView chart: the indicators of the main and sub chart with their
 * parameters, the indicator each chart shows, and which price lines show. Passed back from the
 * landscape chart in its result Intent, so it is Serializable; saved as JSON through SpManager.
 */
@Keep
data class TradingViewSettingData(
    var main: MainIndicator? = null,
    var sub: SubIndicator? = null,
    var mainChartName: String = "MA",
    var subChartName: String = "MACD",
    var line: ExtraLine? = null
) : Serializable {

    fun save() {
        SpManager.setTradingViewSettingData(this)
    }

    /** The ask and bid lines as the chart draws them, shown or hidden as set. */
    fun outputLines(): List<LineItem> = listOf(
        LineItem("", 0.0, 0.0, "", "ask", "Ask", line?.ask?.status ?: 0),
        LineItem("", 0.0, 0.0, "", "bid", "Bid", line?.bid?.status ?: 0)
    )

    /** Each indicator that has parameters, by name, with its parameter values. */
    fun outputIndicators(): List<Map<String, Any>> {
        val indicators = linkedMapOf(
            "MA" to main?.ma, "EMA" to main?.ema, "BOLL" to main?.boll, "MIKE" to main?.mike,
            "BBI" to main?.bbi, "SAR" to main?.sar, "MACD" to sub?.macd, "KDJ" to sub?.kdj,
            "RSI" to sub?.rsi, "WR" to sub?.wr, "CCI" to sub?.cci, "KD" to sub?.kd, "DMI" to sub?.dmi
        )
        return indicators.mapNotNull { (name, params) ->
            params?.let { mapOf("name" to name, "inputs" to it.values()) }
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        private fun param(title: String, num: Int, maxNum: Int = 1000) =
            KlineSettingItem(title, num, 1, maxNum, num)

        /** The default settings: MA on the main chart, MACD on the sub chart, every line shown. */
        fun defaultSettings() = TradingViewSettingData(
            main = MainIndicator(
                ma = ListCount3(param("MA1", 5), param("MA2", 10), param("MA3", 20)),
                ema = ListCount3(param("EMA1", 5), param("EMA2", 10), param("EMA3", 20)),
                boll = ListCount3(param("N", 20), param("P", 2, 10))
            ),
            sub = SubIndicator(
                macd = ListCount3(param("S", 12), param("L", 26), param("M", 9)),
                kdj = ListCount3(param("N", 9), param("M1", 3), param("M2", 3)),
                rsi = ListCount3(param("RSI1", 6), param("RSI2", 12), param("RSI3", 24)),
                wr = ListCount3(param("WR1", 10), param("WR2", 6))
            ),
            line = ExtraLine(LineSetting(), LineSetting(), LineSetting(), LineSetting(), LineSetting())
        )

        /** The saved settings, or the defaults when none were saved. */
        fun load(): TradingViewSettingData = SpManager.getTradingViewSettingData() ?: defaultSettings()
    }
}
