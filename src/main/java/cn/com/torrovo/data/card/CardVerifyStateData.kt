/*
 * Pairs a required integer verify method with an auth token that may be null.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardVerifyStateData(
    val verifyMethod: Int,
    val authToken: String? = null,
)
