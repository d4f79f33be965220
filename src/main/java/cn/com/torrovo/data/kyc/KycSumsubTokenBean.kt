/*
 * Carries one nullable string value, which is empty when not supplied.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class KycSumsubTokenBean(
    var value: String? = ""
)
