package cn.com.torrovo.data.discover

import androidx.annotation.Keep

/**
 * The news related to a product.
 */
@Keep
data class ProductItemObjData(
    var productNews: List<NewsLetterObjData>? = null,
)
