/*
 * Holds status, id and custom_pending_reason as nullable strings with no defaults.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class LastIdentifiyProofResultObjBean(
    var status: String?,
    var id: String?,
    var custom_pending_reason: String?,
)
