package cn.com.torrovo.profile.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData as AppMutableLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The change-e-mail page: the withdrawal restriction that a change of e-mail brings, shown above
 * the form.
 */
class UpdateEmailKycViewModel : BaseViewModel() {
    val getWithdrawRestrictionMsgSuccessLiveData = AppMutableLiveData<String?>()

    fun getWithdrawRestrictionMsgApi(type: Int) {
        val hashMap = HashMap<String, Any?>()
        hashMap["userToken"] = UserSession.getToken()
        hashMap["type"] = type
        requestNetWithLoadingDefaults(
            request = {
                val body = GsonUtil.toJson(hashMap)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.hgwApi().getWithdrawRestrictionMessage(body)
            },
            onSuccess = { bean ->
                if (!bean.isSuccess) {
                    ToastUtils.showToast(bean.message())
                    return@requestNetWithLoadingDefaults
                }
                getWithdrawRestrictionMsgSuccessLiveData.setValue(bean.data?.obj)
            }
        )
    }
}
