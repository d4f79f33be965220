/*
 * Holds one KYC level's settings for a user: its level number, description and guide text (plain
 * and i18n), the functions it allows, flags for disabled and max primary level, and nested
 * guidance.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * Every property is a nullable var defaulting to null, so a field missing from input stays null
 * and a no-argument constructor exists.
 */
@Keep
data class KycVerifyLevelObj(
    //用户id
    var userId: String? = null,
    // 配置code id
    var kycConfigId: String? = null,
    //配置code
    var kycConfigCode: String? = null,
    // 等级
    var level: Int? = null,
    // 等级说明
    var levelDesc: String? = null,
    // 等级指导文档
    var levelGuidedDocument: String? = null,
    // 等级可用功能
    var availableFunctions: List<String>? = null,
    // 是否禁用
    var disable: Boolean? = null,
    var isMaxPrimaryLevel : Boolean? = null,
    // 等级说明
    var i18nLevelDesc: String? = null,
    // 等级指导文档
    var i18nLevelGuidedDocument: String? = null,
    // 当前level的填写指导
    var guidance: KycVerifyLevelGuidance? = null,
)
