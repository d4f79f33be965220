package unnamed

import cn.com.torrovo.data.init.ShareProductData

/**
 * 产品涨跌幅文字，如 "+1.25%"
 */
object RateCalculator {

    /** The quote's shown change when it has one, else its change rate with sign and two decimals. */
    @JvmStatic
    fun calculateRate(product: ShareProductData): String {
        if (product.roseUI.isNotEmpty()) return product.roseUI
        val rate = NumberFormatUtils.format(product.rose, 2)
        return (if (product.rose > 0f) "+" else "") + rate + "%"
    }
}
