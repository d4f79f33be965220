/*
 * Nests candle data inside a result, with period as an Int. DataBean can carry candles under
 * either klines or list. TimeChartBean is a separate, lighter point type.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class KChartBean {
    var data: DataBean? = null
    var period: Int = 0
    var result: Int = 0

    @Keep
    class DataBean {
        var baseSymbol: String? = null
        var digits: Int = 0
        var klines: List<ChartsBean>? = null
        var list: List<ChartsBean>? = null
        var symbol: String? = null

        @Keep
        class ChartsBean {
            /**
             * The numeric fields below default to 0.0, so an absent value cannot be told apart
             * from a real zero.
             */
            var checked: Boolean = false
            var close: Double = 0.0
            var high: Double = 0.0
            var low: Double = 0.0
            var open: Double = 0.0
            /**
             * Nullable, unlike the other prices, so a missing previous close stays null.
             */
            var prevClose: Double? = null
            var timestamp: String? = null
            var volume: Double = 0.0

            /**
             * Leaves out checked, prevClose and volume.
             */
            override fun toString(): String {
                return "close: $close, high: $high, low: $low, open: $open, timestamp: $timestamp"
            }
        }

        @Keep
        class TimeChartBean {
            var checked: Boolean = false
            var close: Double = 0.0
            var mt4TimeMills: Long = 0
            var originalAsk: Double = 0.0
            var timestamp: String? = null
        }

    }
}
