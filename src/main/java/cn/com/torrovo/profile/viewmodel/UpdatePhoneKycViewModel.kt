/*
 * Holds the phone-number country choice for a sign-up request and fetches a withdraw restriction
 * message. getWithdrawRestrictionMsgApi posts the session token and a type as JSON, then either
 * toasts the failure message or publishes the returned text. setAreaCodeData copies a picked
 * country into signUpRequestBean, saves it to SpManager and publishes the dialing code.
 * setDefaultAreaCode reads those saved values back with GB/44 defaults. signUpRequestBean must be
 * assigned first, or the bean writes are skipped and the published code is 44.
 */
package cn.com.torrovo.profile.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ObservableData
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class UpdatePhoneKycViewModel : BaseViewModel() {

    /**
     * Null until a caller sets it; every write through ?. is skipped while it is null.
     */
    var signUpRequestBean: SignUpRequestBean? = null

    val areaCodeLiveData = ObservableData<String>()
    val getWithdrawRestrictionMsgSuccessLiveData = ObservableData<String>()

    fun getWithdrawRestrictionMsgApi(type: Int) {
        val params = hashMapOf<String, Any>().apply {
            set("userToken", UserSession.getToken())
            set("type", type)
        }
        requestNetWithLoadingDefaults(
            request = {
                val jsonObject = GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.hgwApi().getWithdrawRestrictionMessage(jsonObject)
            },
            onSuccess = { result ->
                if (!result.isSuccess) {
                    // On failure the LiveData is left untouched, so observers only receive
                    // successful results.
                    ToastUtils.showToast(result.message())
                } else {
                    // Can publish null when the response has no data or no obj.
                    getWithdrawRestrictionMsgSuccessLiveData.value = result.data?.obj
                }
            }
        )
    }

    fun setAreaCodeData(countryBean: SelectCountryNumberObjDetail) {
        signUpRequestBean?.countryCode = countryBean.countryCode
        signUpRequestBean?.countryNum = countryBean.countryNum
        signUpRequestBean?.countryName = countryBean.countryName
        // Saved so that setDefaultAreaCode can restore this choice later.
        SpManager.setCountryNum(StringUtils.ifNull(countryBean.countryNum))
        SpManager.setCountryName(StringUtils.ifNull(countryBean.countryName))
        SpManager.setCountryCode(StringUtils.ifNull(countryBean.countryCode))
        // Falls back to dialing code 44 when no country number is set
        areaCodeLiveData.value = StringUtils.ifNull(signUpRequestBean?.countryNum, "44")
    }

    fun setDefaultAreaCode() {
        // ifEmpty replaces only empty stored values, so with nothing saved the bean gets GB and
        // 44, while countryName stays empty.
        signUpRequestBean?.countryCode = SpManager.getCountryCode().ifEmpty { "GB" }
        signUpRequestBean?.countryNum = SpManager.getCountryNum().ifEmpty { "44" }
        signUpRequestBean?.countryName = SpManager.getCountryName()
        areaCodeLiveData.value = StringUtils.ifNull(signUpRequestBean?.countryNum, "44")
    }

}
