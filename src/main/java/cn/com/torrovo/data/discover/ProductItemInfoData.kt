/*
 * Response wrapper that adds a non-null ProductItemDataBean payload to BaseBean.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ProductItemInfoData(
    val data: ProductItemDataBean
): BaseBean()
