package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

/**
 * An account a coupon can be used on (its number in code); showItemValue is the text its row shows.
 */
@Keep
data class TransferAccountInfo(
    var name: String? = null,
    var code: String? = null,
    var currency: String? = null,
    var showItemValue: String? = null,
)
