/*
 * Wraps one nullable channel string, which has no default and must be passed.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class SmsChannelsBean(
    val channel: String?
)
