package cn.com.torrovo.page.login.viewmodel.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.login.SignUpRequestBean

/**
 * 注册第一步（手机号）的ViewModel：持有注册请求参数与所选区号。
 */
class SignUpAsicViewModel : BaseViewModel() {

    /**
     * The sign-up request built up across the steps; the screen shares this instance with its
     * SendCodeViewModel.
     */
    var signUpRequestBean: SignUpRequestBean? = null

    // 区号（不带 +）
    private val _areaCodeLiveData = MutableLiveData<String?>()
    val areaCodeLiveData: LiveData<String?> = _areaCodeLiveData

    /**
     * Starts from the area last used on this device, or +44 / GB when none is stored.
     */
    fun setDefaultAreaCode() {
        val countryNum = SpManager.getCountryNum("44")
        setAreaCodeData(
            SelectCountryNumberObjDetail(
                countryCode = SpManager.getCountryCode("GB"),
                countryName = SpManager.getCountryName(if (countryNum == "44") "United Kingdom" else ""),
                countryNum = countryNum
            )
        )
    }

    /**
     * A null choice keeps the current area.
     */
    fun setAreaCodeData(data: SelectCountryNumberObjDetail?) {
        data ?: return
        signUpRequestBean?.apply {
            countryCode = data.countryCode
            countryNum = data.countryNum
            countryName = data.countryName
        }
        _areaCodeLiveData.value = data.countryNum
    }
}
