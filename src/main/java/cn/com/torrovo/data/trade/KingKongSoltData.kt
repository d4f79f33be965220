/*
 * Outer wrapper whose obj field holds a KingKongSoltBean, or null.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class KingKongSoltData(
    var obj: KingKongSoltBean? = null
)
