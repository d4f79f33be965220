package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData

/**
 * Order types as the trade server numbers them ("0" buy, "1" sell, "2" buy limit, "3" sell
 * limit, "4" buy stop, "5" sell stop, "6" buy stop limit, "7" sell stop limit), their names, and
 * the conversion between an order's volume in lots and the amount it ties up.
 */
object OrderTypes {

    private val BUY_TYPES = setOf("0", "2", "4", "6")

    private val STOP_LIMIT_TYPES = setOf("6", "7")

    /** Whether [orderType] buys (market, limit, stop or stop-limit buy). */
    @JvmStatic
    fun isBuyOrder(orderType: String?): Boolean = orderType?.trim() in BUY_TYPES

    /** Whether [orderType] is a stop-limit order, which has a trigger price besides its price. */
    @JvmStatic
    fun isStopLimitOrder(orderType: String?): Boolean = orderType?.trim() in STOP_LIMIT_TYPES

    /** The name of [orderType] in the user's language ("Buy limit"). */
    @JvmStatic
    fun getOrderTypeName(orderType: String?): String {
        val resId = when (orderType?.trim()) {
            "0" -> R.string.buy
            "1" -> R.string.sell
            "2" -> R.string.buy_limit
            "3" -> R.string.sell_limit
            "4" -> R.string.buy_stop
            "5" -> R.string.sell_stop
            "6" -> R.string.buy_stop_limit
            "7" -> R.string.sell_stop_limit
            else -> return ""
        }
        return AppContextProvider.getContext().getString(resId)
    }

    /**
     * The margin one lot of [product] needs at [price]: contract size × price × the initial margin
     * rate of the side (the margin percentage when the product has no rate), divided by the
     * product's leverage.
     */
    private fun marginPerLot(product: ShareProductData?, tradeType: String?, price: String?): String {
        if (product == null) return "0"
        val rate = (if (isBuyOrder(tradeType)) product.initialMarginRateBuy else product.initialMarginRateSell)
            .takeIf { NumberFormatUtils.toDoubleOrDefault(it) > 0.0 }
            ?: product.marginPercent?.takeIf { NumberFormatUtils.toDoubleOrDefault(it) > 0.0 }
                ?.let { NumberFormatUtils.divide(it, "100") }
            ?: "1"
        val leverage = product.leverage?.takeIf { NumberFormatUtils.toDoubleOrDefault(it) > 0.0 } ?: "1"
        return NumberFormatUtils.divide(NumberFormatUtils.multiply(product.contractSize ?: "1", price, rate), leverage)
    }

    /** The amount (margin) that [volume] lots of [product] tie up at [price], with two decimals. */
    @JvmStatic
    fun volumeToAmount(product: ShareProductData?, volume: String?, tradeType: String?, price: String?): String =
        NumberFormatUtils.format(NumberFormatUtils.multiply(volume, marginPerLot(product, tradeType, price)), 2)

    /**
     * The lots of [product] that [amount] of margin buys at [price], cut to the product's volume
     * step (two decimals when it has none).
     */
    @JvmStatic
    fun amountToVolume(amount: String?, product: ShareProductData?, tradeType: String?, price: String?): String {
        val perLot = marginPerLot(product, tradeType, price)
        if (NumberFormatUtils.compare(perLot, "0") == 0) return "0"
        val lots = NumberFormatUtils.divide(amount, perLot, 8)
        val step = product?.stepVolume
        if (step.isNullOrEmpty() || NumberFormatUtils.compare(step, "0") == 0) {
            return NumberFormatUtils.format(lots, 2, false)
        }
        val steps = NumberFormatUtils.divide(lots, step, 0, java.math.BigDecimal.ROUND_DOWN)
        return NumberFormatUtils.formatPlain(NumberFormatUtils.multiply(steps, step))
    }

    /** The amount (margin) of an order of [volume] lots and [orderType] at [price]. */
    @JvmStatic
    fun calcVolumeAmount(product: ShareProductData?, volume: String?, orderType: String?, price: String?): String =
        volumeToAmount(product, volume, orderType, price)
}
