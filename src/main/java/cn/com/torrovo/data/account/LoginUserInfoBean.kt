/*
 * Mutable account record with a no-argument constructor; most properties start null, and @Keep
 * shields the class from shrinking and renaming.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class LoginUserInfoBean {
    var accountServer: String? = null
    var virtualId: String? = null
    var lastLoginDate: String? = null
    var id: String? = null
    var accountType: String? = null
    /**
     * The only non-nullable property, so it starts at 0.0.
     */
    var restCnt: Double = 0.0
    var state: String? = null
    var userId: String? = null
    var userNick: String? = null
    var currencyType: String? = null
    var acountCd: String? = null
    var reqDate: String? = null
    var mt4Password: String? = null
    var accountDealType: String? = null
    var platform: String? = null
}
