/*
 * Holds an optional ResetAccountDetail in obj, kept from shrinking.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class ResetAccountData(
    var obj: ResetAccountDetail?
)
