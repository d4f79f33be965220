/*
 * Fetches the account's free-order list and closes one of its entries through the network API,
 * reporting results through two LiveData fields. Both requests carry the account number and server
 * ID from UserSession. stockListDetail posts the whole response, while closeStock posts only the
 * order string it sent.
 */
package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.trade.FreeOrdersBean
import unnamed.UserSession
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.ToastUtils
import unnamed.requestNetWithLoading

class FreeOrderViewModel : BaseViewModel() {

    /**
     * Each value pairs the finishRefresh argument of stockListDetail, unchanged, with the
     * successful response.
     */
    val stockListLiveData by lazy { MutableLiveData<Pair<Boolean, FreeOrdersBean>>() }

    val closeStockLiveData by lazy { MutableLiveData<String>() }

    fun stockListDetail(finishRefresh: Boolean) {
        val param = HashMap<String, Any>()
        param["login"] = UserSession.getAccountNo()
        param["serverID"] = UserSession.getServerId()
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().getStockListDetail(param)
            }, success = {
                if (it.resultCode != "V00000") {
                    // Any result code other than V00000 shows msgInfo and posts nothing, so
                    // observers get no update.
                    ToastUtils.showToast(it.msgInfo)
                } else {
                    stockListLiveData.postValue(Pair(finishRefresh, it))
                }
            }, showLoading = true
        )
    }

    fun closeStock(closeStockPosition: Int, dataList: ArrayList<FreeOrdersBean.Obj>) {
        // If closeStockPosition is outside dataList, both order and symbol fall back to "-1" and
        // the close request is still sent.
        val order = dataList.getOrNull(closeStockPosition)?.order ?: "-1"
        val param = HashMap<String, Any>().apply {
            put("login", UserSession.getAccountNo())
            put("serverID", UserSession.getServerId())
            put("token", UserSession.getToken())
            put("order", order)
            put("symbol", dataList.getOrNull(closeStockPosition)?.name ?: "-1")
        }
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().closeStock(param)
            }, success = {
                if (it.resultCode != "V00000") {
                    ToastUtils.showToast(it.msgInfo ?: "")
                } else {
                    // Posts the same order string that was sent, so it is "-1" when the position
                    // was out of range.
                    closeStockLiveData.postValue(order)
                }
            }, showLoading = true
        )
    }

}
