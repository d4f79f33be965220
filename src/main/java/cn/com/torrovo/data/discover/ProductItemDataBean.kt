/*
 * Wraps a single non-null ProductItemObjData in the property obj.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class ProductItemDataBean(
    val obj: ProductItemObjData
)
