/*
 * Keeps a paged news list for the UI and polls for newer items in the background. Construction
 * runs refresh, which fixes a start timestamp and empties the paging key, and then starts a loop
 * that queries the latest news every two minutes. History pages share one query. It treats an
 * empty nextKey as a refresh and any other key as a load-more, posts the matching UiState to
 * uiListLiveData and mirrors the items in dataList. The latest-news poll reads dataList only to
 * decide whether to call sendEvent and leaves the list unchanged.
 */
package cn.com.torrovo.signals.viewModel

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.discover.FxStreetBaseData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ApiClient
import kotlinx.coroutines.Dispatchers
import unnamed.UiState
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults

class FxStreetViewModel(
) : BaseViewModel() {
    /**
     * Holds every item loaded so far, in page order. The poll treats its first element as the
     * newest item.
     */
    val dataList: MutableList<FxStreetBaseData> by lazy { mutableListOf() }
    val uiListLiveData: MutableLiveData<UiState<MutableList<FxStreetBaseData>?>> by lazy {
        MutableLiveData<UiState<MutableList<FxStreetBaseData>?>>()
    }

    /**
     * Paging cursor from the last response, where empty means the next history query is a refresh.
     * A response without nextKey resets it to empty, so the following loadMore also clears and
     * reloads the list.
     */
    private var nextKey = ""
    private var timeCurrentTimeMillis = System.currentTimeMillis()
    private var pageSize = 20
    private var isTaskRunning = true

    init {
        refresh()
        startPeriodicTask()
    }

    /**
     * 查询历史数据
     */
    private fun queryFxStreetHistoryList() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().getNewsHistory(
                    startTime = timeCurrentTimeMillis.toString(),
                    pageSize = pageSize,
                    nextKey = nextKey
                )
            },
            onSuccess = { responseResult ->
                if (!responseResult.isSuccess()) {
                    uiListLiveData.setValue(UiState.Error(responseResult.message()))
                    return@requestNetWithLoadingDefaults
                }

                // 获取数据
                val newList = responseResult.data?.dataList as? ArrayList<FxStreetBaseData>

                if (!newList.isNullOrEmpty() || pageSize != 1) {
                    // 这里里面判断为刷新
                    if (nextKey.isEmpty()) {
                        // Because pageSize is not 1, a null or empty page also lands here, so a
                        // refresh that returns no items still posts RefreshSuccess and empties
                        // dataList.
                        uiListLiveData.setValue(UiState.RefreshSuccess(newList))
                        dataList.clear()
                        dataList.addAll(newList ?: emptyList())
                    } else {
                        if (!newList.isNullOrEmpty()) {
                            uiListLiveData.setValue(UiState.LoadMoreSuccess(newList))
                        } else {
                            uiListLiveData.setValue(UiState.NoMoreData(newList))
                        }
                        dataList.addAll(newList ?: emptyList())
                    }

                    nextKey = responseResult.data?.nextKey ?: ""
                } else {
                    uiListLiveData.setValue(UiState.Empty)
                }
            },
            onError = { err ->
                uiListLiveData.setValue(UiState.Error())
            },
            showLoading = false
        )
    }

    /**
     * 查询最新数据
     */
    private fun queryFxStreetLatestList() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().listLatestNews()
            },
            onSuccess = { responseResult ->
                if (!responseResult.isSuccess()) {
                    uiListLiveData.setValue(UiState.Error(responseResult.message()))
                    return@requestNetWithLoadingDefaults
                }

                // 获取数据
                val currentList = dataList.toList()
                this@FxStreetViewModel.viewModelScope.launch(Dispatchers.Default) {
                    // Keeps only items newer than the snapshot's first element whose id is not
                    // already listed, and a missing pubTime counts as 0. For example, if the first
                    // item has pubTime 1000, incoming items at 900 and 1200 leave only the 1200
                    // one, unless its id is already present.
                    val newList = (responseResult.data as? ArrayList<FxStreetBaseData>)?.filter {
                        (it.pubTime ?: 0L) > (currentList.getOrNull(0)?.pubTime ?: 0L)
                    }?.filter { new ->
                        currentList.none { it.id == new.id }
                    }

                    // 有新数据时发送事件
                    if (newList.orEmpty().isNotEmpty()) {
                        sendEvent(Unit)
                    }
                }
            },
            showLoading = false
        )
    }

    fun refresh() {
        nextKey = ""
        timeCurrentTimeMillis = System.currentTimeMillis()

        queryFxStreetHistoryList()
    }

    fun loadMore() {
        queryFxStreetHistoryList()
    }

    fun startPeriodicTask() {
        viewModelScope.launch {
            // 每两分钟查询一次最新数据
            while (isTaskRunning) {
                // The first poll runs only after one full delay and not at construction.
                delay(120 * 1000)
                queryFxStreetLatestList()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        isTaskRunning = false
    }
}
