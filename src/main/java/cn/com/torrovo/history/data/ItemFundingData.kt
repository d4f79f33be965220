/*
 * Describes one funding type entry by code and names, unselected unless set.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

@Keep
data class ItemFundingData(
    val type: Int,
    val typeName: String,
    val typeUIName: String,
    val selected: Boolean = false,
)
