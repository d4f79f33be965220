/*
 * Wraps a nullable SelectCountryCodeBean under the obj key.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class SelectCountryCodeObjBean(
    val obj: SelectCountryCodeBean?
)
