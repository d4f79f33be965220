/*
 * Loads the copy-trading account's fund history for the type held in accountType. It exposes the
 * result as a UiState through a read-only LiveData. A success keeps the rows in fundDetailList and
 * posts them. A refusal or a failed call posts an Error with the message, and only the refusal
 * also toasts it.
 */
package cn.com.torrovo.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.depositcoupon.FundHistoryData
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UiState
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The fund history of the copy-trading account (StFundDetailFragment): of its own trading
 * ([accountType] "Manual") or of its copies ("Copy").
 */
class StFundDetailViewModel : BaseViewModel() {

    /**
     * Sent as the type parameter and read when the request is built, so set it before requesting.
     */
    var accountType: String = ""

    /** The rows last loaded. */
    var fundDetailList: List<FundHistoryData>? = null

    private val fundDetailStateLiveData = MutableLiveData<UiState<*>>()

    fun getFundDetailStateLiveData(): LiveData<UiState<*>> = fundDetailStateLiveData

    fun requestStTradeListFundHistory() {
        val params = hashMapOf<String, Any>(
            "accountId" to UserSession.getAccountId(),
            "type" to accountType
        )
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().listFundHistory(params)
        }, onSuccess = {
            if (it.isSuccess()) {
                // A null data becomes an empty list, so Success never carries null.
                fundDetailList = it.data().orEmpty()
                fundDetailStateLiveData.value = UiState.Success(fundDetailList)
            } else {
                ToastUtils.showToast(it.message())
                fundDetailStateLiveData.value = UiState.Error<List<FundHistoryData>>(it.message())
            }
        }, onError = { fundDetailStateLiveData.value = UiState.Error<List<FundHistoryData>>(it.message) }, showLoading = false)
    }
}
