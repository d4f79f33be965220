/*
 * Holds the trading code of a transfer deal, null by default.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

@Keep
class TransferDealObj(
    var tradingCode: String? = null
)
