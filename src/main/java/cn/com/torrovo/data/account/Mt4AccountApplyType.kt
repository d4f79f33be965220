/*
 * Serializable holder of an integer type code and a nullable id.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class Mt4AccountApplyType : Serializable {
    var mt4AccountType: Int = 0//StandardMT5
    var mt4AccountId: String? = null
}
