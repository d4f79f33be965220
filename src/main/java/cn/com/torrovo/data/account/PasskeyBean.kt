/*
 * Describes one passkey: displayName is non-null, the other strings are nullable, and every field
 * starts as an empty string.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
class PasskeyBean : BaseBean() {
    var displayName: String = ""
    var userId: String? = ""
    var passKeyId: String? = ""
    var challenge: String? = ""
    var model: String? = ""
    var createDateTime: String? = ""
}
