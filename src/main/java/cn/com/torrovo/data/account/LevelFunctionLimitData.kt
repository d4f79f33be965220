/*
 * Describes a limit amount, its type and period, for a configuration code and level.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * kycConfigCode and level are typed Any?, so callers must check their runtime type before use.
 */
@Keep
data class LevelFunctionLimitData(
    val cryptoAmount: String? = null,
    val fiatAmount: String? = null,
    val kycConfigCode: Any? = null,
    val level: Any? = null,
    val limitAmount: String? = null,
    val limitType: Int? = null,
    val period: String? = null
)
