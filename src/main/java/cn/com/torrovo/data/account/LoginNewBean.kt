/*
 * Like LoginBean, but data holds LoginObjBean directly, without the LoginDataBean layer.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class LoginNewBean(
    var data: LoginObjBean?
) : BaseBean()
