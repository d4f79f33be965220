/*
 * Holds the order and account identifiers for the deposit details screen and makes its two network
 * calls. fundMoneyInDetail posts token, account id and order number as a JSON body and publishes
 * the returned obj to fundDetailLiveData. fundDetailsRetry sends the same three values as a map
 * and signals fundRetryLiveData with Unit. Unsuccessful responses show the server message as a
 * toast and leave both LiveData values unchanged.
 */
package cn.com.torrovo.profile.activity.depositNew.vm

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.depositcoupon.ManageFundsDetailsObj
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData as AppLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import cn.com.torrovo.util.GsonUtil

class DepositDetailsViewModel : BaseViewModel(){

    var   orderNo              : String            = ""                        //请求单号
    var   accountID            : String            = ""
    var   fundDetailLiveData   : AppLiveData<ManageFundsDetailsObj?>  = AppLiveData()
    var   fundRetryLiveData    : AppLiveData<Unit>  = AppLiveData()


    /**
     * 资金划转重试重试
     */
    fun fundDetailsRetry() {
        var map : HashMap<String, Any> = hashMapOf(
            "userToken"             to UserSession.getToken(),
            "accountId"            to accountID,
            "orderNo"              to orderNo,
        )

        // Unlike the detail call, the map goes directly to networkApi rather than being serialized
        // to JSON for hgwApi.
        requestNetWithLoadingDefaults({ ApiClient.networkApi().retryFundDetails(map) },
            onSuccess = { it ->
                if(!it.isSuccess){
                    ToastUtils.showToast(it.message())
                } else {
                    // The value carries no data; observers treat any emission as a successful
                    // retry.
                    fundRetryLiveData.value = Unit
                }

            }, showLoading = true
        )
    }

    /**
     * 资金划转详情
     */
    fun fundMoneyInDetail() {
        val map = hashMapOf(
            "userToken" to UserSession.getToken(),
            "accountId"        to accountID,
            "orderNo"          to orderNo,
        )
        requestNetWithLoadingDefaults({
            ApiClient.hgwApi().getMoneyInDetail(
                GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, showLoading = true,
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    // A missing data or obj publishes null, which the activity binds as an empty
                    // screen with retry hidden.
                    fundDetailLiveData.value = response.data?.obj
                }

            })
    }

}
