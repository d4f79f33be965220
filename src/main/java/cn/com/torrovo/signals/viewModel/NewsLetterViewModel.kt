/*
 * Loads a newsletter feed page by page and splits the first page between a banner and the list.
 * The createTime field is the cursor: refresh blanks it before calling newsLetterList, and
 * loadMore calls newsLetterList with the cursor left by the previous page. Each successful
 * response posts a UiState to uiListLiveData, and on refresh it also posts the banner items to
 * bannerLiveData. It then moves the cursor to the last item's createTime. newsLetterAddrecord
 * sends a record for one news id and ignores the outcome.
 */
package cn.com.torrovo.signals.viewModel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.discover.NewsLetterObjData
import unnamed.ApiClient
import unnamed.ThemeHelper
import unnamed.UiState
import androidx.lifecycle.MutableLiveData
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

class NewsLetterViewModel : BaseViewModel() {
    val uiListLiveData: MutableLiveData<UiState<MutableList<NewsLetterObjData>?>> by lazy {
        MutableLiveData<UiState<MutableList<NewsLetterObjData>?>>()
    }
    val bannerLiveData: MutableLiveData<MutableList<NewsLetterObjData>?> by lazy {
        MutableLiveData<MutableList<NewsLetterObjData>?>()
    }
    /**
     * Paging cursor sent as createTime, where blank means the next request is a refresh. An empty
     * page leaves it unchanged, so calling loadMore again after NoMoreData resends the same
     * cursor.
     */
    var createTime = ""

    init {
        refresh()
    }

    fun newsLetterList() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().listNewsletters(
                    hashMapOf<String, Any>(
                        "createTime" to createTime,
                        "timeZone" to ThemeHelper.getTimeZone()
                    )
                )
            },
            onSuccess = { responseResult ->
                if (!responseResult.isSuccess()) {
                    uiListLiveData.setValue(UiState.Error(responseResult.message()))
                    return@requestNetWithLoadingDefaults
                }

                // 获取数据
                val newList = responseResult.data?.obj as? ArrayList<NewsLetterObjData>

                if (!newList.isNullOrEmpty() || !createTime.isBlank()) {
                    // 这里里面判断为刷新
                    if (createTime.isBlank()) {
                        // With more than three items, the first three feed the banner and the rest
                        // the list. For example, 10 items give 3 banner entries and a 7-item list.
                        // With three or fewer, all go to the banner and the list is set empty.
                        if (newList?.size.ifNull() > 3) {
                            // Only non-empty pages reach this point, because a blank cursor with
                            // an empty page goes to the Empty branch instead.
                            bannerLiveData.setValue(newList?.subList(0, 3))
                            uiListLiveData.setValue(
                                UiState.RefreshSuccess(newList?.subList(3, newList.size ))
                            )
                        } else {
                            bannerLiveData.setValue(newList)
                            uiListLiveData.setValue(
                                UiState.RefreshSuccess(mutableListOf<NewsLetterObjData>())
                            )
                        }
                    } else {
                        if (!newList.isNullOrEmpty()) {
                            uiListLiveData.setValue(UiState.LoadMoreSuccess(newList))
                        } else {
                            uiListLiveData.setValue(UiState.NoMoreData(newList))
                        }
                    }

                    if (!newList.isNullOrEmpty()) {
                        // If the last item's createTime is null, the cursor becomes the text
                        // "null". That is not blank, so later calls still count as load-more.
                        createTime = newList.lastOrNull()?.createTime.toString()
                    }
                } else {
                    // Only a refresh that returns no items ends here, and it clears the banner
                    // along with the list.
                    uiListLiveData.setValue(UiState.Empty)
                    bannerLiveData.setValue(null)
                }
            },
            onError = { err ->
                uiListLiveData.setValue(UiState.Error())
            },
            showLoading = false
        )
    }

    fun refresh() {
        createTime = ""
        newsLetterList()
    }

    fun loadMore() {
        newsLetterList()
    }

    fun newsLetterAddrecord(newsId: String) {
        // Passes no onError and an empty onSuccess, so neither the result nor a failure reaches
        // any LiveData.
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().addNewsletterRecord(
                    hashMapOf<String, Any>(
                        "newsId" to newsId
                    )
                )
            },
            onSuccess = { }
        )
    }
}
