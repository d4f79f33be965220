/*
 * A response extending BaseBean whose data.obj carries the maintenance flag and its message.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class MaintenanceBean(
    var data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        var obj: MaintenanceObj? = null,
    )
}
