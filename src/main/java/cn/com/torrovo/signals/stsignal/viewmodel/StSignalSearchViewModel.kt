package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.strategy.SearchStrategyBean
import cn.com.torrovo.data.strategy.StTopBean
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.UiState
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The copy-trading search (StSignalSearchActivity and its tabs): the search text, the state of the
 * search field, the top lists and the paged searches of strategies, signal providers and
 * strategies by symbol.
 */
class StSignalSearchViewModel : BaseViewModel() {

    /** The text in the search field. */
    val inputSearchLiveData = MutableLiveData<CharSequence>()

    /** The tab of StSearchFragment last shown. */
    var selectTab: Int = 0

    /** The symbol that strategies are searched by. */
    var searchText: String? = null

    var searchStrategiesPage: Int = 1
    var searchSignalPage: Int = 1
    var searchStrategiesBySymbolsPage: Int = 1

    val hasInputFlow = MutableStateFlow(false)
    val isEditFocusFlow = MutableStateFlow(false)
    val isSoftInputShowFlow = MutableStateFlow(false)

    /** The clear button shows while the focused field holds text. */
    val clearShowFlow: Flow<Boolean> = combine(hasInputFlow, isEditFocusFlow) { hasInput, focused ->
        hasInput && focused
    }

    private val _clickEventFlow = MutableSharedFlow<Unit>()

    /** A search started from the keyboard's search key. */
    val clickEventFlow: SharedFlow<Unit> = _clickEventFlow

    private val _editorChangeEventFlow = MutableSharedFlow<Unit>()

    /** An edit of the search text. */
    val editorChangeEventFlow: SharedFlow<Unit> = _editorChangeEventFlow

    val topStrategiesLiveData = MutableLiveData<UiState<List<StTopBean>>?>()
    val topSignalLiveData = MutableLiveData<UiState<List<StTopBean>>?>()
    val searchStrategiesLiveData = MutableLiveData<UiState<List<SearchStrategyBean>>?>()
    val searchSignalLiveData = MutableLiveData<UiState<List<SearchStrategyBean>>?>()
    val searchStrategiesBySymbolsLiveData = MutableLiveData<UiState<List<SearchStrategyBean>>?>()

    suspend fun sendClickEvent() {
        _clickEventFlow.emit(Unit)
    }

    suspend fun sendEditorChangeEvent() {
        _editorChangeEventFlow.emit(Unit)
    }

    fun topStrategies() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getTopClickStrategies(UserSession.getStUserId())
        }, onSuccess = {
            topStrategiesLiveData.value = listState(it.isSuccess(), it.message(), it.data(), true)
        }, onError = { topStrategiesLiveData.value = UiState.Error(it.message) }, showLoading = false)
    }

    fun topSignal() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getTopClickSignals(UserSession.getStUserId(), UserSession.getAccountId())
        }, onSuccess = {
            topSignalLiveData.value = listState(it.isSuccess(), it.message(), it.data(), true)
        }, onError = { topSignalLiveData.value = UiState.Error(it.message) }, showLoading = false)
    }

    /** Strategies whose name holds the search text; [isRefresh] for the first page. */
    fun searchStrategies(isRefresh: Boolean) {
        val body = searchBody(inputSearchLiveData.value?.toString(), searchStrategiesPage)
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().searchSignals(body)
        }, onSuccess = {
            searchStrategiesLiveData.value = pageState(it.isSuccess(), it.message(), it.data(), isRefresh)
        }, onError = { searchStrategiesLiveData.value = UiState.Error(it.message) }, showLoading = isRefresh)
    }

    /** Signal providers whose name holds the search text; [isRefresh] for the first page. */
    fun searchSignal(isRefresh: Boolean) {
        val body = searchBody(inputSearchLiveData.value?.toString(), searchSignalPage)
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().searchUsers(body)
        }, onSuccess = {
            searchSignalLiveData.value = pageState(it.isSuccess(), it.message(), it.data(), isRefresh)
        }, onError = { searchSignalLiveData.value = UiState.Error(it.message) }, showLoading = isRefresh)
    }

    /** Strategies that trade the symbol [searchText]; [isRefresh] for the first page. */
    fun searchStrategiesBySymbols(isRefresh: Boolean) {
        val body = JsonObject().apply {
            addProperty("product", searchText)
            addProperty("accountId", UserSession.getAccountId())
            addProperty("pageNum", searchStrategiesBySymbolsPage)
            addProperty("pageSize", PAGE_SIZE)
        }.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().listMonthlySignalsByProduct(body)
        }, onSuccess = {
            searchStrategiesBySymbolsLiveData.value = pageState(it.isSuccess(), it.message(), it.data(), isRefresh)
        }, onError = { searchStrategiesBySymbolsLiveData.value = UiState.Error(it.message) }, showLoading = isRefresh)
    }

    /** Counts a visit to the provider [stUserId]. */
    fun userClickApi(stUserId: String?) {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().clickUser(stUserId)
        }, onSuccess = { }, showLoading = false, silent = true)
    }

    /** Counts a visit to the strategy [strategyId]. */
    fun strategyClickApi(strategyId: String?) {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().clickStrategy(strategyId)
        }, onSuccess = { }, showLoading = false, silent = true)
    }

    private fun searchBody(keyword: String?, page: Int) = JsonObject().apply {
        addProperty("keyword", keyword.orEmpty())
        addProperty("stUserId", UserSession.getStUserId())
        addProperty("accountId", UserSession.getAccountId())
        addProperty("pageNum", page)
        addProperty("pageSize", PAGE_SIZE)
    }

    /** A whole list: shown at once, or the empty state. */
    private fun <E> listState(success: Boolean, message: String, data: List<E>?, isRefresh: Boolean): UiState<List<E>> =
        if (!success) UiState.Error(message)
        else if (data.isNullOrEmpty() && isRefresh) UiState.Empty
        else UiState.Success(data.orEmpty())

    /** One page: the first replaces the rows, a later one is added; a short page is the last. */
    private fun <E> pageState(success: Boolean, message: String, data: List<E>?, isRefresh: Boolean): UiState<List<E>> {
        if (!success) return UiState.Error(message)
        val page = data.orEmpty()
        return when {
            isRefresh && page.isEmpty() -> UiState.Empty
            isRefresh && page.size < PAGE_SIZE -> UiState.Success(page)
            isRefresh -> UiState.RefreshSuccess(page)
            page.size < PAGE_SIZE -> UiState.NoMore(page)
            else -> UiState.More(page)
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
