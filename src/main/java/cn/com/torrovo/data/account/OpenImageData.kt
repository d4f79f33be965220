/*
 * Mutable pair of nullable address strings, and both must be passed to the constructor.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class OpenImageData(
    var crmAddress: String?,
    var oosAddress: String?
)
