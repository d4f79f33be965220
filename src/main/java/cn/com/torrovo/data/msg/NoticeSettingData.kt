/*
 * Wraps a nullable list of NoticeSettingBean code/value pairs in obj.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
data class NoticeSettingData (val obj: List<NoticeSettingBean>?)
