/*
 * Holds user, token and account fields as a data class, nesting a LoginUserInfoBean under
 * accountMN, with generated equals, hashCode and copy.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * Only xtoken is non-null and only countryId defaults to null, so callers must pass every other
 * argument.
 */
@Keep
data class LoginObjBean(
    var userId: String?,
    var token: String?,
    var xtoken: String,
    var countryCode: String?,
    var code: String?,
    var userTel: String?,
    var email: String?,
    var userNick: String?,
    var pic: String?,
    var fastCloseState: String?,
    var status: String?,
    var accountMN: LoginUserInfoBean?,
    var regulator: String?,
    var twoFactorUser: Boolean?,
    val emailEventID: String?,
    val crmUserId: String?,
    var fastCloseCopyOrder:String?,
    var orderConfirmation: String?,
    var needAuthOptList: MutableList<String>?,
    var validateType: Int?,
    var screenShare: String?,
    val userRegion: String?, //用户所在的工商注册实体
    val accountRegion: String?, //用户当前选择的实体
    val countryId: String?=null
)
