/*
 * Loads the user's touch id binding state and the device's payment setting as soon as it is
 * created, and saves bind or unbind requests. The payment setting goes out through
 * paySettingLiveData, and binding outcomes go out as DataEvents keyed by the companion constants.
 * bindKeyApi and unBindKeyApi each build a parameter map and pass it to updateBindSetting, which
 * makes the same save call for either direction.
 */
package cn.com.torrovo.page.security

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.data.card.CardPaySettingData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.card.CardBindData
import cn.com.torrovo.util.GsonUtil
import unnamed.ApiClient
import unnamed.RequestIdFactory
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.TouchIdBindingManager
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

class CardPaySettingViewModel : BaseViewModel() {
    /**
     * 查询支付设置
     */
    val paySettingLiveData: MutableLiveData<CardPaySettingData?> by lazy {
        MutableLiveData<CardPaySettingData?>()
    }

    /**
     * Both queries are issued as soon as the view model is created, user bind info first.
     */
    init {
        requestUserBindInfoApi()
        requestPaySettingApi()
    }

    fun bindKeyApi(publicKey: String?, businessId: String?) {
        val paramsMap: MutableMap<String, Any?> = mutableMapOf(
            "userId" to UserSession.getUserId(),
            "deviceId" to ThemeHelper.getDeviceId(),
            "deviceType" to 0,
            "touchIdBind" to true,
            "encryptKey" to publicKey.ifNull(),
            "requestId" to RequestIdFactory.create()
        )
        // businessId is added only when given; a null one is left out of the request rather than
        // sent as null.
        businessId?.let {
            paramsMap["businessId"] = it
        }
        updateBindSetting(paramsMap = paramsMap.toMap(),bindType = true)
    }
    /**
     * Sends touchIdBind false with an empty encryptKey and no businessId.
     */
    fun unBindKeyApi() {
        val paramsMap: Map<String, Any?> = mapOf(
            "userId" to UserSession.getUserId(),
            "deviceId" to ThemeHelper.getDeviceId(),
            "deviceType" to 0,
            "touchIdBind" to false,
            "encryptKey" to "",
            "requestId" to RequestIdFactory.create()
        )
        updateBindSetting(paramsMap = paramsMap, bindType = false)
    }

    /**
     * Failure events carry !bindType, the opposite of the requested state, while success carries
     * bindType itself; for example, a bind (true) that the server rejects sends
     * EVENT_KEY_BIND_RESULT_FAIL with false.
     */
    private fun updateBindSetting(paramsMap: Map<String, Any?>,bindType: Boolean){
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().saveUserLiveInformationBinding(GsonUtil.getGson().toJsonTree(paramsMap).asJsonObject)
            },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    // A response that arrives but reports failure shows the server message before
                    // the failure event.
                    ToastUtils.showToast(response.message())
                    sendEvent(DataEvent(EVENT_KEY_BIND_RESULT_FAIL,!bindType))
                } else {
                    sendEvent(DataEvent(EVENT_KEY_BIND_RESULT_OK,bindType))
                }
            },
            onError = {
                sendEvent(DataEvent(EVENT_KEY_BIND_RESULT_FAIL,!bindType))
            }
        )
    }

    fun requestPaySettingApi() {
        requestNetWithLoadingDefaults(
            request = {
                val paramMap = mapOf("deviceId" to ThemeHelper.getDeviceId())
                ApiClient.hgwApi().queryPaymentSetting(
                    GsonUtil.getGson().toJsonTree(paramMap).asJsonObject
                )
            },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    // Only a successful response updates the LiveData; a failed one shows a toast
                    // and keeps the previous value, and with no onError passed, a request error
                    // leaves it untouched too.
                    paySettingLiveData.value = response.data
                }
            }
        )
    }

    fun requestUserBindInfoApi() {
        requestNetWithLoadingDefaults(
            request = {
                val paramMap = mapOf("userId" to UserSession.getUserId(),"deviceId" to ThemeHelper.getDeviceId())
                ApiClient.hgwApi().selectByUserIdAndDeviceId(
                    GsonUtil.getGson().toJsonTree(paramMap).asJsonObject
                )
            },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    // A missing body or a null touchIdBind is stored as false.
                    SpManager.setBindTouchId((response.data() as CardBindData?)?.touchIdBind == true)
                    if ((response.data() as CardBindData?)?.touchIdBind != true) {
                        // When the server reports no binding, the local binding for the current
                        // user is removed before the check below.
                        TouchIdBindingManager.unbind(UserSession.getUserId())
                    }
                    // The event is true only when the server flag is true and
                    // TouchIdBindingManager reports the response's userId as bound; for example,
                    // server true but locally unbound gives false.
                    sendEvent(
                        DataEvent(
                            EVENT_KEY_USER_BIND_RESULT,
                            TouchIdBindingManager.isBound((response.data() as CardBindData?)?.userId.ifNull())&&((response.data() as CardBindData?)?.touchIdBind==true)
                        )
                    )

                }
            })
    }

    companion object {
        const val EVENT_KEY_USER_BIND_RESULT = "EVENT_KEY_USER_BIND_RESULT"
        const val EVENT_KEY_BIND_RESULT_OK = "EVENT_KEY_BIND_RESULT_OK"
        const val EVENT_KEY_BIND_RESULT_FAIL = "EVENT_KEY_BIND_RESULT_FAIL"
    }
}
