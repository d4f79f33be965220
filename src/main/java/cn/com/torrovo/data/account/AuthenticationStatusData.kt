/*
 * Holds an optional Obj with one nullable integer status, and, unlike its neighbours, does not
 * extend BaseBean.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class AuthenticationStatusData(
    val obj: Obj? = null
) {
    @Keep
    data class Obj(
        val authenticationstatus: Int? = null
    )
}
