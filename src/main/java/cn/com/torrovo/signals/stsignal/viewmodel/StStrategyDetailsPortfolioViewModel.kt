/*
 * Loads a strategy's position analysis and saves which column its portfolio shows. The caller sets
 * portfolioShowIndex, which is sent as portfolioSymbolShow. A successful save reloads the
 * positions and records an analytics event built from mBean. Failures show the server message and
 * leave strategyPositionLiveData holding its last value.
 */
package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.data.strategy.StrategyPositionListBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults
import unnamed.showToast
import unnamed.textOrDefault

class StStrategyDetailsPortfolioViewModel : BaseViewModel() {

    var mBean: StrategyBean? = null
    var portfolioShowIndex = 1

    private val _strategyPositionLiveData = MutableLiveData<StrategyPositionListBean?>()
    val strategyPositionLiveData: LiveData<StrategyPositionListBean?> = _strategyPositionLiveData

    /**
     * Reports the column switch, and does nothing while mBean is unset. Index 0 is recorded as
     * "Pnl" and any other index as "Daily Change".
     */
    private fun sensorsTrackChange(){
        if (mBean == null){
            return
        }
        SensorsTracker.track("CopyTradingPortfolio_Column_Switch", JSONObject().apply {
            put("target_name", mBean?.strategyName.textOrDefault())
            put("strategy_id", mBean?.summaryData?.strategyId.textOrDefault())
            put("column_name", if (portfolioShowIndex == 0) "Pnl" else "Daily Change")
        })
    }

    /**
     * Loads the strategy's positions into [strategyPositionLiveData].
     */
    fun stStrategyPositionApi(strategyId: String?) {
        val params = HashMap<String, Any?>()
        // Account and user ids are added only for St accounts, so other users send just
        // strategyId.
        if (UserSession.isStAccount()){
            params["accountId"] = UserSession.getAccountId()
            params["stUserId"] = UserSession.getStUserId()
        }
        params["strategyId"] = strategyId
        val body = GsonUtil.toJson(params)
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().getPositionAnalysis(body)
            },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    // The failure path calls hideLoading itself before showing the message.
                    hideLoading()
                    response.message().showToast()
                    return@requestNetWithLoadingDefaults
                }
                _strategyPositionLiveData.value = response.data
            })
    }

    /**
     * Saves portfolioShowIndex for the strategy. The request is sent with showLoading and silent
     * set, and a success shows a confirmation toast.
     */
    fun strategyPositionSetPortfolioShowApi(strategyId: String?) {
        val params = HashMap<String, Any?>()
        params["strategyId"] = strategyId
        params["portfolioSymbolShow"] = portfolioShowIndex
        val body = GsonUtil.toJson(params)
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().setPortfolioShow(body)
            },
            showLoading = true,
            silent = true,
            onSuccess = { response ->
                if (!response.isSuccess) {
                    hideLoading()
                    response.message().showToast()
                    return@requestNetWithLoadingDefaults
                }
                getString(R.string.set_up_successfully).showToast()
                stStrategyPositionApi(strategyId)
                sensorsTrackChange()
            })
    }

}
