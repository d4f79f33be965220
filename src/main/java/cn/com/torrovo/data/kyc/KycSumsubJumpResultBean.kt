/*
 * Wraps a single boolean result under the field obj.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class KycSumsubJumpResultBean(
    var obj: Boolean
)
