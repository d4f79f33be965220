/*
 * Holds per-year return chart series with year-to-date return, risk band and monthly extremes, all
 * kept as strings.
 */
package cn.com.torrovo.data.ib

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class MonthlyReturnRate(
    var monthlyReturnRateChartList: ArrayList<SignalDataReturnRate>? = null,
    var returnYTD: String = "0",
    var riskband: String ="0",
    var maxMonthlyReturn :String = "",
    var maxMonthlyLoss: String = ""
)
