/*
 * Return points for one year plus a total, where timePoints may be null.
 */
package cn.com.torrovo.data.ib

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class SignalDataReturnRate(
    var year: Int = 0,
    var timePoints: ArrayList<TimePoint>? = null,
    var total: Double = 0.0
)
