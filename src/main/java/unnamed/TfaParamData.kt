/*
 * Holds the two-factor page's input in private fields that are read through getter methods; only
 * authTypes is a public property. TFAVerifyParams.toTfaParamData() builds it.
 */
package unnamed

import java.io.Serializable

/**
 * 两步验证页的入参：登录方式（0 手机，1 邮箱）与账号、密码，以及可用的验证方式（"phone"、"email"）
 */
class TfaParamData(
    private val type: Int? = null,
    private val countryCode: String? = null,
    private val phoneCode: String? = null,
    private val phoneNumber: String? = null,
    private val email: String? = null,
    private val password: String? = null,
    val authTypes: List<String>? = null,
) : Serializable {

    fun type(): Int? = type

    fun countryCode(): String? = countryCode

    fun phoneCode(): String? = phoneCode

    fun phoneNumber(): String? = phoneNumber

    fun email(): String? = email

    fun password(): String? = password
}
