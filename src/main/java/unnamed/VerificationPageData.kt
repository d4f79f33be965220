package unnamed

import java.io.Serializable

/**
 * What the code verification page needs to know about the login that sent it there: whether it must
 * send the code itself, the login mode (1 is a code login) and account type (0 is a phone number,
 * otherwise an email), and the account's phone or email with its country and area codes and password.
 */
class VerificationPageData(
    private val needSendCode: Boolean = false,
    private val loginMode: Int? = null,
    private val accountType: Int? = null,
    private val countryCode: String? = null,
    private val areaCode: String? = null,
    private val mobile: String? = null,
    private val email: String? = null,
    private val accountPassword: String? = null
) : Serializable {
    fun needSendCode(): Boolean = needSendCode
    fun loginMode(): Int? = loginMode
    fun accountType(): Int? = accountType
    fun countryCode(): String? = countryCode
    fun areaCode(): String? = areaCode
    fun mobile(): String? = mobile
    fun email(): String? = email
    fun accountPassword(): String? = accountPassword
}
