/*
 * Bundles one level's data: its number, descriptions, status values, trading, wallet and
 * verify-module code lists, function limits, guide document and verify relations. Every field is a
 * nullable val that defaults to null, so readers must handle each missing value.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class PrimaryDependOnLevel(
    val functionTradingCodeList: List<Int>? = null,
    val functionWalletCodeList: List<Int>? = null,
    val isVerify: Boolean? = null,
    val level: Int? = null,
    val levelDesc: String? = null,
    val i18nLevelDesc: String? = null,
    val levelFunctionLimit: List<LevelFunctionLimitData>? = null,
    val levelGuidedDocument: String? = null,
    val levelStatus: Int? = null,
    val showLevelStatus: Int? = null,
    val verifyModuleCodeList: List<Int>? = null,
    val verifyModuleNameList: List<String>? = null,
    val verifyRelationList: List<VerifyRelation>? = null
)
