package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * 功能权限相关参数
 */
@Keep
data class KycFunctionPermissionObj(
    var userId: String? = null,
    var kycConfigId: String? = null,
    var kycConfigCode: String? = null,
    var hasPermission: Boolean? = null,
    var hasPermissionLevels: List<String>? = null,
    var guidance: Boolean? = null,
)
