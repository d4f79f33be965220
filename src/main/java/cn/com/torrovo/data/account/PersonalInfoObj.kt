/*
 * Holds a user's profile and two-step verification state as nullable properties, all defaulting to
 * null except facebookStatus (0) and telegramStatus (1). Profile fields are mutable vars;
 * verification fields are vals fixed at construction.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * Stops shrinking from renaming or removing members, so property names survive reflection-based
 * filling.
 */
@Keep
data class PersonalInfoObj(
    var signcontent: String? = null,
    var country: String? = null,
    var pic: String? = null,
    var userNick: String? = null,
    var userAddr2: String? = null,
    var userAddr3: String? = null,
    var userAddr1: String? = null,
    var birthday: String? = null,
    var username: String? = null,
    var email: String? = null,
    var facebook: String? = null,
    var facebookStatus: Int? = 0,
    var phoneNum: String? = null,
    var phoneNumDesensitization: String? = null,
    var regulator: String? = null,
    var crmUserId: String? = null,
    var telegramStatus: Int?=1,
    //两步验证绑定状态 code
    // 0-未绑定 1-已绑定未验证 2-已经验证
    val emailStatus : Int? = null,
    val phoneStatus : Int? = null,
    //两步验证绑定状态 str
    val emailStr : String? = null,
    val phoneStr : String? = null,
    // 电话拨打时，拨号电话手机号前的区号
    val phoneCode : String? = null,
    val phoneCountryCode : String? = null,
    val verifyMsg : String? = null
) {
    /**
     * Compare emailStatus or phoneStatus with these; a null status matches none.
     */
    companion object {
        const val UNBOUND = 0
        const val BOUND_NOT_VERIFIED = 1
        const val BOUND_VERIFIED = 2
    }
}
