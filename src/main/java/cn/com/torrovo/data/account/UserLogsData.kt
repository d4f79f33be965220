/*
 * Holds an optional nested record that pairs a log URL with its upload time string.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class UserLogsData(
    val obj: Obj?
) {
    @Keep
    data class Obj(
        val logUrl: String?,
        val uploadTime: String?
    )
}
