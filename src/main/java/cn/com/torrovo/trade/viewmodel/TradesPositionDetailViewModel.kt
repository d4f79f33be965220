package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareOrderData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import unnamed.ShareMarketManager

class TradesPositionDetailViewModel : BaseViewModel() {

    /**
     * The position number the screen was opened with.
     */
    var orderId: String? = null

    /**
     * The position shown, as last found in the market's order list.
     */
    var orderBean: ShareOrderData? = null

    private val _removeCallbackFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Emits once the shown position has left the order list (it was closed), so the screen stops
     * taking account updates.
     */
    val removeCallbackFlow: SharedFlow<Unit> = _removeCallbackFlow.asSharedFlow()

    /**
     * 从持仓列表里按订单号找订单，找不到（或订单号为空）时为 null
     */
    fun findOrder(orderId: String?): ShareOrderData? {
        if (orderId.isNullOrEmpty()) return null
        val order = ShareMarketManager.getOrderList().firstOrNull { it.orderId == orderId }
        if (order == null && orderBean != null) {
            _removeCallbackFlow.tryEmit(Unit)
        }
        return order
    }
}
