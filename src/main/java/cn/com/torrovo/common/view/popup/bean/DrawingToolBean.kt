/*
 * Holds a tool type string, a resource defaulting to -1 and a mutable selection flag.
 */
package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

@Keep
data class DrawingToolBean(
    var drawToolsType: String = "",
    val res: Int = -1,
    var isSelect: Boolean = false
)
