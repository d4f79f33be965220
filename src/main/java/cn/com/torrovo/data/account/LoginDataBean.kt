/*
 * Middle layer of LoginBean's data, holding a nullable LoginObjBean under obj.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class LoginDataBean(
    var obj: LoginObjBean?
)
