/*
 * Holds a live id with type and isInner integer codes, marked @Keep.
 */
package cn.com.torrovo.signals.stsignal

import androidx.annotation.Keep

@Keep
data class LiveEventData(
    var liveId: Long,
    var type: Int,
    var isInner: Int,
)
