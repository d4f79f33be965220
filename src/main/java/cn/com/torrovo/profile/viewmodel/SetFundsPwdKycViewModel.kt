package cn.com.torrovo.profile.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData as AppMutableLiveData
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Sets, changes or resets the funds (withdrawal) password. The new password and the code that
 * verified the user travel in [signUpRequestBean].
 */
class SetFundsPwdKycViewModel : BaseViewModel() {
    var signUpRequestBean: SignUpRequestBean? = null

    /** Carries the optType of the request that succeeded: "0" set, "1" change. */
    val setFundsPwdSuccessLiveData = AppMutableLiveData<String>()

    /** Posted when a forgotten funds password has been reset. */
    val refreshFundsPwdSuccessLiveData = AppMutableLiveData<Boolean>()

    /**
     * [optType] "0" sets a first funds password, "1" changes it and needs [oldFundPwd].
     */
    fun setFundsPwdApi(optType: String, oldFundPwd: String = "") {
        val fundPwd = signUpRequestBean?.fundsPwd ?: ""
        val map = hashMapOf<String, Any>(
            "userToken" to UserSession.getToken(),
            "optType" to optType,
            "oldFundPwd" to oldFundPwd,
            "fundPwd" to fundPwd,
            "confirmPwd" to fundPwd
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().updateFundPassword(map) },
            onSuccess = {
                ToastUtils.showToast(it.message())
                if (it.isSuccess) {
                    setFundsPwdSuccessLiveData.value = optType
                }
            })
    }

    /** Resets a forgotten funds password with the code the user verified. */
    fun forgetFundsPwdApi() {
        val fundPwd = signUpRequestBean?.fundsPwd ?: ""
        val map = hashMapOf<String, Any>(
            "userToken" to UserSession.getToken(),
            "fundPwd" to fundPwd,
            "confirmPwd" to fundPwd,
            "validateCode" to (signUpRequestBean?.smsCode ?: "")
        )
        // Email verification sends txId with authOptType 2, phone verification authOptType 1.
        if (signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
            map["txId"] = signUpRequestBean?.txId ?: ""
            map["authOptType"] = 2
        } else {
            map["authOptType"] = 1
        }
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().forgetSafePassword(map) },
            onSuccess = {
                ToastUtils.showToast(it.message())
                if (it.isSuccess) {
                    refreshFundsPwdSuccessLiveData.value = true
                }
            })
    }
}
