package cn.com.torrovo.data.trade

import androidx.annotation.Keep

/**
 * Both default to null; a nullable isPopular keeps unset distinct from false.
 */
@Keep
data class OptionalData2(var products: List<OptionalObj2>? = null, var isPopular: Boolean? = null)
