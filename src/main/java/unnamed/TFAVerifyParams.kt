package unnamed

import java.io.Serializable

/**
 * The login that waits for a two-factor check: the third-party account's phone and token when it
 * came from one, the account's phone, country and two-factor dialling code, how it logged in
 * ([handleType], 0 for a password login) and where to go next ([nextType], 0 for a phone login), and
 * the checks that the server asks for ([userValue]).
 */
data class TFAVerifyParams(
    val thirdUserTel: String? = null,
    val thirdToken: String? = null,
    val userTel: String? = null,
    val countryCode: String? = null,
    val twoFactorCode: String? = null,
    val handleType: Int = 0,
    val nextType: Int = 0,
    val userValue: List<String>? = null
) : Serializable {

    /**
     * The two-factor page's input for this login: the login kind (0 phone for [nextType] 0, else
     * 1 email), the account with its country and dialling code, the password and the checks to offer.
     */
    fun toTfaParamData(): TfaParamData = TfaParamData(
        type = if (nextType == 0) 0 else 1,
        countryCode = countryCode,
        phoneCode = twoFactorCode,
        phoneNumber = if (nextType == 0) userTel else null,
        email = if (nextType == 0) null else userTel,
        password = thirdToken,
        authTypes = userValue,
    )
}
