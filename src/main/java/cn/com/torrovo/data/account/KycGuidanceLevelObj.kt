/*
 * Immutable holder of one user's KYC guidance state for a config, with every field nullable and
 * defaulting to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class KycGuidanceLevelObj(
    val dependOnLevelList: List<GuidanceLevel>? = null,
    val guidanceLevelList: List<GuidanceLevel>? = null,
    val isGuidance: Boolean? = null,
    val kycConfigCode: String? = null,
    val kycConfigId: Int? = null,
    val nextLevel: Int? = null,
    val userId: Int? = null
)
