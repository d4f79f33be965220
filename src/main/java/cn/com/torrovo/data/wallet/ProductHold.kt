/*
 * Models a wallet product together with one holding in it, with the product terms first and the
 * holding figures after. Every field is nullable and defaults to null, so any value absent from
 * the source stays null. Several figures come in pairs of a numeric Double and a String
 * counterpart, such as holdOriginAmount with holdAmount.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

/**
 * Data class equality, hashCode and copy cover every constructor field. No field is checked here,
 * so each reader must handle null itself.
 */
@Keep
data class ProductHold(
    val productNo: String? = null,                // 产品编号
    val type: String? = null,                     // 产品类型；GOODS_REGULAR; MARKET_NEUTRAL; MARKET_SPOT
    val currency: String? = null,                 // 币种

    val baseAnnualRate: Double? = null,          // 固定年利率
    val baseAnnualRateStr: String? = null,

    val purchaseMinAmount: Double? = null,        // 起投金额，如果为0 表示不限制统一看minPrecision
    val purchaseMaxAmount: Double? = null,        // 交易限额，如果是0，表示没有剩余的可申购额度了。触发条件：申购期间此限额值降低，低于之前挂单中的
    val minPrecision: Int? = null,                // 最小精度

    val hasPlatformBonus: Int? = null,              // 是否拥有交易跟单奖励 0没有；1有
    val platformBonusCap: Double? = null,           // 申购拥有的收益封顶线
    val bonusAnnualRate: Double? = null,          // 交易跟单奖励年利率
    val bonusAnnualRateStr: String? = null,

    val purchaseStatus: Int? = null,                // 申购状态（未满额，预留字段）0：不可申购；1：可申购
    val poolSize: Double? = null,                // 上限

    // hold实体
    val holdingNo: String? = null,               // 持仓编号
    val holdOriginAmount: Double? = null,        // 持仓金额(data precision)
    val holdAmount: String? = null,
    val holdOriginAmountFiat: Double? = null,    // 持仓金额折合美金
    val holdAmountFiat: String? = null,
    val originAvailableBalance: Double? = null,     // 可用金额(data precision)
    val availableBalance: String? = null,           // 可用金额

    val totalYield: String? = null,                // 累计收益，包括基础收益+跟单交易奖励
    val totalYieldFiat: String? = null,            // 累计收益折合美金，包括基础收益+跟单交易奖励

)
