package cn.com.torrovo.data.discover

import androidx.annotation.Keep

/**
 * The chat messages of a live room.
 */
@Keep
data class ChatRecord(
    var obj: List<Content>? = null,
)
