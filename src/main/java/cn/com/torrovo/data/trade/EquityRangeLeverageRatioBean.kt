/*
 * Pairs an equity range with its leverage ratio, both required strings.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class EquityRangeLeverageRatioBean(
    var equityRage: String,
    var leverageRatio: String
)
