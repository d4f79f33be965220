/*
 * Extends BaseBean, adding a mutable nullable data field of type LoginObjBean.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ThirdPartyLoginBean(
    var data: LoginObjBean?
) : BaseBean()
