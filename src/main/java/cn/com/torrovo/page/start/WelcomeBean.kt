/*
 * One welcome slide's title and detail text; @Keep keeps it from shrinking.
 */
package cn.com.torrovo.page.start

import androidx.annotation.Keep

@Keep
data class WelcomeBean(
    val title: String,
    val detail: String,
)
