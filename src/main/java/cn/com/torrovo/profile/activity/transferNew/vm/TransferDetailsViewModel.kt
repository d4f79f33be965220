/*
 * Fetches one transfer record for the details screen. The caller sets orderNo and accountID, then
 * fundTransferDetail sends them with the session token through requestNetWithLoadingDefaults and
 * publishes the result on transferDetailLiveData.
 */
package cn.com.torrovo.profile.activity.transferNew.vm

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.depositcoupon.TransferDetailObj
import cn.com.torrovo.data.depositcoupon.TransferDetailData
import androidx.lifecycle.MutableLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.apiClient
import unnamed.requestNetWithLoadingDefaults

class TransferDetailsViewModel : BaseViewModel() {
    var orderNo : String = ""
    var accountID : String = ""

    var transferDetailLiveData: MutableLiveData<TransferDetailObj?> = MutableLiveData()

    fun fundTransferDetail() {
        val map = hashMapOf<String, Any>(
                "userToken" to UserSession.getToken(),
                "accountId" to accountID,
                "orderNo" to orderNo
        )
        requestNetWithLoadingDefaults(
            request = { apiClient.getTransferDetail(map) },
            onSuccess = { response ->
                if (!response.isSuccess){
                    // A failed response only shows its message as a toast, and
                    // transferDetailLiveData keeps its previous value.
                    ToastUtils.showToast(response.message())
                }else{
                    // A null data or a null obj still sets the value, so observers receive null.
                    val obj = response.data as TransferDetailData?
                    transferDetailLiveData.value = obj?.obj
                }

            },
            showLoading = true)
    }
}
