/*
 * Carries the order and the volume to close into the close-confirmation step, along with the
 * source of the request.
 */
package cn.com.torrovo.trade.viewmodel

import androidx.annotation.Keep
import cn.com.torrovo.data.init.ShareOrderData

@Keep
data class ClosePositionConfirmData(
    var orderData: ShareOrderData?,
    var closeVolume: String?,
    //下单的来源
    var from : String = "Close"
)
