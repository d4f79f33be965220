/*
 * Models an account-list response in which UserAccounts holds a nullable list of Account entries
 * and a type code. Each Account supplies its display label through LabelProvider, reading a string
 * resource from the application context.
 */
package cn.com.torrovo.data.depositcoupon

import android.content.Context
import android.text.TextUtils

import androidx.annotation.Keep

import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.data.BaseBean

import java.io.Serializable

import unnamed.LabelProvider

@Keep
data class UserAccountData(val data: UserAccounts?) : BaseBean() {
    @Keep
    data class UserAccounts(
        val listAccount: List<Account>?,
        val type: Int?
    )

    @Keep
    class Account : LabelProvider, Serializable {
        var accountId: String? = null//交易账号
        var serverId: String? = null    //服务器id
        /**
         * A non-empty mtsAccount switches getShowItemValue to the prefixed form: with accountId
         * "123" it gives the copy-trading label, a space, then "123". Otherwise a null accountId
         * falls back to an empty string.
         */
        var mtsAccount: String? = null
        var currencyType: String? = null //交易币种
        var balance: String? = null     //交易账号余额
        var accountType: String? = null
        var accountTypeName: String? = null //@描述：账户类型名称
        var updateTime: String? = null
        var name: String? = null
        // copy trading accounts (mtsAccount set) get a label prefix
        override fun getShowItemValue()=if (!TextUtils.isEmpty(mtsAccount)) VauApplication.context.
            getString(R.string.copy_trading_account)+" "+accountId else accountId ?: ""
    }
}
