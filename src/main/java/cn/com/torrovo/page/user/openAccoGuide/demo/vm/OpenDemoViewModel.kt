/*
 * Runs the network requests of the demo-account opening and reset flow and passes results to the
 * screen through LiveData and sendEvent. tempData supplies platform, account type and currency to
 * both the same-name query and the edit call, so it has to be set before either runs.
 * sameNameAccountQueryApi calls accountDemoEditAccountApi only when no active or under-review
 * account is reported. A successful edit ends by posting true to resetSuccessLiveData. The title
 * and platform data requests are separate and publish into their own LiveData.
 */
package cn.com.torrovo.page.user.openAccoGuide.demo.vm

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.Currency
import cn.com.torrovo.data.account.OpenAccountData
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatFormAccountType
import cn.com.torrovo.data.account.PlatformTypeObj
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults

class OpenDemoViewModel: BaseViewModel() {
    /**
     * Created lazily with an empty OpenAccountData as its initial value, so the first observer
     * receives a non-null object.
     */
    val openAccountData by lazy { MutableLiveData<OpenAccountData>(OpenAccountData()) }
    /**
     * Both request builders read it with safe calls, so a null tempData still produces a full
     * parameter map, with each value passed through StringUtils.ifNull.
     */
    var tempData: OpenAccountData? = null
    //平台列表
    var platDataList = mutableListOf<PlatFormAccountDataOld.Obj>()
    //账户类型列表
    var typeDataList = mutableListOf<PlatFormAccountType>()
    //货币列表
    var currencyDataList = mutableListOf<Currency>()
    // 标题
    var platTitleLiveData = MutableLiveData<PlatformTypeObj?>()
    // 详情
    var platTypeCurrencyLiveData = MutableLiveData<ArrayList<PlatFormAccountDataOld.Obj>?>()
    // 是否重置
    var isReset = 0
    var accountCd:String? = null
    // 重置成功
    val resetSuccessLiveData = MutableLiveData<Boolean>()

    //账户重置
    fun accountDemoEditAccountApi() {
        // Gson serialises this map into a JSON body. getPlatFormAccountTypeCurrencyApi instead
        // hands its map to the API directly.
        val params = HashMap<String, Any?>()
        params["token"] = UserSession.getToken()
        params["tradingPlatform"] = StringUtils.ifNull(tempData?.platform)
        params["accountType"] = StringUtils.ifNull(tempData?.accountType)
        params["currency"] = StringUtils.ifNull(tempData?.currency)

        // Sent unchanged from the isReset field, which starts at 0.
        params["isReset"] = isReset

        requestNetWithLoadingDefaults(
            request = {
                val requestBody = GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.networkApi().editAccount(requestBody)
            },
            onSuccess = { response ->
                if (response.isSuccess) {
                    // Only true is ever posted here. A failure instead shows the server message
                    // and hides the loading state.
                    resetSuccessLiveData.setValue(true)
                } else {
                    ToastUtils.showToast(response.message())
                    hideLoading()
                }
            },
            showLoading = true)
    }

    fun getAccountTypeTitleApi(){
        // No showLoading argument is passed, so requestNetWithLoadingDefaults' own default
        // applies. The other three requests pass true.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().getAccountTypeTitle()
            },
            onSuccess = { response ->
                if (response.isSuccess) {
                    platTitleLiveData.setValue(response.data)
                } else {
                    ToastUtils.showToast(response.message())
                }
            })
    }

    fun getPlatFormAccountTypeCurrencyApi(){
        val params = HashMap<String, Any?>()
        // The type is fixed at "1".
        params["type"] = "1"

        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().getPlatFormAccountTypeCurrency(params)
            },
            onSuccess = { response ->
                if (response.isSuccess) {
                    platTypeCurrencyLiveData.setValue(response.data)
                } else {
                    ToastUtils.showToast(response.message())
                }
            },
            showLoading = true)
    }

    //查询同名账户
    fun sameNameAccountQueryApi() {
        val params = HashMap<String, Any?>()
        params["tradingPlatform"] = StringUtils.ifNull(StringUtils.ifNull(tempData?.platform))
        params["accountType"] = StringUtils.ifNull(tempData?.accountType)
        params["currency"] = StringUtils.ifNull(tempData?.currency)
        // Hard-coded false, so this query always concerns demo accounts. The other three fields
        // match the edit call's parameters.
        params["isLiveAccount"] = false

        requestNetWithLoadingDefaults(
            request = {
                val requestBody = GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.networkApi().sameNameAccountQuery(requestBody)
            },
            onSuccess = { response ->
                if (response.isSuccess) {
                    // There are three outcomes. A non-empty activeAccountId sends the confirm
                    // event carrying that id. Otherwise, existUnderReviewAccount true sends the
                    // reject event. Anything else goes on to accountDemoEditAccountApi. This
                    // includes null data, because activeAccountId is then null and null == true is
                    // false.
                    if(response.data?.activeAccountId.isNullOrEmpty()){
                        if (response.data?.existUnderReviewAccount == true){
                            sendEvent(DataEvent("event_tag_open_same_name_query_repeat_reject"))
                        }else{
                            accountDemoEditAccountApi()
                        }
                    }else{
                        sendEvent(DataEvent("event_tag_open_same_name_query_repeat_confirm", response.data?.activeAccountId))
                    }
                } else {
                    ToastUtils.showToast(response.message())
                }
            },
            showLoading = true)
    }
}
