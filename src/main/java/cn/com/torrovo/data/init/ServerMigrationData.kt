/*
 * Holds a nullable list of ServerMigrationObj entries, so readers must handle both null and empty.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class ServerMigrationData(
    var obj: List<ServerMigrationObj>? = null
)
