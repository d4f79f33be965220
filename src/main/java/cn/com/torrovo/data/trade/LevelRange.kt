/*
 * Holds leverage, minValue, maxValue and rate as nullable strings, so callers parse any numbers.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class LevelRange {
    var leverage: String? = null
    var maxValue: String? = null
    var minValue: String? = null
    var rate: String? = null
}
