/*
 * Reset result payload; resetSuccessfully starts as false rather than null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class SendEmailToCrmData(
    var resetSuccessfully: Boolean? = false,
    var resetThePassword: String? = null,
)
