/*
 * Holds one page of card operation items together with its paging counters and flags, all
 * read-only and nullable.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardOperateData(
    val endRow: Double? = null,
    val hasNextPage: Boolean? = null,
    val hasPreviousPage: Boolean? = null,
    val isFirstPage: Boolean? = null,
    val isLastPage: Boolean? = null,
    val list: List<CardOperateItemData>? = null,
    val navigateFirstPage: Double? = null,
    val navigateLastPage: Double? = null,
    val navigatePages: Double? = null,
    val navigatepageNums: List<String>? = null,
    val nextPage: Double? = null,
    val pageNum: Double? = null,
    val pageSize: Double? = null,
    val pages: Double? = null,
    val prePage: Double? = null,
    val size: Double? = null,
    val startRow: Double? = null,
    val total: Double? = null
)
