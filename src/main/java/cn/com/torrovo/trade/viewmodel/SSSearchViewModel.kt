/*
 * Searches the shared product groups for symbols that match the typed input and publishes the
 * results to a screen. searchSymbol cancels any earlier search, filters the groups on the Default
 * dispatcher, puts an "all" group of every match first, and then builds a map from labelled
 * headings to item beans. Each bean is flagged when its symbol is already in ShareMarketManager's
 * temp list. The UI state is emitted before the result, so collectors of searchUiState see Success
 * or Empty before the matching SearchResult arrives.
 */
package cn.com.torrovo.trade.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.init.ShareProductGroupsData
import cn.com.torrovo.trade.bean.SearchResult
import cn.com.torrovo.trade.bean.SymbolItemBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.SearchUiState
import unnamed.ShareMarketManager
import unnamed.ifNull

class SSSearchViewModel : BaseViewModel() {

    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null

    // Falls back to the application context once the screen context has been released
    fun getContext(): Context = context ?: VauApplication.context

    private var searchJob: Job? = null
    private val _searchUiState: MutableStateFlow<SearchUiState> = MutableStateFlow(SearchUiState.Idle)
    val searchUiState: StateFlow<SearchUiState> = _searchUiState.asStateFlow()

    /**
     * With no replay, a result emitted while nothing is collecting is dropped rather than
     * delivered later.
     */
    private val _searchResult = MutableSharedFlow<SearchResult>()
    val searchResult: SharedFlow<SearchResult> = _searchResult.asSharedFlow()


    fun setContext(context: Context) {
        this.context = context
    }

    fun setSearchUiState(uiState: SearchUiState){
        viewModelScope.launch {
            _searchUiState.emit(uiState)
        }
    }

    override fun onCleared() {
        super.onCleared()
        context = null
    }

    fun searchSymbol(state: SearchUiState,input: String) {
        // Cancelling the earlier job means a slower search for older input cannot emit after a
        // newer one starts.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Empty input still runs when the state is not Idle, which emits Empty and an empty
            // result that clears the list.
            if (state == SearchUiState.Idle && input.isEmpty()) {
                return@launch
            }
            val filterList = filterShareGoodList(input)
            val resultList = convertSearchMap(input, filterList)
            val newUiState = if (resultList.isEmpty()) SearchUiState.Empty else SearchUiState.Success
            _searchUiState.emit(newUiState)
            _searchResult.emit(SearchResult(input, resultList))
        }
    }

    private suspend fun filterShareGoodList(input: String): ArrayList<ShareProductGroupsData> = withContext(Dispatchers.Default) {
        val result = ArrayList<ShareProductGroupsData>()
        val productList: List<ShareProductGroupsData> = ShareMarketManager.getProductGroups()
        // Blank input returns no groups, so no "all" group is created either.
        if (input.isBlank()) {
            return@withContext result
        }
        val search = ArrayList<ShareProductData>()
        for (bean in productList) {
            // A group with a null symbolList counts as having no matches.
            val filteredItems = bean.symbolList?.filter { it.isMatch(input) } ?: emptyList()
            search.addAll(filteredItems)
            if (filteredItems.isNotEmpty()) {
                result.add(ShareProductGroupsData(bean.groupName, filteredItems.toMutableList()))
            }
        }
        // The "all" group goes at index 0 and holds every match in group order, so a symbol found
        // in two groups appears twice in it.
        if (search.isNotEmpty()) {
            result.add(
                0,
                ShareProductGroupsData(getContext().getString(R.string.all), search)
            )
        }
        return@withContext result
    }


    // Keys are "<group name> (<symbol count>)"
    private suspend fun convertSearchMap(searchStr: String, data: List<ShareProductGroupsData>) = withContext(Dispatchers.Default){
        val tempMap = LinkedHashMap<String, List<SymbolItemBean>>()
        for (bean in data) {
            // For example, a group with 3 matches gets the key "<translated name> (3)"; if two
            // groups produce the same key, the later group replaces the earlier one.
            val groupName: String = getGroupNameLanguage(bean.groupName.ifNull()) + " (" + (bean.symbolList?.size ?: 0) + ")"
            val symbolList = bean.symbolList?.map { productData ->
                val tempList = ShareMarketManager.getTempList()
                val exists: Boolean = tempList.any { it?.symbol == productData.symbol }
                SymbolItemBean(productData, exists, searchStr)
            } ?: emptyList()
            tempMap[groupName] = symbolList
        }
        tempMap
    }

    private fun getGroupNameLanguage(groupNameEn: String?): String {
        var groupName = ""
        // A null or empty name gives an empty label, so the key becomes " (n)".
        if (TextUtils.isEmpty(groupNameEn)) {
            return groupName
        }
        val all = getContext().getString(R.string.all)
        // The "all" group already holds a localized string, so only the other group names go
        // through translateCategory.
        groupName = if (all != groupNameEn) {
            ShareMarketManager.translateCategory(getContext(), groupNameEn.ifNull())
        } else {
            all
        }
        return groupName
    }
}
