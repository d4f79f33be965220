package cn.com.torrovo.page.notice.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.ApiClient
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoading
import unnamed.showToast

class NoticeSettingViewModel : BaseViewModel() {
    companion object {
        const val KEY_CLOSE = "0"
        const val KEY_OPEN = "1"
    }

    init {
        msgInAppSettingsApi()
    }

    val disturbLiveData = MutableLiveData<Boolean>()

    /**
     * 更新消息中心、弹窗、横幅设置
     */
    fun msgInAppSettingUpdateApi() {
        requestNetWithLoading({
            // Sends the reverse of the current switch: true asks for KEY_CLOSE, false or unset
            // asks for KEY_OPEN.
            ApiClient.networkApi().updateInAppSettings(
                UserSession.getAccountId(),
                "us0020",
                if (disturbLiveData.value == true) KEY_CLOSE else KEY_OPEN
            )
        }, success = { response ->
            if (response.isSuccess) {
                // Flipped locally only after the server accepts the change.
                disturbLiveData.setValue(!(disturbLiveData.value ?: false))
            } else {
                response.message().showToast()
                // The unchanged value is posted again so observers receive it once more.
                disturbLiveData.setValue(disturbLiveData.value)
            }
        })
    }

    /**
     * 获取消息中心、弹窗、横幅设置
     */
    fun msgInAppSettingsApi() {
        requestNetWithLoading({
            ApiClient.networkApi().getInAppSettings(UserSession.getAccountId())
        }, success = { response ->
            if (response.isSuccess) {
                // A missing "us0020" entry, or any value other than KEY_OPEN, yields false.
                val data = response.data?.obj?.firstOrNull { it.code == "us0020" }?.value
                disturbLiveData.setValue(data == KEY_OPEN)
            } else {
                response.message().showToast()
            }
        })
    }


}
