package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * showMaintenance "1" means the service is down for maintenance, with maintenanceMessage to show.
 */
@Keep
data class MaintenanceObj(
    var showMaintenance: String? = null,
    var maintenanceMessage: String? = null,
)
