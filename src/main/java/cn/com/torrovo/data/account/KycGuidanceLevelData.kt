package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * 当前业务认证等级
 */
@Keep
data class KycGuidanceLevelData(
    val obj: KycGuidanceLevelObj? = null,
)
