/*
 * Requests a live-information binding application, then checks a later OTP notice against the
 * stored response to release its business id. handleBindingApplyOtpResult reads the LiveData, so
 * it emits only after userLiveInformationBindingApplyApi has stored a response. The id passes
 * through a one-slot replayed SharedFlow that bindingApplyOtpCollectOnce reads once and then
 * clears.
 */
package cn.com.torrovo.page.security

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.card.OtpNoticeBean
import cn.com.torrovo.ui.card.otp.data.UserLiveInformationBindingApplyData
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.LogUtil
import unnamed.ThemeHelper
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class CardPaySettingBindingApplyViewModel : BaseViewModel() {
    /**
     * Holds the whole apply response, successful or not; handleBindingApplyOtpResult later reads
     * its data.
     */
    private val bindingApplyResponseLiveData by lazy {
        MutableLiveData<ApiResponse<UserLiveInformationBindingApplyData>>()
    }

    val bindingApplyLiveData: LiveData<ApiResponse<UserLiveInformationBindingApplyData>>
        get() = bindingApplyResponseLiveData

    /**
     * replay = 1 keeps the latest business id, so a collector that starts after the emit still
     * receives it.
     */
    private val bindingApplyOtpEvent = MutableSharedFlow<String>(replay = 1)

    fun userLiveInformationBindingApplyApi() {
        // Sends userId, deviceId, deviceType 0 and the stored session id as one JSON object; a
        // failed request only logs and raises EVENT_KEY_BINDING_APPLY_FAIL, leaving the stored
        // response as it was.
        requestNetWithLoadingDefaults(
            request = {
                val paramMap = mapOf(
                    "userId" to UserSession.getUserId(),
                    "deviceId" to ThemeHelper.getDeviceId(),
                    "deviceType" to 0,
                    "lnSenserId" to SpManager.getTmxSessionId("")
                )
                ApiClient.hgwApi().applyUserLiveInformationBinding(
                    GsonUtil.getGson().toJsonTree(paramMap).asJsonObject
                )
            },
            onSuccess = {
                LogUtil.d("userLiveInformationBindingApplyApi", it.toString())
                bindingApplyResponseLiveData.setValue(it)

            },
            onError = {
                LogUtil.i("userLiveInformationBindingApplyApi", it.toString())
                sendEvent(DataEvent(EVENT_KEY_BINDING_APPLY_FAIL))
            })
    }

    fun handleBindingApplyOtpResult(otpNoticeBean: OtpNoticeBean?) {
        val srcId      = otpNoticeBean?.srcId                       ?: return
        // With no stored response, data is null, so the srcId check below fails and the method
        // returns.
        val data = bindingApplyResponseLiveData.value?.data()
                as UserLiveInformationBindingApplyData?
        if (srcId != data?.srcId) { return }
        val businessId = data?.businessId                           ?: return

        viewModelScope.launch {
            bindingApplyOtpEvent.emit(businessId)
        }
    }

    suspend fun bindingApplyOtpCollectOnce(onEvent: (businessId: String) -> Unit) {
        // Suspends until an id is emitted, or returns at once with a replayed one.
        val businessId = bindingApplyOtpEvent.first()
        onEvent(businessId)
        // Clearing the replay slot after handling makes the next call wait for a new emission
        // instead of getting the same id again.
        bindingApplyOtpEvent.resetReplayCache()
    }

    companion object {
        const val EVENT_TYPE_BINDING_APPLY = "EVENT_TYPE_BINDING_APPLY"
        const val EVENT_KEY_BINDING_APPLY_FAIL = "EVENT_KEY_BINDING_APPLY_FAIL"
    }
}
