/*
 * Holds a possibly null list of account margin snapshots on top of whatever BaseBean adds. Each
 * Data entry carries the account's own balance, equity and margin figures next to the matching
 * follow-prefixed figures. Most of these figures are nullable strings.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean
import java.io.Serializable

@Keep
data class StAccMarginBean(
    val data: List<Data>?,
) : BaseBean(), Serializable {

    /**
     * Mutable entry built with no arguments; amounts are strings, so callers must parse them
     * before doing arithmetic.
     */
    @Keep
    class Data : Serializable {
        // 账户id
        var accountId: String? = null

        // 账户类型名称
        var accountTypeName: String? = null

        // 结余
        var balance: String? = null
        /**
         * Initialized to 0L, so an unset value reads as 0 rather than null.
         */
        var createTime: Long = 0L

        // 信用额度
        var credit: String? = null

        // 币种
        var currencyType: String? = null

        // 净值
        var equity: String? = null

        // 浮动盈亏
        var floatingPl: String? = null

        // 追随的经纪商账户结余
        var followBalance: String? = null

        // 追随的经纪商账户净值
        var followEquity: String? = null

        // 追随的经纪商账户浮动盈亏
        var followFloatingPl: String? = null

        // 追随的经纪商账户可用保证金
        var followFreeMargin: String? = null

        // 追随的经纪商账户已用保证金
        var followMarginUsed: String? = null

        // 追随的经纪商账户历史盈亏
        var followProfit: String? = null

        // 可用保证金
        var freeMargin: String? = null

        // 订阅的是否为交易账号
        var isSignal: Boolean = false
        /**
         * Kept as a number initialized to 0L, next to the string lastLoginDate.
         */
        var lastLogin: Long = 0L

        // 上次登录时间
        var lastLoginDate: String? = null

        // 杠杆倍数
        var leverage: String? = null

        // 追保的比例
        val marginCall: String? = null

        // 保证金比例
        var marginLevel: String? = null

        // 强平比例
        val marginStopOut: String? = null

        // 保证金资金(已用保证金)
        var marginUsed: String? = null

        var masterPortfolioId: String? = null

        // 账户名称
        var nickName: String? = null

        // 总的历史盈亏
        var profit: String? = null

        // 是否公开交易
        var publicTrade: Boolean? = null

        // 盈亏比
        var returnRate: String? = null

        // 跟单订阅物id
        var serverAccountId: String? = null
        var serverId: String? = null

        // 全部的历史盈亏
        var totalHistoryProfit: String? = null

        /**
         * Non-null Double initialized to 0.0, unlike the string profit fields above.
         */
        var wholeHistoryProfit: Double = 0.0

        // 是否为只读账号
        var readOnly : Boolean ?= false
    }
}
