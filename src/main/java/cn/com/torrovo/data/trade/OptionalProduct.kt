/*
 * A product entry of OptionalProductsData: symbol and baseSymbol, both nullable.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class OptionalProduct(
    var symbol: String? = null,
    var baseSymbol: String? = null,
)
