/*
 * Wraps a position-order payload in data alongside whatever BaseBean supplies; data itself may be
 * null.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class PositionOrdersBean(
    val data: PositionOrdersData?
) : BaseBean()
