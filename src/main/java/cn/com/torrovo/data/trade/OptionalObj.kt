package cn.com.torrovo.data.trade

import androidx.annotation.Keep

/**
 * A symbol of the user's watch list.
 */
@Keep
data class OptionalObj(
    var symbol: String? = null,
)
