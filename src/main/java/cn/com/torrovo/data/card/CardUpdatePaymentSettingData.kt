/*
 * Wraps one nullable Boolean result, which stays null when no value is given.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardUpdatePaymentSettingData(
    val result: Boolean? = null
)
