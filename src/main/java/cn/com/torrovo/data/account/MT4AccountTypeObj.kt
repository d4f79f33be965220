package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * stepStr: zh_codeVerify
 * userType: REAL
 * status:0 未开通 1 已开通
 * accountOpenType:1 无MT4账户 2有MT4账户
 * regulator: VG FCA FSR
 */
@Keep
class MT4AccountTypeObj {
    var stepStr: String? = null
    var userType: String? = null
    /**
     * An unset status stays 0, which means not opened. An unset accountOpenType stays 0, which
     * matches neither listed value.
     */
    var status: Int = 0
    var accountOpenType: Int = 0
    var listMt4AccountApplyType: ArrayList<Mt4AccountApplyType>? = null
    var regulator: String? = null
    var applyTpe: Int = 0
    var canRedirectOnboarding: Boolean = false
}
