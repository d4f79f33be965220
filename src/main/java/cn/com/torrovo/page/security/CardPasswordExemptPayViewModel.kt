/*
 * Requests the current user's touch-ID bind status and updates the frictionless payment setting
 * for this device, each through requestNetWithLoadingDefaults with a loading dialog. Request
 * parameters are built as maps and turned into JSON objects with Gson. Failed responses show the
 * server message as a toast. Successful results reach observers through sendEvent, as DataEvents
 * keyed by the companion constants.
 */
package cn.com.torrovo.page.security

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.CardBindData
import cn.com.torrovo.data.card.CardPaySettingData
import cn.com.torrovo.util.GsonUtil
import unnamed.UserSession
import unnamed.ApiClient
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserIdMatcher
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

class CardPasswordExemptPayViewModel : BaseViewModel() {
    companion object {
        const val CARD_OPEN_PASSWORD_EXEMPT_EVENT: String = "CARD_OPEN_PASSWORD_EXEMPT_EVENT"
        const val EVENT_KEY_OPEN_RESULT: String = "EVENT_KEY_OPEN_RESULT"
        const val EVENT_KEY_CLOSE_RESULT: String = "EVENT_KEY_CLOSE_RESULT"
        const val EVENT_KEY_BIND_INFO_RESULT: String = "EVENT_KEY_BIND_INFO_RESULT"
    }

    var cardPaySettingData: CardPaySettingData? = null

    fun requestUserBindInfoApi() {
        requestNetWithLoadingDefaults(
            request = {
                val params = mapOf(
                    "userId" to UserSession.getUserId(),
                    "deviceId" to ThemeHelper.getDeviceId()
                )
                ApiClient.hgwApi().selectByUserIdAndDeviceId(GsonUtil.getGson().toJsonTree(params).asJsonObject)
            },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    // dismissOnSuccess is false below, so this request hides the loading dialog
                    // itself on failure instead of relying on the default handling.
                    loadingChange.showDialog.postValue(false)
                } else {
                    //userId一致且touchIdBind为true时表示已绑定
                    val isTouchIdBound = UserIdMatcher.isCurrentUser(
                        response.data()?.userId.ifNull()
                    ) && response.data()?.touchIdBind == true
                    // Bound only when the returned userId matches the current user and touchIdBind
                    // is exactly true, so a null data body or a null touchIdBind sends false.
                    sendEvent(DataEvent(EVENT_KEY_BIND_INFO_RESULT, isTouchIdBound))
                }
            },
            showLoading = true,
            dismissOnSuccess = false
        )
    }

    /**
     * The four arguments are sent unchanged, together with the device id, as one JSON object.
     */
    fun updatePaySettingApi(
        isFrictionless: Int,
        srcId: String,
        sign: String,
        verifyMethod: String
    ) {
        requestNetWithLoadingDefaults(
            request = {
                val params = mapOf(
                    "deviceId" to ThemeHelper.getDeviceId(),
                    "isFrictionless" to isFrictionless,
                    "srcId" to srcId,
                    "sign" to sign,
                    "verifyMethod" to verifyMethod
                )
                ApiClient.hgwApi().updatePaymentSetting(GsonUtil.getGson().toJsonTree(params).asJsonObject)
            },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                } else {
                    // Only 0 is treated as closing; any other value, such as 1, sends the
                    // open-result event. Both events carry response.data.
                    if (isFrictionless == 0) {
                        //关闭
                        sendEvent(DataEvent(EVENT_KEY_CLOSE_RESULT, response.data))
                    } else {
                        //开启
                        sendEvent(DataEvent(EVENT_KEY_OPEN_RESULT, response.data))
                    }
                }
            },
            showLoading = true
        )
    }
}
