package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The live account application saved so far. supervisionType "1" means a copy-trading account.
 */
@Keep
data class RealAccountCacheObj(
    var title: String? = null,
    var idType: Int? = null,
    var address: String? = null,
    var unitApt: String? = null,
    var verifyMethod: String? = null,
    var supervisionType: String? = null,
) {
    fun isStAccountType(): Boolean = "1" == supervisionType
}
