package cn.com.torrovo.profile.activity.pricealert.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.pricealtert.ProduceAlterData
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Creates or edits one price alert of a product. The screen fills the fields; the result comes
 * back as a DataEvent: tag "success", or the server's message to show.
 */
class CreatePriceAlertViewModel : BaseViewModel() {

    var productName: String = ""
    var isEdit = false
    /** The alert being edited; null when a new one is created. */
    var alterData: ProduceAlterData? = null

    /** The product as the quotes know it, and the group it is listed in. */
    var data: ShareProductData? = null
    var groupName: String? = null

    /** "1" sell (bid) price, "0" buy (ask) price. */
    var direction = "1"
    /** 0 rises above, 1 falls to, 2 and up a change in percent. */
    var alertType = 0
    var frequency = 0

    /** Decimals of a percent value. */
    val percentLimitCount = 2

    /** The product's price decimals. */
    val digits: Int get() = data?.digits ?: 2

    /** One step of a price, e.g. "0.001" for three decimals. */
    val minProfit: String get() = java.math.BigDecimal.ONE.movePointLeft(digits).toPlainString()

    /** One step of a percent, e.g. "0.01". */
    val minPercent: String get() = java.math.BigDecimal.ONE.movePointLeft(percentLimitCount).toPlainString()

    fun addOrUpdatePriceAlert(value: String) {
        val map = mutableMapOf<String, Any?>(
            "account" to UserSession.getAccountId(),
            "symbol" to productName,
            "alertType" to alertType.toString(),
            "direction" to direction,
            "value" to value,
            "frequency" to frequency.toString()
        )
        if (isEdit) {
            map["id"] = alterData?.id
            map["enable"] = alterData?.enable
        }
        requestNetWithLoadingDefaults(
            request = {
                val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().addOrUpdatePriceWarn(body)
            },
            onSuccess = {
                if (it.isSuccess()) {
                    sendEvent(DataEvent("success"))
                } else {
                    sendEvent(DataEvent("fail", it.message()))
                }
            })
    }

    fun deletePriceWarn() {
        requestNetWithLoadingDefaults(
            request = {
                val map = mutableMapOf(
                    "account" to UserSession.getAccountId(),
                    "ids" to listOf(alterData?.id)
                )
                val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().deletePriceWarn(body)
            },
            onSuccess = {
                if (it.isSuccess()) {
                    sendEvent(DataEvent("success"))
                } else {
                    sendEvent(DataEvent("fail", it.message()))
                }
            })
    }
}
