/*
 * Wraps one non-null PoaDataResultObjBean under the field obj.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class PoaDataResultBean(
    var obj: PoaDataResultObjBean
)
