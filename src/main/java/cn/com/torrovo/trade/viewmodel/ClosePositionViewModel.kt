/*
 * Holds the state of the close-position screen: the position, the volume limits and the step. It
 * turns the volumes the user types or steps into valid close volumes and sends the close request.
 * minVolume, maxVolume and stepVolume should be set before the volume methods run, because all of
 * them compare against these strings.
 */
package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import unnamed.DoubleCompareHelper
import unnamed.NumberFormatUtils
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import unnamed.ApiClient
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class ClosePositionViewModel : BaseViewModel() {

    var data: ShareOrderData? = null

    // 是否是手动输入的
    var isInputVolumeFromKeyBoard = false

    //        # 最小交易量
    var minVolume : String = "0.01"

    //        # 最大交易量
    var maxVolume: String = "0.0"

    //  步长
    var stepVolume: String = "0.0"

    val currentPrice: String
        get() = NumberFormatUtils.format(
            data?.closePrice, data?.digits?:2
        )

    /**
     * Proportional profit for a partial close: profit × volume ÷ held volume, at 8 decimals, with
     * "+" only when the result is above zero.
     */
    fun getProfit(orderData: ShareOrderData, volume: String): String {
        val multiply =
            NumberFormatUtils.multiply(orderData.profit.toString(), volume)

        val divide = NumberFormatUtils.divide(multiply, orderData.volume, 8)

        val formatNumber = NumberFormatUtils.formatAmount(divide)

        return if (NumberFormatUtils.compare(formatNumber, "0") == 1) {
            "+$formatNumber"
        } else {
            formatNumber
        }
    }

    /**
     * 按最小交易量和步长校正输入的volume
     */
    fun calculateVolume(value: String): String {
        val holdVolume = data?.volume
        // When the whole position is smaller than the minimum, the held volume is returned
        // whatever was typed, so the entire position is closed.
        if (holdVolume != null && NumberFormatUtils.compare(
                holdVolume,
                minVolume
            ) == -1
        ) {
            return data?.volume ?: "0"
        }

        // Only lower bounds are applied here. A value above maxVolume passes through.
        if (NumberFormatUtils.compare(value, minVolume) == -1) {
            return minVolume
        }

        if (DoubleCompareHelper.isMultipleOf(NumberFormatUtils.toDoubleOrDefault(value),NumberFormatUtils.toDoubleOrDefault(stepVolume))) {
            return NumberFormatUtils.format(value, 2)
        }

        // Rounds up to the next whole step. For value 0.57 and step 0.1 the quotient is 5.70, its
        // whole part is 5, 5 × 0.1 = 0.5, and adding one step gives 0.6.
        val divide =
            NumberFormatUtils.divide(value, stepVolume, 2)

        // The quotient is cut at the decimal point to keep only the whole number of steps.
        val split = divide.indexOf(".")
        val cutBeforeValue =
            NumberFormatUtils.substringSafe(divide, 0, split, divide)
        val multiply =
            NumberFormatUtils.multiply(cutBeforeValue, stepVolume)
        val add = NumberFormatUtils.add(
            multiply, stepVolume
        )

        return NumberFormatUtils.format(add, 2)
    }

    /**
     * 步长加
     */
    fun volumeAdd(currentCount: String): String {
        // Returns currentCount unchanged when one more step would go above maxVolume or reach
        // 1000. For example, 0.99 with step 0.01 and maximum 1.00 becomes 1.00, and a further
        // press leaves it at 1.00.
        val value =
            NumberFormatUtils.add(currentCount, stepVolume)

        // The stepped value must not exceed maxVolume.
        val aboveMax = NumberFormatUtils.compare(value, maxVolume) == 1
        if (aboveMax) {
            return currentCount
        }

        val atLeast1000 = NumberFormatUtils.compare(value, "1000") != -1
        if (atLeast1000) {
            return currentCount
        }

        return NumberFormatUtils.format(
            value, 2, false
        )
    }

    /**
     * 步长减
     */
    fun volumeSub(currentCount: String): String {
        // Returns currentCount unchanged when one step less would fall below minVolume, or when
        // the result is still 1000 or more.
        val value =
            NumberFormatUtils.subtract(currentCount, stepVolume)

        // The stepped value must not go below minVolume.
        val belowMin = NumberFormatUtils.compare(value, minVolume) == -1
        if (belowMin) {
            return currentCount
        }

        val atLeast1000 = NumberFormatUtils.compare(value, "1000") != -1
        if (atLeast1000) {
            return currentCount
        }
        return NumberFormatUtils.format(
            value, 2, false
        )
    }

    /**
     * 平仓：把 [volume] 手的 [order] 发给服务器，成功后重新加载持仓
     */
    fun closePosition(order: ShareOrderData?, volume: String?) {
        // A null order sends null positionId and symbol.
        val body = JsonObject().apply {
            addProperty("account", UserSession.getAccountNo())
            addProperty("positionId", order?.orderId)
            addProperty("volume", volume)
            addProperty("symbol", order?.symbol)
        }.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // The request carries the session's server id and the theme helper's event id. On success
        // the string event "change_of_open_order" is posted on the default EventBus for
        // subscribers to react to; otherwise the server's message is shown as a toast.
        requestNetWithLoadingDefaults(request = {
            ApiClient.tradeApi().closePosition(UserSession.getServerId(), ThemeHelper.getEventId(), body)
        }, onSuccess = {
            if (it.isSuccess()) EventBus.getDefault().post("change_of_open_order") else ToastUtils.showToast(it.message())
        })
    }
}
