/*
 * Carries positionList of ShareOrderData items, a list that may be null rather than empty.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class PositionOrdersData(
    val positionList: List<ShareOrderData>?,
)
