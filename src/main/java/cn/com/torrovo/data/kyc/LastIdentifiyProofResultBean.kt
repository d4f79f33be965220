/*
 * Wraps one non-null LastIdentifiyProofResultObjBean under the field obj.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class LastIdentifiyProofResultBean(
    var obj: LastIdentifiyProofResultObjBean
)
