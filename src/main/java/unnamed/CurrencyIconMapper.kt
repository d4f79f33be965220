/*
 * Picks an icon drawable from a currency code.
 */
package unnamed

import cn.com.torrovo.R

/**
 * 币种图标：按币种代码取图标，未知币种用通用图标
 */
object CurrencyIconMapper {

    /**
     * Compared in upper case, so "usdt" and "USDT" give the same icon.
     */
    @JvmStatic
    fun getCurrencyIcon(currency: String): Int = when (currency.uppercase()) {
        "USDT" -> R.drawable.img_currency_usdt
        "USDC" -> R.drawable.img_currency_usdc
        "BTC" -> R.drawable.img_currency_btc
        "ETH" -> R.drawable.img_currency_eth
        else -> R.drawable.img_currency_default
    }
}
