package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

/**
 * A k-line indicator's parameters (one to three), as the setting rows show them.
 */
@Keep
data class KlineIndicatorItem(
    var itemList: MutableList<KlineSettingItem>? = null
)
