/*
 * Holds a nullable recommended-user flag, defaulting to false, and a nullable integer code-check
 * result.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class OpenCardVerifiedResultBean(
    var recommendedUser: Boolean? = false,
    // 邀请码检查结果
    var recCodeCheckResult: Int?
)
