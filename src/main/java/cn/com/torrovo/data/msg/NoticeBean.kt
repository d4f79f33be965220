/*
 * Notice record whose fields are all nullable and default to null; only read is var, so it alone
 * can change after construction.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
data class NoticeBean(
    val content: String? = null,
    val firstTitle: String? = null,
    val secondTitle: List<String>? = null,
    val id: String? = null,
    val publishTime: String? = null,
    var read: Boolean? = null,
    val redirectInfo: PushBean? = null
)
