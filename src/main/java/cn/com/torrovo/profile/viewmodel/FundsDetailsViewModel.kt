/*
 * Loads one funds record and cancels it. The screen must set accountId, orderType and orderNo
 * before calling either request, because both read them at call time. queryDepositDetails posts
 * the record's obj to depositDetailsLiveData. On a refusal it only toasts the server message,
 * leaving the LiveData unchanged. fundCancelWithdrawalOrder posts the success flag with the
 * message either way, so the observer decides what to show.
 */
package cn.com.torrovo.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.depositcoupon.ManageFundsDetailsObj
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * One withdrawal record of the funds page: its details, and cancelling it while it is pending.
 */
class FundsDetailsViewModel : BaseViewModel() {

    /**
     * These three identify the record and start blank; a blank value is sent as it stands.
     */
    var accountId: String = ""
    var orderType: String = ""
    var orderNo: String = ""

    val depositDetailsLiveData by lazy { MutableLiveData<ManageFundsDetailsObj?>() }

    /** Whether the cancel went through, and the server's message. */
    val fundCancelLiveData by lazy { MutableLiveData<Pair<Boolean, String>>() }

    /**
     * The token comes in as a parameter here, while the cancel reads it from UserSession.
     */
    fun queryDepositDetails(userToken: String) {
        val map = hashMapOf(
            "userToken" to userToken,
            "accountId" to accountId,
            "orderNo" to orderNo,
            "orderType" to orderType
        )
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().getWithdrawDetail(
                    GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                )
            },
            onSuccess = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                } else {
                    // Only obj inside data is posted; a null data posts null, which observers
                    // still receive as a value.
                    depositDetailsLiveData.value = it.data?.obj
                }
            })
    }

    /**
     * Sends only the account and order number; orderType is not part of this request.
     */
    fun fundCancelWithdrawalOrder() {
        val map = hashMapOf(
            "userToken" to UserSession.getToken(),
            "accountId" to accountId,
            "orderNo" to orderNo
        )
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().cancelWithdrawalOrder(
                    GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                )
            },
            onSuccess = {
                fundCancelLiveData.value = Pair(it.isSuccess, it.message())
            })
    }
}
