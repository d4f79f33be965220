/*
 * Supports the close-position confirmation step. It shows the current price and the profit for
 * part of a position, records the confirm click for analytics, and saves the user's "don't show
 * again" choice to the server.
 */
package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.NumberFormatUtils
import unnamed.SensorsTracker
import unnamed.UserSession
import unnamed.requestNetWithLoading

class ClosePositionConfirmViewModel : BaseViewModel() {

    //订单信息
    var orderData: ShareOrderData? = null
    var closePositionConfirmData: ClosePositionConfirmData? = null

    //true 已点击not show again  false 未点击not show again
    var isShowNotAgain = false

    /**
     * Formats the close price to the order's digits, using 2 when the order or its digits are
     * null.
     */
    val currentPrice: String
        get() = NumberFormatUtils.format(
            orderData?.closePrice,
            orderData?.digits?:2
        )

    /**
     * Scales the order's total profit to the closing volume: profit × volume ÷ order volume, at 8
     * decimals. For example, profit 50 with 0.5 lots closed out of 2 gives 12.5 before formatting.
     * Only results above zero get a "+"; zero and losses are returned as they are.
     */
    fun getProfit(orderData: ShareOrderData, volume: String): String {
        val multiply =
            NumberFormatUtils.multiply(orderData.profit.toString(), volume)
        val divide = NumberFormatUtils.divide(multiply, orderData.volume, 8)
        val profitValue = NumberFormatUtils.formatAmount(divide)
        return if (NumberFormatUtils.compare(profitValue, "0") == 1) {
            "+$profitValue"
        } else {
            profitValue
        }
    }

    fun tradeCloseConfirmSensorsTrack(buttonName: String, isShowNotAgain: Boolean) {
        val properties = JSONObject()
        // 按钮名字
        properties.put("button_name", buttonName)
        // 是否已经确认 固定为1
        properties.put("is_confirmed", 1)
        // 勾选框
        properties.put("switch_status", if (isShowNotAgain) "Open" else "Close")
        SensorsTracker.track("TradeClose_Confirm", properties)
    }

    /**
     * Saves user setting us0003 with the given value. On success the local session setting is set
     * to "1"; on failure nothing local changes.
     */
    fun usersetItemset(value: Int) {
        val params = HashMap<String, Any>()
        params["code"] = "us0003"
        params["value"] = value
        requestNetWithLoading({
            ApiClient.hgwApi().saveUserSetItem(params)
        }, {
            if (it.isSuccess) {
                UserSession.updateUsersetValue("1")
            }
        })
    }

}
