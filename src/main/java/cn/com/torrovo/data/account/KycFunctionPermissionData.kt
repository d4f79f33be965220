package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * 功能权限相关参数
 */
@Keep
data class KycFunctionPermissionData(
    val obj: KycFunctionPermissionObj? = null,
)
