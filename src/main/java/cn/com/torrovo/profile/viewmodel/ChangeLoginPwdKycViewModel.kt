/*
 * Sends a login password change, adding verification fields from signUpRequestBean when required,
 * and fetches a withdraw restriction message by type into a LiveData. After a successful change it
 * shows the server message and sets the exit status in SpManager. It then posts a
 * "login_error_of_token" DataEvent on the default EventBus, carrying the response's type (default
 * "2") and msg. Neither request runs before the other; the bean only shapes the password request.
 */
package cn.com.torrovo.profile.viewmodel

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.event.TokenErrorData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.ChangeUserInfoData
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData as AppMutableLiveData
import org.greenrobot.eventbus.EventBus
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

open class ChangeLoginPwdKycViewModel : BaseViewModel() {
    var signUpRequestBean: SignUpRequestBean? = null
    val getWithdrawRestrictionMsgSuccessLiveData = AppMutableLiveData<String?>()

    fun changeLoginPwdApi(oldPwd: String, newPwd: String) {
        // Identical passwords are rejected locally with a toast, so no request is made.
        if (oldPwd == newPwd) {
            ToastUtils.showToast(getString(R.string.the_new_password_original_password))
            return
        }
        val hashMap = HashMap<String, Any?>()
        hashMap["userPassword"] = oldPwd
        hashMap["userNewPassword"] = newPwd
        // The confirmation field always repeats newPwd, so only the two arguments are compared.
        hashMap["userPasswordConfirm"] = newPwd
        // verification data is sent unless the validate type is 0
        if (signUpRequestBean == null || signUpRequestBean?.validateType != 0) {
            if (signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
                hashMap["txId"] = signUpRequestBean?.txId
                hashMap["authOptType"] = 2
            } else {
                hashMap["authOptType"] = 1
            }
            // The code from smsCode is sent for both branches; the email branch adds txId and
            // marks authOptType 2.
            hashMap["validateCode"] = signUpRequestBean?.smsCode
        }
        requestNetWithLoadingDefaults(
            showLoading = true,
            request = { ApiClient.hgwApi().updatePassword(hashMap as HashMap<String, Any>) },
            onSuccess = { bean ->
                if (!bean.isSuccess) {
                    // A failed change only shows the server message. The exit flag is not set and
                    // no event is posted.
                    ToastUtils.showToast(bean.message())
                    return@requestNetWithLoadingDefaults
                }
                ToastUtils.showToast(bean.message())
                SpManager.setExitStatus(true)
                val data = bean.data()
                val tokenErrorData = TokenErrorData(
                    StringUtils.ifNull(data?.type, "2"),
                    data?.msg ?: ""
                )
                EventBus.getDefault().post(
                    DataEvent(
                        "login_error_of_token",
                        tokenErrorData
                    )
                )
            }
        )
    }

    fun getWithdrawRestrictionMsgApi(type: Int) {
        val hashMap = HashMap<String, Any?>()
        // The token is read at call time and sent with the caller's type in a JSON body built from
        // this map.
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
                    // On failure the LiveData is not updated, so observers keep any earlier value.
                    ToastUtils.showToast(bean.message())
                    return@requestNetWithLoadingDefaults
                }
                val data = bean.data
                getWithdrawRestrictionMsgSuccessLiveData.setValue(data?.obj)
            }
        )
    }
}
