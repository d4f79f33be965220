package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * Lists default to emptyList(), ids to 0 and the code to an empty string, yet all still
 * accept an explicit null.
 */
@Keep
data class KycAuditStatusObj(
    val independenceDependOnLevels: List<PrimaryDependOnLevel>? = emptyList(),
    val kycConfigCode: String? = "",
    val kycConfigId: Int? = 0,
    val primaryDependOnLevels: List<PrimaryDependOnLevel>? = emptyList(),        //级别升级材料
    val userId: Int? = 0
)
