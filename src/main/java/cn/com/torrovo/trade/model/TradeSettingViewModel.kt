/*
 * Saves three trade confirmation switches to the server under setting codes us0003, us0018 and
 * us0019, sending 1 for on and 0 for off. On a successful response, each setter stores "1" or "0"
 * in UserSession and posts the negation of isOpen to its LiveData. It also records an analytics
 * event. A failed response only shows its message, leaving the session and LiveData untouched.
 */
package cn.com.torrovo.trade.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import java.util.HashMap
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults

class TradeSettingViewModel: BaseViewModel() {
    val orderConfirmLiveData = MutableLiveData<Boolean>()
    val fastCloseLiveData = MutableLiveData<Boolean>()
    val fastStopCopyLiveData = MutableLiveData<Boolean>()

    /**
     * switch_status is "Close" when isOpen is true and "Open" when false; e.g. setFastClose(true)
     * logs "Close".
     */
    private fun sensorsData(type: String, isOpen: Boolean) {
        val properties = JSONObject().apply {
            put("field_name", type)
            put("switch_status", if (isOpen) "Close" else "Open")
        }
        SensorsTracker.track("TradeSettingConfirmation_Switch_Click", properties)
    }

    fun setFastClose(isOpen: Boolean) {
        val map: HashMap<String, Any> = HashMap()
        map["code"] = "us0003"
        // The server gets an Int while UserSession stores the String form.
        map["value"] = if (isOpen) 1 else 0//开关状态  1=打开，0=关闭
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().saveUserSetItem(map)
        }, onSuccess = {
            if (it.isSuccess()) {
                UserSession.setFastCloseState(if (isOpen) "1" else "0")
                // Posts the opposite of isOpen, e.g. setFastClose(true) emits false.
                fastCloseLiveData.setValue(!isOpen)
                sensorsData("Close Confirmation", isOpen)
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    fun setFastStopCopy(isOpen: Boolean) {
        val map: HashMap<String, Any> = HashMap()
        map["code"] = "us0018"
        map["value"] = if (isOpen) 1 else 0//开关状态  1=打开，0=关闭
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().saveUserSetItem(map)
        }, onSuccess = {
            if (it.isSuccess()) {
                // Same pattern as setFastClose: on success, store "1"/"0" and post !isOpen, here
                // for the copy-order confirmation.
                UserSession.setFastCloseCopyOrder(if (isOpen) "1" else "0")
                fastStopCopyLiveData.setValue(!isOpen)
                sensorsData("Stop copy Confirmation", isOpen)
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    fun setOrderConfirmation(isOpen: Boolean) {
        val map: HashMap<String, Any> = HashMap()
        map["code"] = "us0019"
        map["value"] = if (isOpen) 1 else 0//开关状态  1=打开，0=关闭
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().saveUserSetItem(map)
        }, onSuccess = {
            if (it.isSuccess()) {
                // Stores the order confirmation flag, then emits !isOpen to orderConfirmLiveData.
                UserSession.setOrderConfirmation(if (isOpen) "1" else "0")
                orderConfirmLiveData.setValue(!isOpen)
                sensorsData("Order Confirmation", isOpen)
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }
}
