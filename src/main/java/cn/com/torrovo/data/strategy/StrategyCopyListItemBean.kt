/*
 * Holds one row of a strategy copy list; every server field is a nullable String, so amounts,
 * ratios and counts arrive as text and need parsing before arithmetic.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
data class StrategyCopyListItemBean(

    val strategyId: String?,
    val strategyName: String?,
    val followAmount: String?,
    val currency: String?,
    val applyTime: String?,
    val reviewTime: String?,
    val applyStatus: String?,
    val offerId: String?,
    val offerNo: String?,
    val minInvestmentPerCopy: String?,
    val minLotsPerOrder: String?,
    val minLotsMultiplePerOrder: String?,
    val minLotsRatioPerOrder: String?,
    val settlementCycle: String?,
    val maxCopiers: String?,
    val profitShareRatio: String?,
    val currentCopiers: String?,
    val followRequestId: String?,
    var isExpand: Boolean = false,
)
