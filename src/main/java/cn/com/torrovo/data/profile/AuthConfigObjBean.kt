/*
 * Holds authentication settings: required options, TOTP binding and validation codes, and phone
 * and email details, all of them nullable.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep

@Keep
data class AuthConfigObjBean(
    val needAuthOptList: List<String>?,
    val totpBindStatus: Int?,
    val validateType: Int?,
    val phoneCountryCode: String?,
    val phoneCode: String?,
    val phone: String?,
    val email: String?
)
