/*
 * Carries a txId and smsCodeId pair, and either one may be null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class NewChangeTFAOtpData(
    val txId: String? = null,
    val smsCodeId: String? = null,
)
