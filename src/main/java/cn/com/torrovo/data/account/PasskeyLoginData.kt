/*
 * Response bean whose data field carries a CheckPassKeyAnd2fa result, which stays null until set.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
class PasskeyLoginData: BaseBean() {
    var data: CheckPassKeyAnd2fa? = null
}
