/*
 * Carries a phone number with its country code and name.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class SelectCountryCodeBean(
    val phoneNum: String?,
    val countryCode: String?,
    val countryName: String?
)
