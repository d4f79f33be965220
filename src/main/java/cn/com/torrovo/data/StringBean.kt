/*
 * Adds data and obj strings to BaseBean; both nullable but must be passed.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
data class StringBean(
    val data: String?,
    val obj: String?
) : BaseBean()
