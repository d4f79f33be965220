/*
 * Holds the fragments and titles for an order screen's pages, along with paused and hidden flags.
 * It also loads the account's stock list detail and publishes it only when the call returns a
 * non-empty list.
 */
package cn.com.torrovo.trade.viewmodel

import androidx.fragment.app.Fragment
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.trade.FreeOrdersBean
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class OrderThemeViewModel : BaseViewModel() {

    val fragmentList = ArrayList<Fragment>()
    val titleList = ArrayList<String>()
    var isPaused = false
    var isHidden = false
    val stockListDetailLiveData by lazy { EventLiveData<FreeOrdersBean>() }

    fun stockActivityStockListDetail() {
        val map = HashMap<String, Any>()
        map["login"] = UserSession.getAccountNo()
        map["serverID"] = UserSession.getServerId()
        // The result is posted only when resultCode is V00000 and data.obj has at least one entry;
        // otherwise nothing is emitted.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().getStockListDetail(map)
            },
            onSuccess = {
                if ("V00000" == it.resultCode
                    && it.data?.obj?.size?.takeIf { v -> v > 0 } != null
                ) {
                    stockListDetailLiveData.postValue(it)
                }
            }
        )
    }
}
