/*
 * Holds the promotion events as obj; the list may be null.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class PromoData(
    var obj: List<PromoEventData>? = null,
)
