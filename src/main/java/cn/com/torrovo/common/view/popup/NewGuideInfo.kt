package cn.com.torrovo.common.view.popup

import androidx.annotation.Keep

/**
 * One page of the new-version guide: its picture, title and text.
 */
@Keep
data class NewGuideInfo(
    val imageUrl: String? = null,
    val title: String? = null,
    val content: String? = null,
)
