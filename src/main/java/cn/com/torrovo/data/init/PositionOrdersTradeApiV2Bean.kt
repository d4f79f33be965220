/*
 * Unlike PositionOrdersBean, puts the ShareOrderData list directly in data, with no wrapper object
 * between.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class PositionOrdersTradeApiV2Bean(
    val data: List<ShareOrderData>?
) : BaseBean()
