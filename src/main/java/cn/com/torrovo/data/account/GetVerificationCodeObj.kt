/*
 * Mutable holder in which userType starts at 0 and the three string ids start at null until
 * assigned.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class GetVerificationCodeObj {
    var userType: Int = 0                           //用户类型
    var txId: String? = null                        //交易号
    var smsCodeId: String? = null                   //短信验证码信息标识（验证时使用）
    var userId: String? = null                      //用户ID
}
