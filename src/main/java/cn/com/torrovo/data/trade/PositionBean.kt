/*
 * Carries position values already formatted as display strings, defaulting to empty text so no
 * field is null, and is Serializable for Java serialization.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

import java.io.Serializable

/**
 * roi alone defaults to a dash placeholder instead of empty text.
 */
@Keep
data class PositionBean(

    var tpSlStatus: Int = 0,
    var estimatedTP: String = "",
    var estimatedSl: String = "",
    var volumeAmount: String = "",

    var currentPriceUI: String = "",
    var openPriceUI: String = "",
    var profitUI: String = "",
    var tpUI: String = "",
    var slUI: String = "",
    var swapUI: String = "",
    var commissionUI: String = "",

    var roi: String = "--"

):Serializable
