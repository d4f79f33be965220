/*
 * Holds one past trade order as nullable strings, plus a digits count that defaults to 2, and is
 * Serializable so it can be passed whole. As a MultiItemEntity, it lets a multi-type list adapter
 * choose each row's layout from itemType, which depends only on the cmd field.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * Stops code shrinking from removing or renaming this class and its members.
 */
@Keep
data class OrderHistoryData(
    var closePrice: String? = null,
    var id: String? = null,
    var serverId: String? = null,
    var login: String? = null,
    var order: String? = null,
    var type: String? = null,
    var cmd: String? = null,
    var symbol: String? = null,
    var volume: String? = null,
    var totalVolume: String? = null,
    var openTime: String? = null,
    var openTimeStr: String? = null,
    var openPrice: String? = null,
    var takeProfit: String? = null,
    var stopLoss: String? = null,
    var offsetEnable: String? = null,
    var maxOffset: String? = null,
    var pips: String? = null,
    var leverage: String? = null,
    var expiration: String? = null,
    var closeTime: String? = null,
    var closeTimeStr: String? = null,
    var commission: String? = null,
    var taxes: String? = null,
    var swap: String? = null,
    var profit: String? = null,
    var comment: String? = null,
    var commentDetail: String? = null,
    var lang: String? = null,
    var status: String? = null,
    var totalProfit: String? = null,
    var createTime: String? = null,
    var updateTime: String? = null,
    var reason: String? = null,
    var digits: Int = 2,
) : MultiItemEntity, Serializable {

    /**
     * The two values differ so the adapter can map each to its own layout.
     */
    companion object {
        const val TYPE_FEE_ORDER_HISTORY = 1
        const val TYPE_ORDER_HISTORY = 2
    }

    /**
     * Literal-first comparison handles a null cmd without throwing. For example, cmd "7" gives 1,
     * and cmd "0" or null gives 2.
     */
    override val itemType: Int
        get() = if ("6" == cmd || "7" == cmd) TYPE_FEE_ORDER_HISTORY else TYPE_ORDER_HISTORY

}
