/*
 * Holds a code and a phone number split into country code and number.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class GetMobileObj(
                         val code: String?,
                         val phoneCountryCode: String?,
                         val phoneNum: String?)
