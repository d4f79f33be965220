/*
 * Wraps a non-null list of NoticeBean entries in its obj field.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
data class NewNoticeData(val obj: List<NoticeBean>)
