/*
 * Pairs a code and a value string; code is fixed after construction while value stays mutable.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
data class NoticeSettingBean (
        val code: String? = null,
        var value: String? = null
)
