/*
 * Holds one card notice as three nullable, mutable values.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardNoticeBean (
    var messageKey: String?,
    var operationStyle: Int?,
    var contentStatus: Int?
)
