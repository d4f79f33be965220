/*
 * Pages through one card's operation history. requestCardOperationHistory asks for page 1 on a
 * refresh, or else for the page after the last one loaded. It appends the rows to historyList and
 * posts a copy of the whole list in a UiState. pageNum moves forward only after a successful
 * answer, so a failed load-more asks for the same page again. Error states carry the rows already
 * loaded.
 */
package cn.com.torrovo.ui.card.manage.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.CardOperationHistoryItemBean
import cn.com.torrovo.util.GsonUtil
import unnamed.ApiClient
import unnamed.UiState
import unnamed.requestNetWithLoadingDefaults

/**
 * The operation history of one card, a page at a time. Each state comes with whether it answers a
 * refresh (true) or a further page (false); the list handed on holds every row loaded so far.
 */
class CardOperationHistoryViewModel : BaseViewModel() {

    var cardId: String = ""

    val cardOperationHistoryListLiveData by lazy { MutableLiveData<Pair<Boolean, UiState<*>>>() }

    private val historyList = mutableListOf<CardOperationHistoryItemBean>()
    /**
     * Last page loaded successfully; it starts at 1, so the first load-more asks for page 2.
     */
    private var pageNum = 1

    fun requestCardOperationHistory(isRefresh: Boolean) {
        val page = if (isRefresh) 1 else pageNum + 1
        // Loading is posted only for a refresh with nothing loaded yet; refreshing a filled list
        // keeps its rows on screen.
        if (isRefresh && historyList.isEmpty()) {
            cardOperationHistoryListLiveData.value = Pair(true, UiState.Loading)
        }
        val params = mapOf(
            "cardId" to cardId,
            "pageNum" to page,
            "pageSize" to PAGE_SIZE
        )
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().getOperateList(GsonUtil.getGson().toJsonTree(params).asJsonObject)
            },
            onSuccess = {
                if (!it.isSuccess) {
                    cardOperationHistoryListLiveData.value =
                        Pair(isRefresh, UiState.Error(it.message(), historyList.toList()))
                    return@requestNetWithLoadingDefaults
                }
                pageNum = page
                if (isRefresh) historyList.clear()
                historyList.addAll(it.data?.list.orEmpty())
                val rows = historyList.toList()
                cardOperationHistoryListLiveData.value = when {
                    // A load-more can end up here only when no rows had been loaded before.
                    rows.isEmpty() -> Pair(isRefresh, UiState.Empty)
                    isRefresh -> Pair(true, UiState.Refresh(rows))
                    else -> Pair(false, UiState.LoadMore(rows))
                }
            },
            onError = {
                cardOperationHistoryListLiveData.value =
                    Pair(isRefresh, UiState.Error(it.message, historyList.toList()))
            },
            showLoading = false
        )
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
