package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.data.strategy.StStrategyCopyLoadBean
import cn.com.torrovo.data.strategy.StStrategyCopySubmitBean
import com.google.gson.JsonObject
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

/**
 * Copy settings of one strategy: the new copy (StStrategyCopyActivity) and the update of an open
 * copy (StStrategyUpdateSettingsActivity). It loads the strategy's copy settings, keeps the server
 * minimums the form checks against, relays the form's mode, stop loss and take profit choices and
 * submits the copy or the update.
 */
class StStrategyCopyViewModel : BaseViewModel() {

    var strategyId: String = ""
    var offerId: String = ""
    var offerCode: String = ""
    var portfolioId: String = ""

    /** The live data of the open copy, matched by portfolio; null for a new copy. */
    var shareStrategyData: StShareStrategyData? = null

    /** The amount invested in the open copy, the base of the estimated loss and profit. */
    var investmentAmount: String = "0"

    /** Server minimums, filled by each load. */
    var minFollowAmount: Double = 0.0
    var minLots: Double = 0.01
    var minMultiples: Double = 1.0
    var minUsedMarginMultiples: Double = 1.0

    var profitShieldStrategy: Boolean = false
    var slippageProtectionVisible: Boolean = false
    var selfLeverage: String = ""
    var strategyLeverage: String = ""

    val strategyCopyLoadLiveData = MutableLiveData<StStrategyCopyLoadBean?>()
    val strategyCopySubmitLiveData = MutableLiveData<StStrategyCopySubmitBean?>()
    val strategyCopySettingLiveData = MutableLiveData<StStrategyCopyLoadBean?>()
    val strategySettingSubmitLiveData = MutableLiveData<String>()

    /** The label of the chosen copy mode. */
    val currentMode = MutableLiveData<String>()
    val stoplossValue = MutableLiveData<String>()
    val takeProfitValue = MutableLiveData<String>()
    val takeProfitEnable = MutableLiveData<Boolean>()

    /** Setting the mode label posts it to [currentMode]. */
    var copyMode: String = ""
        set(value) {
            field = value
            currentMode.value = value
        }

    /** Setting the take-profit switch posts it to [takeProfitEnable]. */
    var takeProfitEnabl: Boolean = false
        set(value) {
            field = value
            takeProfitEnable.value = value
        }

    fun setSL(value: String) {
        stoplossValue.value = value
    }

    fun setTP(value: String) {
        takeProfitValue.value = value
    }

    fun initShareFollowStrategyData() {
        shareStrategyData = ShareMarketManager.getStrategies().firstOrNull { it.portfolioId == portfolioId }
        investmentAmount = shareStrategyData?.investmentAmount.ifNull("0")
    }

    /** Takes the minimums, leverages and options of a loaded strategy. */
    private fun applyLoadData(bean: StStrategyCopyLoadBean?) {
        minFollowAmount = bean?.minFollowAmount.ifNull()
        // At least 0.01 lots and a multiple of 1, whatever the server sends.
        minLots = 0.01.coerceAtLeast(bean?.minFollowVolume.ifNull())
        minMultiples = 1.0.coerceAtLeast(bean?.minFollowMultiplier.ifNull())
        minUsedMarginMultiples = bean?.minLotsRatioPerOrder ?: minUsedMarginMultiples
        profitShieldStrategy = bean?.isProfitShieldStrategy == true
        slippageProtectionVisible = bean?.slippageProtection == true
        selfLeverage = bean?.accountLeverage.ifNull()
        strategyLeverage = bean?.strategyLeverage.ifNull()
    }

    /**
     * Loads the strategy for a new copy. An offline strategy, a failed offer and a KYC level
     * below the one the strategy asks for are sent as events; the form is filled otherwise.
     */
    fun strategyCopySubmitLoadApi(strategyId: String, accountId: String) {
        val body = JsonObject().apply {
            addProperty("strategyId", strategyId)
            addProperty("accountId", accountId)
            if (offerId.isNotEmpty()) addProperty("offerId", offerId)
            if (offerCode.isNotEmpty()) addProperty("offerCode", offerCode)
        }
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().submitLoadKyc(body)
        }, onSuccess = {
            val bean = it.data()
            when {
                !it.isSuccess() -> {
                    if (offerId.isNotEmpty() || offerCode.isNotEmpty()) {
                        sendEvent(DataEvent("event_tag_strategy_copy_offer_error", it.message()))
                    } else {
                        ToastUtils.showToast(it.message())
                    }
                }

                bean?.offLine == true -> sendEvent(DataEvent("event_tag_strategy_copy_offline"))
                !bean?.nextLevel.isNullOrEmpty() -> sendEvent(DataEvent("event_tag_strategy_copy_trading_block", bean))
                else -> {
                    applyLoadData(bean)
                    strategyCopyLoadLiveData.value = bean
                }
            }
        })
    }

    /** Submits a new copy with the form's values. */
    fun strategyCopySubmitApi(params: HashMap<String, String>) {
        val body = JsonObject().apply { params.forEach { (key, value) -> addProperty(key, value) } }
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().submitKyc(body)
        }, onSuccess = {
            val bean = it.data()
            when {
                !it.isSuccess() -> {
                    ToastUtils.showToast(it.message())
                    sensorsCopyTradingEventSubmitResult(false)
                }

                !bean?.nextLevel.isNullOrEmpty() -> sendEvent(DataEvent("event_tag_strategy_copy_trading_block", bean))
                else -> strategyCopySubmitLiveData.value = bean
            }
        })
    }

    /** Loads the settings of an open copy ([type] "Following", [id] its portfolio). */
    fun strategyCopySettingsApi(type: String, id: String) {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getStrategyCopyLoadSettings(type, id)
        }, onSuccess = {
            val bean = it.data()
            when {
                !it.isSuccess() -> ToastUtils.showToast(it.message())
                bean?.offLine == true -> sendEvent(DataEvent("event_tag_strategy_copy_offline"))
                else -> {
                    applyLoadData(bean)
                    if (shareStrategyData == null) {
                        investmentAmount = (bean?.totalInvestment ?: investmentAmount.toDoubleOrNull() ?: 0.0).toString()
                    }
                    strategyCopySettingLiveData.value = bean
                }
            }
        })
    }

    /** Submits the changed settings of an open copy. */
    fun strategyCopyUpdateApi(params: HashMap<String, String>) {
        val body = JsonObject().apply { params.forEach { (key, value) -> addProperty(key, value) } }
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().updateStrategyCopy(body)
        }, onSuccess = {
            if (it.isSuccess()) {
                strategySettingSubmitLiveData.value = it.data().ifNull()
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** The profit-shield confirmation: [isSubmit] is true for Submit, false for Cancel. */
    fun sensorsCopyTradingEventSubmitClick(isSubmit: Boolean) {
        SensorsTracker.track("CopyTradingEventPage_Click", JSONObject().apply {
            put("strategy_id", strategyId)
            put("button_name", if (isSubmit) "Submit" else "Cancel")
        })
    }

    fun sensorsCopyTradingEventSubmitResult(isSuccess: Boolean) {
        SensorsTracker.track("CopyTradingSubmit_Result", JSONObject().apply {
            put("strategy_id", strategyId)
            put("is_success", if (isSuccess) 1 else 0)
        })
    }

    fun sensorsCopyTradingSubmitClick() {
        SensorsTracker.track("CopyTradingSubmit_Click", JSONObject().apply {
            put("strategy_id", strategyId)
            put("offer_id", offerId)
        })
    }
}
