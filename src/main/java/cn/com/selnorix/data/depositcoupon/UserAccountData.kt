/*
 * Wraps a response listing the customer's product accounts: data holds obj, which holds
 * listAccount and a type, and every wrapper level may be null.
 */
package cn.com.selnorix.data.depositcoupon

import android.text.TextUtils

import androidx.annotation.Keep

import cn.com.selnorix.R
import cn.com.selnorix.common.application.VauApplication
import cn.com.selnorix.data.BaseBean

import java.io.Serializable

import unnamed.oc0

/**
 * 获取客户开立的产品账户数据对象
 */
@Keep
data class UserAccountData(val data: Data?) : BaseBean() {

    @Keep
    data class Obj(
            val listAccount: List<Account>?,
            val type: Int?
    )

    @Keep
    data class Data(val obj: Obj?)

    /**
     * Implements oc0's getShowItemValue below and is also Serializable.
     */
    @Keep
    class Account : oc0, Serializable {
        var accountId: String? = null
        var accountType: String? = null
        var accountTypeName: String? = null
        var balance: String? = null
        var currencyType: String? = null
        var name: String? = null
        var updateTime: String? = null
        var serverId: String? = null
        var mtsAccount: String? = null

        /**
         * An empty or null mtsAccount yields accountId, or an empty string when that is null;
         * otherwise the localized copy_trading_account string is shown instead.
         */
        override fun getShowItemValue(): String {
            return if (TextUtils.isEmpty(mtsAccount)) accountId ?: "" else VauApplication.get().getString(R.string.copy_trading_account)
        }
    }

}
