/*
 * Adds a nullable LoginDataBean under data to BaseBean, nesting LoginObjBean one level deeper.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class LoginBean(
    var data: LoginDataBean?
) : BaseBean()
