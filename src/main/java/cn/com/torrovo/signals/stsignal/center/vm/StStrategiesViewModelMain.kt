/*
 * Lists, publishes, delists and creates strategies, and reports each outcome through private
 * MutableLiveData that getter methods hand out. Publishing and creating both pass the response to
 * parsePublishStrategyResult. It sends three server codes to their own LiveData, shows a toast for
 * any other failure, and otherwise signals success. After a create request returns, the local
 * draft with the same localCreateTime is removed from SpManager storage. minInvestedValue is open,
 * and StStrategiesViewModel overrides it to prefer stored amounts.
 */
package cn.com.torrovo.signals.stsignal.center.vm

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

open class StStrategiesViewModelMain : BaseViewModel() {

    /**
     * Cached on first use, so a session change after that is not picked up.
     */
    private val stUserId by lazy { UserSession.getUserId() }

    private val strategyListLiveData = MutableLiveData<Any>()
    private val publishStrategySuccessLiveData = MutableLiveData<Unit>()
    private val publishStrategy10583LiveData = MutableLiveData<Unit>()
    private val publishStrategy10585LiveData = MutableLiveData<Unit>()
    private val publishStrategy11026LiveData = MutableLiveData<Unit>()
    private val delistStrategyLiveData = MutableLiveData<Any>()


    /**
     * Removes the first draft whose localCreateTime matches. The list is written back even with no
     * match, and if no drafts were stored an empty list is saved.
     */
    private fun clearCurrentStrategy(strategy: StrategyBean?) {
        if (strategy == null) {
            return
        }
        val draftList = SpManager.getStrategyListDraft() ?: ArrayList<StrategyBean>()
        var draftIndex = -1
        for (i in draftList.indices) {
            if (draftList[i].localCreateTime == strategy.localCreateTime) {
                draftIndex = i
                break
            }
        }
        if (draftIndex != -1 && draftIndex < draftList.size) {
            draftList.removeAt(draftIndex)
        }
        SpManager.setStrategyListDraft(draftList)
    }

    /**
     * The codes are checked before isSuccess, so each of the three codes fires only its own
     * LiveData. For example, "10585" sets publishStrategy10585LiveData and shows no toast. Any
     * other failing code toasts the server message and fires nothing.
     */
    private fun parsePublishStrategyResult(result: ApiResponse<StrategyBean?>) {
        if (result.code() == "10583") {
            publishStrategy10583LiveData.value = Unit
            return
        } else if (result.code() == "10585") {
            publishStrategy10585LiveData.value = Unit
            return
        } else if (result.code() == "11026") {
            publishStrategy11026LiveData.value = Unit
            return
        } else {
            if (!result.isSuccess()) {
                ToastUtils.showToast(result.message())
                return
            }
            publishStrategySuccessLiveData.value = Unit
        }
    }

    /**
     * The getters return the MutableLiveData objects themselves, so callers can set them as well
     * as observe them.
     */
    fun getStrategyListLiveData() = strategyListLiveData

    fun getPublishStrategySuccessLiveData() = publishStrategySuccessLiveData

    fun getPublishStrategy10583LiveData() = publishStrategy10583LiveData

    fun getPublishStrategy10585LiveData() = publishStrategy10585LiveData

    fun getPublishStrategy11026LiveData() = publishStrategy11026LiveData

    fun getDelistStrategyLiveData() = delistStrategyLiveData

    /**
     * Uses the currency of the strategy's account, or the session currency when that is null. For
     * example, a null account currency with a session in JPY gives 7000, and any currency not
     * listed gives 50.
     */
    open fun minInvestedValue(strategy: StrategyBean): Int {
        val currency = strategy.loginAccountCurrency ?: UserSession.getCurrency()
        return when (currency) {
            "HKD" -> {
                400
            }

            "JPY" -> {
                7000
            }

            "INR" -> {
                4000
            }

            "USC" -> {
                4000
            }

            else -> {
                50
            }
        }
    }

    fun stProfileStrategyListApi() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().listMultiAccountOffers(stUserId)
        }, onSuccess = {
            if (it.isSuccess()) {
                // Nothing is posted on failure, and no toast is shown.
                strategyListLiveData.value = it.data()
            }
        })
    }

    fun stPublishStrategyApi(strategyId: String) {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().publishStrategy(stUserId, strategyId)
        }, onSuccess = {
            parsePublishStrategyResult(it)
        }, showLoading = true)
    }

    fun stDelistStrategyApi(strategyId: String) {
        val requestMap = hashMapOf<String, String>()
        requestMap["stUserId"] = stUserId
        requestMap["strategyId"] = strategyId
        // The body holds the two keys stUserId and strategyId.
        val stDelistStrategyBody = GsonUtil.toJson(requestMap).toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().delistStrategy(stDelistStrategyBody)
        }, onSuccess = {
            if (!it.isSuccess()) {
                ToastUtils.showToast(it.message())
            } else {
                // On success the payload is posted, and a failure shows only the server message.
                delistStrategyLiveData.value = it.data()
            }
        }, showLoading = true)
    }

    fun createStrategyApi(strategy: StrategyBean?) {
        // Writes the account id into the caller's bean before it is serialized into the request
        // JSON.
        strategy?.loginAccountId = UserSession.getAccountId()
        val jsonObject = GsonUtil.getGson().toJsonTree(strategy).asJsonObject
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().createStrategy(jsonObject)
        }, onSuccess = {
            parsePublishStrategyResult(it)
            clearCurrentStrategy(strategy)
        }, showLoading = true)
    }

}
