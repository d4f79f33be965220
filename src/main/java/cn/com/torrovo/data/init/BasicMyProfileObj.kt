/*
 * Holds a user's profile, including email and phone with their status codes and plain-text forms,
 * and the account type, with every field nullable and null by default.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class BasicMyProfileObj(
    val accountType: Int? = null,
    val country: String? = null,
    val countryCode: String? = null,
    val emailAddress: String? = null,
    val emailPlainText: String? = null,
    val emailStatus: Int? = null,
    val firstUse: Int? = null,
    val ipChangeWarn: Boolean? = null,
    val name: String? = null,
    val phone: String? = null,
    val phoneCode: String? = null,
    val phoneCountryCode: String? = null,
    val phonePlainText: String? = null,
    val phoneStatus: Int? = null,
    val verifyMsg: String? = null
)
