package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One parameter of a k-line indicator: its name, its value, the range it may take and the value
 * it falls back to when the entry is out of range.
 */
@Keep
data class KlineSettingItem(
    var title: String? = null,
    var num: Int = 0,
    var minNum: Int = 1,
    var maxNum: Int = 1000,
    var default: Int = 0
) : Serializable
