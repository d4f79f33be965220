/*
 * Wraps the sent-code reply as the data of a BaseBean reply.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ForgetPwdVerificationBean(
    var data: ForgetPwdVerificationCodeObj? = null
) : BaseBean()
