/*
 * Asks the backend for function permission with functionModuleCode 3, and saves any returned data
 * through SpManager. One method only refreshes that stored value. The other also shows a toast on
 * failure and sends success or error DataEvents to observers. Neither shows a loading indicator.
 */
package cn.com.torrovo.profile.performance

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.KycFunctionPermissionObj
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults
import java.util.HashMap

class TradePermissionViewModel : BaseViewModel() {

    companion object{
        const val EVENT_SUCCESS_REQUEST_PERMISSION = "EVENT_SUCCESS_REQUEST_PERMISSION"
        const val EVENT_ERROR_REQUEST_PERMISSION = "EVENT_ERROR_REQUEST_PERMISSION"
    }

    /**
     * Quiet refresh that sends no event, so no observer learns of success or failure.
     */
    fun requestTradePermission(){
        val map = HashMap<String, Any>().apply {
            put("functionModuleCode", 3)
        }

        requestNetWithLoadingDefaults({
            ApiClient.hgwApi().hasFunctionPermissionAndLevels(map)
        },{
            it.data?.let { data->
                SpManager.setTradePermission(data)
            }
        }, showLoading = false)
    }

    fun requestTradePermissionAndNotify(){
        val map = HashMap<String, Any>().apply {
            put("functionModuleCode", 3)
        }

        requestNetWithLoadingDefaults({
            ApiClient.hgwApi().hasFunctionPermissionAndLevels(map)
        },{
            // A response that arrives but is not successful only shows a toast, so observers get
            // no event in this case.
            if(!it.isSuccess()){
                ToastUtils.showToast(it.message())
            }else {
                it.data?.let { data->
                    SpManager.setTradePermission(data)
                }
                // Sent after the SpManager write, so a listener reading storage then sees the new
                // permission whenever data was present.
                sendEvent(DataEvent(EVENT_SUCCESS_REQUEST_PERMISSION, it.data()))
            }
        },onError = {
            sendEvent(DataEvent(EVENT_ERROR_REQUEST_PERMISSION, null))
        }, showLoading = false)
    }

}
