/*
 * All four fields are non-null strings with no defaults, so each is required.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep

@Keep
data class ChartData(
    val chatCode: String,
    val chatContent: String,
    val userId: String,
    val chatId: String,
)
