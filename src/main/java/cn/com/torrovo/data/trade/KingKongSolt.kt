/*
 * One entry with a name, light and dark icon URLs, a jump route and a code, all nullable.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class KingKongSolt(
    var name: String? = null,
    var iconUrl: String? = null,
    var iconUrlDark: String? = null,
    var jumpRoute: String? = null,
    var code: String? = null
)
