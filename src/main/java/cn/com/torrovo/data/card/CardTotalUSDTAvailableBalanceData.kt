/*
 * Holds an optional total available USDT balance as text, defaulting to null.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardTotalUSDTAvailableBalanceData(
    var totalUSDTAvailableBalance: String? = null
)
