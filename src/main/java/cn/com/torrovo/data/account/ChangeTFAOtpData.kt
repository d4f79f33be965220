/*
 * Wraps one nullable Obj that must be passed explicitly; Obj's four string identifiers all default
 * to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class ChangeTFAOtpData(val obj: Obj?) {
    @Keep
    data class Obj(
        val txId: String? = null,
        val smsCodeId: String? = null,
        val srcId: String? = null,
        val srcToken: String? = null,
    )
}
