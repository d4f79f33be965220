/*
 * Holds nullable base URLs for H5, for trading and non-trading in the Mt4, Mt5 and St variants,
 * plus websocket endpoints and websocket API key fields.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class BaseUrlBean(
    var h5: String? = null,
    var tradingMt4: String? = null,
    var tradingMt5: String? = null,
    var tradingSt: String? = null,
    var nontradingMt4: String? = null,
    var nontradingMt5: String? = null,
    var nontradingSt: String? = null,
    var websocketNost: String? = null,
    var websocketStmts: String? = null,
    var websocketStmsg: String? = null,
    var websocketapikeyStmts: String? = null,
    var websocketapikeyStmsg: String? = null
)
