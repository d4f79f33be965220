package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * The reply to sending an e-mail code; txId identifies the code to check.
 */
@Keep
data class ForgetPwdVerificationCodeBean(
    var data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        var obj: Obj? = null,
    )

    @Keep
    data class Obj(
        var txId: String? = null,
    )
}
