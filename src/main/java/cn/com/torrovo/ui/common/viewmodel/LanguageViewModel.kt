/*
 * Holds the language list and the results of a language change as LiveData for the language
 * screen. getLanguageListApi loads the list, drops entries without a source name and marks the one
 * matching the current locale tag. A change runs through userSetItemSet (server save, then
 * setLanguage) or setLanguage directly. setLanguage posts a Locale, stores the display name, then
 * looks up the country by the stored phone code and posts true whatever the outcome.
 */
package cn.com.torrovo.ui.common.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SelectCountryCodeBean
import cn.com.torrovo.data.profile.LanguageBean
import cn.com.torrovo.data.profile.LanguageObjBean
import java.util.HashMap
import java.util.Locale
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData as AppLiveData
import unnamed.LocaleManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

class LanguageViewModel : BaseViewModel() {

    /**
     * Stays null until the list request succeeds; a failed request leaves it unchanged.
     */
    private val languageListLiveDataDelegate by lazy { AppLiveData<List<LanguageBean>?>() }
    fun getLanguageListLiveData() = languageListLiveDataDelegate
    private val setLanguageLiveData = AppLiveData<Locale>()
    /**
     * Only ever set to true, so observers use it as a signal that the lookup has finished, not as
     * a result.
     */
    private val selectCountryByPhoneCodeLiveData = AppLiveData<Boolean>()
    fun getSelectCountryByPhoneCodeLiveData() = selectCountryByPhoneCodeLiveData
    fun getSetLanguageLiveData() = setLanguageLiveData
    private fun selectCountryByPhoneCodeApi() {
        val hashMap = HashMap<String, Any>()
        hashMap["code"] = SpManager.getCountryNum("44")
        // The area data is stored only when the response succeeds, but true is posted on success,
        // on a failed response and on error, so the screen always moves on.
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().selectCountryByPhoneCode(hashMap)
        }, onSuccess = {
            if (it.isSuccess()) {
                setAreaData(it.data)
            }
            selectCountryByPhoneCodeLiveData.value = true
        }, onError = {
            selectCountryByPhoneCodeLiveData.value = true
        })
    }
    /**
     * SpManager is always written, with each nullable field passed through ifNull. UserSession is
     * updated only for a logged-in user, with the raw nullable values.
     */
    private fun setAreaData(selectCountryCodeBean: SelectCountryCodeBean?) {
        SpManager.setCountryCode(selectCountryCodeBean?.countryCode.ifNull())
        SpManager.setCountryNum(selectCountryCodeBean?.phoneNum.ifNull())
        SpManager.setCountryName(selectCountryCodeBean?.countryName.ifNull())
        if (UserSession.isLoggedIn()){
            UserSession.setCountryCode(selectCountryCodeBean?.countryCode)
            UserSession.setCountryNum(selectCountryCodeBean?.phoneNum)
        }
    }
    fun getLanguageListApi() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().getLanguageList()
        }, onSuccess = {
            if (!it.isSuccess()) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoadingDefaults
            }
            val languageObjBean: LanguageObjBean? = it.data
            val list = languageObjBean?.availableLanguages?.filter { language ->
                !language.sourceLanguageName.isNullOrBlank()
            }
            val selectedItem = list?.firstOrNull { i ->
                i.languageCode == LocaleManager.getLocaleTag()
            }
            selectedItem?.isSelected = true
            getLanguageListLiveData().value = list
        })
    }
    fun setLanguage(model: LanguageBean) {
        // The code is split on underscores. For example, "zh_CN" becomes Locale("zh", "CN") and
        // "en" becomes Locale("en"). With three or more parts only the first and last are used. A
        // null code gives a null list, and the current locale is posted again.
        val list = model.languageCode?.split("_")
        if (list.isNullOrEmpty()) {
            setLanguageLiveData.value = LocaleManager.getLocale()
        } else {
            if (list.size > 1) {
                setLanguageLiveData.value = Locale(list.first(), list.last())
            } else {
                setLanguageLiveData.value = Locale(list.first())
            }
        }
        // The stored display name and the country lookup follow the posted Locale, and the
        // lookup's completion is what makes the screen leave.
        SpManager.setLanguageShowName(model.sourceLanguageName.ifNull())
        selectCountryByPhoneCodeApi()
    }
    /**
     * Sends appLanguageName under a fixed setting code. On failure it shows the message, hides the
     * loading itself and leaves the language unchanged. With dismissOnSuccess false, loading is
     * not dismissed here on success, and the change goes on into setLanguage.
     */
    fun userSetItemSet(model: LanguageBean) {
        val hashMap = HashMap<String, String?>()
        hashMap["code"] = "us0001"
        hashMap["value"] = model.appLanguageName.ifNull()
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().saveUserSetItem(hashMap)
        }, onSuccess = {
            if (!it.isSuccess()) {
                ToastUtils.showToast(it.message())
                hideLoading()
                return@requestNetWithLoadingDefaults
            }
            //修改成功后，再切换语言
            setLanguage(model)
        } , dismissOnSuccess = false)
    }

}
