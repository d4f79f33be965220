/*
 * Extends BaseBean with a nested data.obj.smsCodeId chain where every level is nullable, so reads
 * need safe calls.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class VerificationCodeData(
    var data: ObjBean?
) : BaseBean() {

    @Keep
    class ObjBean(
        val obj: SmsCodeBean?
    )

    @Keep
    class SmsCodeBean(
        val smsCodeId: String?
    )
}
