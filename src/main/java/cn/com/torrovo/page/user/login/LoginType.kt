/*
 * Wraps an integer login type; the companion constants define phone as 0 and email as 1.
 */
package cn.com.torrovo.page.user.login

import androidx.annotation.Keep

@Keep
data class LoginType(val type: Int) {
    companion object {
        const val TYPE_PHONE = 0 // 手机
        const val TYPE_EMAIL = 1 // 邮箱
    }
}
