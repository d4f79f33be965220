/*
 * Describes one maintenance entry: its message, server id and name, and a comma-separated user
 * whitelist string.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class ServerMigrationObj(
    var maintainMsg: String? = null,
    var maintainServerId: String? = null,
    var maintainServerName: String? = null,
    // 指定用户维护期间可交易，可用逗号分隔
    var whiteUserList: String? = null
)
