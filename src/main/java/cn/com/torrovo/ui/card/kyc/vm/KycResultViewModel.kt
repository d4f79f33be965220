/*
 * Holds what the result screen was opened with and fetches the card upgrade outcome by cardId. A
 * successful reply goes into queryCardUpgradeResultLiveData. A failed one only shows its message,
 * and the live data keeps its previous value.
 */
package cn.com.torrovo.ui.card.kyc.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.UpgradeCardBean
import cn.com.torrovo.data.kyc.KycResultBean
import cn.com.torrovo.util.GsonUtil
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

/**
 * The result page of a card KYC step (identity or address): what was submitted and, after a card
 * upgrade, the upgrade's outcome.
 */
class KycResultViewModel : BaseViewModel() {

    var kycResultBean: KycResultBean? = null
    var fromPage: String? = null
    var cardId: String? = null
    var cardLevel: String? = null

    val queryCardUpgradeResultLiveData by lazy { MutableLiveData<UpgradeCardBean?>() }

    // 查询卡升级结果
    fun requestQueryCardUpgradeResult() {
        // Turned into a JsonObject by the shared Gson instance. A card id of 42 gives a body
        // holding cardId "42".
        val jsonObject = mapOf("cardId" to cardId)
        requestNetWithLoadingDefaults(
            { ApiClient.hgwApi().queryCardUpgradeResult(GsonUtil.getGson().toJsonTree(jsonObject).asJsonObject) },
            {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                // A success with null data still posts null. This uses value rather than
                // postValue, so the callback must run on the main thread.
                queryCardUpgradeResultLiveData.value = it.data
            },
            showLoading = true
        )
    }
}
