package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * Data class representing a response containing history messages.
 * Extends BaseBean and holds a Data object with history message details.
 *
 * @property data The history messages data.
 */
@Keep
data class HistoryMessageData (
    val data: ChatRecord
) : BaseBean()
