package cn.com.torrovo.data.discover

import androidx.annotation.Keep

/**
 * One chat message of a live room.
 */
@Keep
data class Content(
    var chatId: String? = null,
    var chatContent: String? = null,
    /** "0" when the content passed the chat filter and may be sent. */
    var chatCode: String? = null,
)
