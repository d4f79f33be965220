/*
 * Holds one order's fields as mutable properties, most of them nullable strings. Gson fills them
 * from JSON whose key names can differ between payloads, and callers may overwrite them
 * afterwards. The class has only the implicit no-arg constructor, so any key missing from the JSON
 * leaves its declared default in place.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.trade.PositionBean
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class ShareOrderData : Serializable {
    /**
     * Gson accepts any of the three keys; if several are present, the one read last wins.
     */
    @SerializedName(value = "orderId", alternate = ["positionId", "order"])
    var orderId: String? = null
    @SerializedName(value = "sl", alternate = ["stopLoss"])
    var sl: String? = null
    @SerializedName(value = "tp", alternate = ["takeProfit"])
    var tp: String? = null
    var openTimeStr: String? = null
    var volume: String? = null
    var commission: String? = null
    var swap: String? = null
    var priceCurrency: String? = null
    var symbol: String? = null
    var bid = 0f
    var ask = 0f
    var bidType = 0
    var askType = 0
    var closePrice: String? = null
    // Falls back to the full volume when no partial close volume is set
    var closeVolume: String? = null
    get() = if (field.isNullOrBlank() || field == "0") volume else field

    var profit = 0.0
    var profitCommission: String? = null
    var volumeUI: String? = null
    var profitUI: String? = null
    var margin: String? = null
    var currentPriceUI: String? = null
    var totalProfit: String? = null
    var totalCommission: String? = null
    var minVolume: String = ""
    var lasttime: String = "0"
    var positionBean: PositionBean? = null
    var roseType = -1
    var refresh = true
    var gapPriceUI: String? = ""

    var baseSymbol: String = ""

    /**
     * Also read from cmd, and stays "0" when neither key appears.
     */
    @SerializedName(value = "orderType", alternate = ["cmd"])
    var orderType: String = "0"

    @SerializedName(value = "openPrice", alternate = ["orderPrice"])
    var openPrice: String = "0"
    var digits: Int = 2

    /**
     * Also read from stopLimitPrice, with "0" as the fallback.
     */
    @SerializedName(value = "triggerPrice", alternate = ["stopLimitPrice"])
    var triggerPrice: String = "0"

    var stOrder: String? = ""
    var status: String? = ""

    var volumeAmount: String = ""
}
