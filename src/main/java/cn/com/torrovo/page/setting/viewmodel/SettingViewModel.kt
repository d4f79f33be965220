/*
 * On creation it checks the app version and, for a logged-in user, loads the server-side settings
 * list. Results reach the UI through three LiveData fields, while the screenshot-sharing toggle is
 * reported through sendEvent under EVENT_SCREENSHOT. getUserSettingInfo compares the server's
 * us0027 item with the flag kept in SpManager and, when they differ, calls userSetItemSet to push
 * the local value. userSetItemSet stores the flag locally first, then reports the save outcome as
 * an event.
 */
package cn.com.torrovo.page.setting.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.requestNetWithLoadingDefaults
import unnamed.ApiClient
import cn.com.torrovo.common.storage.SpManager
import unnamed.UserSession
import cn.com.torrovo.data.init.AppVersionData
import cn.com.torrovo.data.init.AppVersionObj
import cn.com.torrovo.data.profile.UserSettingObjBean
import cn.com.torrovo.util.GsonUtil
import unnamed.ThemeHelper
import unnamed.ToastUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.lifecycle.MutableLiveData

class SettingViewModel : BaseViewModel() {
    /**
     * Set only when the version response's obj has id 1; it holds that response's message instead
     * of posting to checkVerLiveData.
     */
    var checkVersionMsgInfo: String? = null
    val checkVerLiveData = MutableLiveData<AppVersionObj?>()
    val syncUserSettingLiveData = MutableLiveData<ArrayList<UserSettingObjBean>?>()
    val unbindSrcLiveData = MutableLiveData<Boolean>()
    
    init {
        if (UserSession.isLoggedIn()) {
            getUserSettingInfo()
        }
        // Runs whatever the login state.
        checkVersionApi()
    }

    fun checkVersionApi() {
        val map = hashMapOf<String, Any>(
            "versionName" to ThemeHelper.getVersionName(),
            "apkType" to "android"
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().checkApkVersion(map) },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    val obj = (response.data as? AppVersionData)?.obj
                    // A null obj takes the else branch, so observers receive null.
                    if (obj?.id == 1) {
                        checkVersionMsgInfo = response.message()
                    } else {
                        checkVerLiveData.setValue(obj)
                    }
                }
            })
    }

    fun getUserSettingInfo() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getUserSettingItems() },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    // The full list is posted before the sync check, even when it is null.
                    syncUserSettingLiveData.setValue(
                        response.data as ArrayList<UserSettingObjBean>?)
                    val mListItem = (response.data as? ArrayList<UserSettingObjBean>)
                        ?.find { it.code == "us0027" }
                    val value = mListItem?.value
                    // The server value counts as enabled unless it is exactly "0", so a missing
                    // item reads as enabled; e.g. local false against server "1" differs and
                    // pushes false.
                    if (SpManager.getScreenshotShareEnable() != (value != "0")) {
                        // The local flag wins: the server is updated to match it, not the reverse.
                        userSetItemSet(SpManager.getScreenshotShareEnable())
                    }
                }
            })
    }

    fun unbindPhoneApi() {
        requestNetWithLoadingDefaults(
            request = {
                // the body is an empty JSON object
                val emptyBody = hashMapOf<String, Any>()
                ApiClient.hgwApi().unbindPhone(
                    GsonUtil.toJson(emptyBody).toRequestBody("application/json".toMediaTypeOrNull())
                )
            },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                } else {
                    unbindSrcLiveData.setValue(true)
                }
            },
            showLoading = true)
    }

    fun userSetItemSet(isCan: Boolean) {
        // Stored before the request, so the local flag holds the new value even if saving fails.
        SpManager.setScreenshotShareEnable(isCan)
        val map = hashMapOf("code" to "us0027", "value" to if (isCan) "1" else "0")
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().saveUserSetItem(map) },
            onSuccess = { response ->
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.message())
                    // Failure and error both emit the opposite of isCan so observers can restore
                    // the previous toggle state.
                    sendEvent(DataEvent(EVENT_SCREENSHOT, !isCan))
                } else {
                    sendEvent(DataEvent(EVENT_SCREENSHOT, isCan))
                }
            },
            onError = {
                sendEvent(DataEvent(EVENT_SCREENSHOT, !isCan))
            })
    }

    companion object {
        const val EVENT_SCREENSHOT = "event_screenshot"
    }
}
