package unnamed

import cn.com.torrovo.data.init.ShareOrderData

/**
 * The choices of step one of the close configuration, shared with step two: the orders of the
 * symbols picked (section one), the direction filters (bits 1 and 2 of [directionMask], section two)
 * and the profit filters (bits 1 and 2 of [resultMask], section three).
 */
object CloseConfigState {
    private val orders = mutableListOf<ShareOrderData>()

    var directionMask = 0
    var resultMask = 0

    fun selectedOrders(): MutableList<ShareOrderData> = orders

    val isSectionOneOn: Boolean
        get() = orders.isNotEmpty()

    val isSectionTwoOn: Boolean
        get() = directionMask != 0

    val isSectionThreeOn: Boolean
        get() = resultMask != 0

    fun clear() {
        orders.clear()
        directionMask = 0
        resultMask = 0
    }
}

/** The orders picked in step two of the close configuration: the ones to close. */
object CloseSelection {
    private val orders = mutableListOf<ShareOrderData>()

    fun selectedOrders(): MutableList<ShareOrderData> = orders

    fun hasSelection(): Boolean = orders.isNotEmpty()

    fun clear() {
        orders.clear()
    }
}
