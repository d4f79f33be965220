/*
 * Immutable message record: type tag, icon resource, title, content, and a view-type code whose
 * two defined values are the companion constants.
 */
package cn.com.torrovo.common.view.bannermessage.data

import androidx.annotation.Keep

@Keep
data class MessageItem(
    val type: String = "default",
    val icon: Int,
    val title: String,
    val content: String,
    val viewType: Int = VIEW_TYPE_DEFAULT,
) {
    companion object {
        const val VIEW_TYPE_DEFAULT = 0
        const val VIEW_TYPE_SPECIAL = 1
    }
}
