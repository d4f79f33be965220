/*
 * Holds a title and content text for each of four platforms as nullable mutable fields, all
 * starting as null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class PlatformTypeObj(
    var mt4Title: String? = null,
    var mt4Content: String? = null,
    var mt5Title: String? = null,
    var mt5Content: String? = null,
    var mtsTitle: String? = null,
    var mtsContent: String? = null,
    var vtsTitle: String? = null,
    var vtsContent: String? = null,
)
