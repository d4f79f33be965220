/*
 * Pairs BaseBean's fields with a nullable GetVerificationCodeObj, left null until set.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
class GetVerificationCodeBean : BaseBean() {
    var data: GetVerificationCodeObj? = null
}
