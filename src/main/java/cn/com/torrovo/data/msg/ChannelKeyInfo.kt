/*
 * Holds four nullable string fields, each defaulting to an empty string rather than null.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
data class ChannelKeyInfo(
    var id: String? = "",
    var countryCode: String? = "",
    var keyDetail: String? = "",
    var systemType: String? = ""
)
