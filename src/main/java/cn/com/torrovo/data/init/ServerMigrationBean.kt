/*
 * Wraps optional ServerMigrationData in a BaseBean response, with data defaulting to null.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ServerMigrationBean(
    var data: ServerMigrationData? = null,
) : BaseBean()
