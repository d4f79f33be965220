package cn.com.torrovo.trade.bean

import androidx.annotation.Keep
import cn.com.torrovo.data.init.ShareOrderData

/**
 * One symbol row of the close configuration: the first open order of that symbol and whether the
 * row is selected.
 */
@Keep
data class CloseConfigSymbolBean(
    var isSelected: Boolean = false,
    var shareOrderData: ShareOrderData? = null,
)
