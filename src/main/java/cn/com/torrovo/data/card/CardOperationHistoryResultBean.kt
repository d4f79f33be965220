/*
 * Pairs a nullable total count with a nullable mutable list of history entries.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardOperationHistoryResultBean(
    var total: Int?,
    var list: MutableList<CardOperationHistoryItemBean>?
)
