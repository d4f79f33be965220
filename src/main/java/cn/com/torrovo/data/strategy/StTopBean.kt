package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * A most-clicked strategy or signal provider of the search page.
 */
@Keep
data class StTopBean(
    var clickedStrategyId: String? = null,
    var clickedUserId: String? = null,
    var name: String? = null,
)
