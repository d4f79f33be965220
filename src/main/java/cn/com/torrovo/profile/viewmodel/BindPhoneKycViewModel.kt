/*
 * Keeps the country code, dialing number and country name of signUpRequestBean in step with
 * SpManager, and publishes the dialing number through areaCodeLiveData. initAreaCode uses the
 * stored values when a stored number exists. Otherwise it asks the server for the country list and
 * picks the entry whose countryCode equals the device locale's country. A blank locale, an
 * unsuccessful response, a request error, a thrown exception or a miss while the bean's code is
 * blank all fall back to GB, 44 and United Kingdom. Set signUpRequestBean before initAreaCode, or
 * the safe calls skip the bean while SpManager is still written.
 */
package cn.com.torrovo.profile.viewmodel

import androidx.lifecycle.LiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.login.SignUpRequestBean
import unnamed.ApiClient
import unnamed.AppContextProvider
import androidx.lifecycle.MutableLiveData as AppMutableLiveData
import unnamed.LocaleResolver
import unnamed.StringUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class BindPhoneKycViewModel : BaseViewModel() {

    var signUpRequestBean: SignUpRequestBean? = null

    private val _areaCodeLiveData = AppMutableLiveData<String>()
    val areaCodeLiveData: LiveData<String> = _areaCodeLiveData

    fun initAreaCode() {
        var defAreaCode = SpManager.getCountryCode("GB")
        var defAreaNumber = SpManager.getCountryNum()
        // The seed name is "United Kingdom" only when the stored number is "44"; for any other
        // number an empty string is passed to SpManager.getCountryName.
        var spAreaCode = if (defAreaNumber == "44") "United Kingdom" else ""
        spAreaCode = SpManager.getCountryName(spAreaCode)
        // Only a blank or missing stored number reaches the server; once any path below stores a
        // number, later calls take the else branch.
        if (defAreaNumber.isNullOrBlank()) {
            getAreaCodeApi()
        } else {
            signUpRequestBean?.countryCode = defAreaCode
            signUpRequestBean?.countryNum = defAreaNumber
            signUpRequestBean?.countryName = spAreaCode
            _areaCodeLiveData.setValue(StringUtils.ifNull(signUpRequestBean?.countryNum, defAreaNumber))
        }
    }

    private fun setDefaultAreaCode() {
        signUpRequestBean?.countryCode = "GB"
        signUpRequestBean?.countryNum = "44"
        signUpRequestBean?.countryName = "United Kingdom"
        SpManager.setCountryNum("44")
        SpManager.setCountryName("United Kingdom")
        SpManager.setCountryCode("GB")
        UserSession.setCountryCode("GB")
        UserSession.setCountryNum("44")
        _areaCodeLiveData.setValue(StringUtils.ifNull(signUpRequestBean?.countryNum, "44"))
    }

    private fun getAreaCodeApi() {
        runCatching {
            val locale = LocaleResolver.getSystemLocale(AppContextProvider.getContext())
            val check = locale?.country
            // runCatching is inline, so this return leaves getAreaCodeApi entirely and the request
            // is never sent.
            if (check.isNullOrBlank()) {
                setDefaultAreaCode()
                return
            }

            // onFailure below covers exceptions thrown in this block, such as the locale lookup.
            // Failures the helper reports go through onError instead.
            requestNetWithLoadingDefaults(
                request = { ApiClient.hgwApi().selectCountryNumberClassify() },
                onSuccess = { bean ->
                    if (!bean.isSuccess) {
                        setDefaultAreaCode()
                        return@requestNetWithLoadingDefaults
                    }

                    val list = bean.data() ?: arrayListOf()
                    var matched = false
                    // take the first area code whose country matches the device locale
                    outer@ for (item in list) {
                        // Null groups and null inner lists count as empty, so they are skipped
                        // rather than thrown on.
                        val countryList = item?.list ?: arrayListOf()
                        for (cBean in countryList) {
                            if (cBean.countryCode == check) {
                                setAreaCodeData(cBean)
                                matched = true
                                break@outer
                            }
                        }
                    }
                    if (!matched && signUpRequestBean?.countryCode.isNullOrBlank()) {
                        setDefaultAreaCode()
                    }
                },
                onError = {
                    setDefaultAreaCode()
                }
            )
        }.onFailure {
            setDefaultAreaCode()
        }
    }

    /**
     * The bean gets the raw values, SpManager gets nulls as empty strings, and UserSession gets
     * the raw values. The bean is written first because the emitted value is read back from it,
     * with "44" as fallback.
     */
    fun setAreaCodeData(countryBean: SelectCountryNumberObjDetail) {
        signUpRequestBean?.countryCode = countryBean.countryCode
        signUpRequestBean?.countryNum = countryBean.countryNum
        signUpRequestBean?.countryName = countryBean.countryName
        SpManager.setCountryNum(countryBean.countryNum.orEmpty())
        SpManager.setCountryName(countryBean.countryName.orEmpty())
        SpManager.setCountryCode(countryBean.countryCode.orEmpty())
        UserSession.setCountryCode(countryBean.countryCode)
        UserSession.setCountryNum(countryBean.countryNum)
        _areaCodeLiveData.setValue(StringUtils.ifNull(signUpRequestBean?.countryNum, "44"))
    }

}
