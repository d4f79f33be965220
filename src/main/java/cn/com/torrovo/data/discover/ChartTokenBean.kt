package cn.com.torrovo.data.discover

import androidx.annotation.Keep

/**
 * The token that admits a viewer to a live room's chat.
 */
@Keep
data class ChartTokenBean(
    var token: String? = null,
)
