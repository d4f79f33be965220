package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.discover.NewsLetterObjData
import unnamed.UserSession
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.ThemeHelper
import unnamed.UiState
import unnamed.requestNetWithLoading

/**
 * Fetches news related to one product and publishes the outcome as a UiState through
 * uiListLiveData.
 */
class KLineAnalysisViewModel : BaseViewModel() {

    val uiListLiveData by lazy { MutableLiveData<UiState<ArrayList<NewsLetterObjData>>>() }

    fun loadData(nameEn: String) {
        // nameEn is sent as both productCode and productName. The user token is added only when
        // the session is logged in.
        requestNetWithLoading(
            api = {
                val param = hashMapOf(
                    "productCode" to nameEn,
                    "productName" to nameEn,
                    "timeZone" to ThemeHelper.getTimeZone().toString()
                ).apply {
                    if (UserSession.isLoggedIn()) {
                        this["userToken"] = UserSession.getToken()
                    }
                }
                ApiClient.networkApi().listRelatedProducts(param)
            },
            success = { response ->
                if (response.isSuccess) {
                    // Reached only when isSuccess is true; otherwise nothing is posted and the
                    // previous state stays.
                    val dataList = response.data?.obj?.productNews as? ArrayList<NewsLetterObjData>
                    // The safe cast yields null unless productNews is an ArrayList, and a null or
                    // empty list posts Empty.
                    if (dataList.isNullOrEmpty()) {
                        uiListLiveData.postValue(UiState.Empty)
                    } else {
                        uiListLiveData.postValue(UiState.Success(dataList))
                    }
                }
            }, error = {
                uiListLiveData.postValue(UiState.Error())
            })
    }

}
