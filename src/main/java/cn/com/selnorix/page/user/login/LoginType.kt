/*
 * Holds the tab positions for phone (0) and email (1) login.
 */
package cn.com.selnorix.page.user.login

import androidx.annotation.Keep

@Keep
data class LoginType(val type: Int) {
    companion object {
        const val TYPE_PHONE = 0
        const val TYPE_EMAIL = 1
    }
}
