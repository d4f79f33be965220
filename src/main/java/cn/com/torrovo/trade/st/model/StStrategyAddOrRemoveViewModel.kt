package cn.com.torrovo.trade.st.model

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.data.strategy.StStrategyCopySettingsData
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import unnamed.ApiClient
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Adding funds to or removing funds from one copied strategy (StStrategyAddOrRemoveFundsActivity):
 * the copy's order data, its live strategy data, the limits of the amount and the allocation
 * request.
 */
class StStrategyAddOrRemoveViewModel : BaseViewModel() {

    val baseDataLiveData = MutableLiveData<StrategyOrderBaseData>()

    /** The live data of the copy, matched by portfolio. */
    var shareStrategyData: StShareStrategyData? = null

    /** True when funds are added, false when they are removed. */
    var isAdd: Boolean = true

    var minAllocatedMoney: Double = 0.01
    var maxAllocatedMoney: Double = 0.0

    /** The strategy figures that the removable amounts are computed from. */
    val calcStrategyData: StShareStrategyData?
        get() = shareStrategyData

    val stStrategyCopySettingsLiveData = MutableLiveData<StStrategyCopySettingsData?>()
    val stTradeUpdateAllocationLiveData = MutableLiveData<Any?>()

    fun initShareFollowStrategyData() {
        val portfolioId = baseDataLiveData.value?.portfolioId ?: return
        shareStrategyData = ShareMarketManager.getStrategies().firstOrNull { it.portfolioId == portfolioId }
    }

    /** The copy settings of the followed portfolio: minimums, settlement and stop loss. */
    fun stStrategyCopySettingsApi() {
        val base = baseDataLiveData.value
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getStrategyCopySettings(base?.type?.name, base?.portfolioId)
        }, onSuccess = {
            if (it.isSuccess()) {
                stStrategyCopySettingsLiveData.value = it.data()
            } else {
                ToastUtils.showToast(it.message())
                stStrategyCopySettingsLiveData.value = null
            }
        })
    }

    /** Adds [amount] to the copy, or removes it, as [isAdd] says. */
    fun stTradeUpdateAllocationApi(amount: String) {
        val body = JsonObject().apply {
            addProperty("portfolioId", baseDataLiveData.value?.portfolioId)
            addProperty("accountId", UserSession.getAccountId())
            addProperty("amount", amount)
            addProperty("type", if (isAdd) "ADD" else "REMOVE")
        }.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().updateAllocation(body)
        }, onSuccess = {
            if (it.isSuccess()) {
                EventBus.getDefault().post("change_of_st_copy_trading_orders")
                stTradeUpdateAllocationLiveData.value = it.data()
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }
}
