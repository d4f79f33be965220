/*
 * Pairs a nullable product list with a nullable isPopular flag, both defaulting to null.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
data class OptionalProductsData(var products: List<OptionalProduct>? = null, var isPopular: Boolean? = null)
