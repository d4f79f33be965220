/*
 * Pairs a resource and optional text with a mutable id; both ints default to -1.
 */
package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

@Keep
data class DrawingBean(
    var id: Int = -1,
    val res: Int = -1,
    val text: String? = null
)
