/*
 * Holds an optional info URL string that is null when absent.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardInfoUrlData(
    val infoUrl: String? = null
)
