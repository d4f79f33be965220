/*
 * Wraps a single nullable Int, hasCompleteAddressInfo, with no default value.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class KycAddressBean(
    var hasCompleteAddressInfo: Int?
)
