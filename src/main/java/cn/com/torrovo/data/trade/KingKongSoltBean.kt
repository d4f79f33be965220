/*
 * Wraps a list of KingKongSolt entries; the list itself may be null.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class KingKongSoltBean(
    var kingkongSoltList: List<KingKongSolt>? = null
)
