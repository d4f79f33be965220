package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Whether one price line of the TradingView chart shows: status 1 shown, 0 hidden.
 */
@Keep
data class LineSetting(
    var status: Int = 1
) : Serializable
