package cn.com.torrovo.page.notice.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.msg.NoticeBean
import unnamed.ApiClient
import unnamed.UiState
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoading
import unnamed.showToast

class NoticeItemViewModel(): BaseViewModel()  {

    val uiListLiveData by lazy { MutableLiveData<UiState<*>?>() }
    var type: String = ""
    private var page = 1

    fun refresh() {
        // Page 1 makes the response arrive as Refresh or Empty instead of being appended.
        page = 1
        msgInAppListApi()
    }

    fun loadMore() {
        // The page is raised before the request, so the response branches read the new number.
        page++
        msgInAppListApi()
    }

    /**
     * 消息列表
     */
    private fun msgInAppListApi() {
        requestNetWithLoading({
            // Pages hold 10 items.
            ApiClient.networkApi().listInAppMessages(UserSession.getAccountId(), type,page,10)
        }, success = { response ->
            if (response.isSuccess) {
                // Missing data, or obj of another type, gives null and is treated as an empty
                // list.
                val items = response.data?.obj as? ArrayList<NoticeBean>
                if(items.isNullOrEmpty() && page == 1){
                    uiListLiveData.setValue(UiState.Empty)
                }else{
                    if (page == 1) {
                        uiListLiveData.setValue(UiState.Refresh(items))
                    }else{
                        // An empty later page marks the end of the list.
                        if (items.isNullOrEmpty()) {
                            uiListLiveData.setValue(UiState.NoMore(items))
                        } else {
                            uiListLiveData.setValue(UiState.LoadMore(items))
                        }
                    }
                }
            } else {
                // A failed response only shows a toast; no list state is posted.
                if (page > 1) page--
                response.message().showToast()
            }
        }, error = {
            if (page > 1) page--
            uiListLiveData.setValue(UiState.Error<Nothing>())
        })
    }

    /**
     * 消息标记已读
     */
    fun msgInAppReadApi(id: String) {
        requestNetWithLoading({
            ApiClient.networkApi().readInAppMessage(id, UserSession.getAccountId())
        }, success = { response ->

        })
    }




}
