/*
 * Tags an optional payload of any type with a string label.
 */
package cn.com.torrovo.page

import androidx.annotation.Keep

@Keep//stop 混淆
data class StickyEvent(
    val tag: String,
    val data: Any? = null
)
