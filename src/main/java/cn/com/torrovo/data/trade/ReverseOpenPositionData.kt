/*
 * Carries the paired results of closing a position and opening a new order.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills closePositionId from key closePositionId or closeOrderId.
 */
@Keep
data class ReverseOpenPositionData(
    val referenceId: String?, // 唯一标识
    @SerializedName(alternate = ["closeOrderId"], value = "closePositionId")
    val closePositionId: String?, // 平仓，平仓单号
    val closeOrderStatus: Boolean?, // 平仓，操作结果
    val openOrderId: String?, // 开仓，新订单号
    val openOrderStatus: Boolean? // 开仓，操作结果
)
