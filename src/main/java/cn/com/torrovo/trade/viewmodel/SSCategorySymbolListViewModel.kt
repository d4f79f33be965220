package cn.com.torrovo.trade.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.trade.fragment.search.SearchState
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.WatchlistUpdater
import unnamed.requestNetWithLoadingDefaults

/**
 * ViewModel for the symbol list screen within a category.
 *
 *
 * Manages the operations for:
 * 1. Managing the favorites (watchlist) status of symbols.
 * 2. Tracking the UI state of the symbol list (Empty vs NotEmpty).
 */
class SSCategorySymbolListViewModel : BaseViewModel() {

    // Context is stored as a var and set externally via the setter.
    // The accessor `getContext()` falls back to the application context
    // when context is not set.
    @SuppressLint("StaticFieldLeak")
    private var contextOrNull: Context? = null

    /**
     * This falls back to the application context before a context is set and after onCleared
     * releases it.
     */
    var context: Context
        get() = contextOrNull ?: VauApplication.context
        set(value) {
            contextOrNull = value
        }

    /**
     * StateFlow skips values equal to the current one, so emitting Empty twice notifies collectors
     * once.
     */
    private val _symbolListState = MutableStateFlow<SearchState>(SearchState.Empty)

    /** Publicly exposed read-only UI state for the symbol list (Empty or NotEmpty). */
    val symbolListState: StateFlow<SearchState> = _symbolListState.asStateFlow()

    /**
     * With no replay, an emit made while nothing is collecting is dropped. The UI must collect
     * before calling syncOptionalInList or toggleOptional.
     */
    private val _symbolList = MutableSharedFlow<HashMap<String, List<SymbolItemBean>>>()

    /** Publicly exposed read-only event flow to emit updated symbol lists to the UI. */
    val symbolList: SharedFlow<HashMap<String, List<SymbolItemBean>>> = _symbolList.asSharedFlow()

    /**
     * Emits a new [SearchState] to the symbol list state flow.
     *
     * @param state The new state to set (typically Empty or NotEmpty).
     */
    fun setSymbolListState(state: SearchState) {
        viewModelScope.launch {
            _symbolListState.emit(state)
        }
    }

    /**
     * Helper function to build the updated list of symbols based on the watchlist status.
     * It calls either handleOptionalList or handleNoOptionalList depending on the current category.
     */
    private fun buildUpdatedSymbolList(
        groupName: String,
        itemBean: SymbolItemBean,
        currentList: List<SymbolItemBean>
    ): List<SymbolItemBean> {
        // Special handling if the current group is the Watchlist itself
        return if (groupName == context.getString(R.string.watchlist)) {
            handleOptionalList(itemBean, currentList)
        } else {
            handleNoOptionalList(itemBean, currentList)
        }
    }

    /**
     * Helper to toggle the isSelected status of a symbol in standard (non-watchlist) categories.
     */
    private fun handleNoOptionalList(
        itemBean: SymbolItemBean,
        currentList: List<SymbolItemBean>
    ): List<SymbolItemBean> {
        return currentList.map {
            // The new value is the inverse of itemBean.isSelected, not of the row's own flag.
            // Every row sharing the symbol gets the same value.
            if (it.product.symbol == itemBean.product.symbol) {
                // Toggle the selection status (link or unlink to watchlist)
                it.copy(isSelected = !itemBean.isSelected)
            } else {
                it
            }
        }
    }

    /**
     * Helper to toggle symbol status within the Watchlist category.
     * If the item is selected, remove it from the list; otherwise, mark it as selected.
     */
    private fun handleOptionalList(
        itemBean: SymbolItemBean,
        currentList: List<SymbolItemBean>
    ): List<SymbolItemBean> {
        // A symbol that was selected is dropped from the watchlist view entirely. Example: [A, B,
        // C] toggling selected B gives [A, C].
        if (itemBean.isSelected) {
            // Removing item: filter out the item from the list
            return currentList.filter { it.product.symbol != itemBean.product.symbol }
        } else {
            // Adding item: update status directly in the list
            return currentList.map {
                if (it.product.symbol == itemBean.product.symbol) {
                    it.copy(isSelected = true)
                } else {
                    it
                }
            }
        }
    }

    /** Network call to update the custom product watchlist. */
    private fun prodUpd(itemBean: SymbolItemBean, symbols: String) {
        // This is a plain map serialized with Gson. Account and serverId are read when the method
        // is called, not when the request runs.
        val jsonObject = HashMap<String, Any>()
        jsonObject.put("account", UserSession.getAccountNo());
        jsonObject.put("symbols", symbols);
        jsonObject.put("serverId", UserSession.getServerId());
        requestNetWithLoadingDefaults({
            val finalRequestBodyJson = GsonUtil.toJson(jsonObject)
            // toMediaTypeOrNull yields null for an unparsable type, while this literal always
            // parses.
            val finalRequestBody = finalRequestBodyJson.toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.tradeApi().updateSelfProduct(finalRequestBody)
        }, { it ->
            if (it.isSuccess) {
                ToastUtils.showToast(
                    if (itemBean.isSelected) {
                        context.getString(R.string.removed_from_favorites)
                    } else {
                        context.getString(R.string.added_to_favorites)
                    }
                )
            }
        })
    }

    /** Network call to update the ST account's watchlist. */
    private fun stAccountProductMyUpd(itemBean: SymbolItemBean, symbols: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("accountId", UserSession.getAccountId())
        jsonObject.addProperty("symbols", symbols)
        requestNetWithLoadingDefaults({
            val finalRequestBodyJson = jsonObject.toString()
            val finalRequestBody = finalRequestBodyJson.toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.strategyTradeApi().updateMyBaseSymbols(finalRequestBody)
        }, { it ->
            if (it.isSuccess) {
                ToastUtils.showToast(
                    if (itemBean.isSelected) {
                        context.getString(R.string.removed_from_favorites)
                    } else {
                        context.getString(R.string.added_to_favorites)
                    }
                )
            }
        })
    }

    /**
     * Prepares the comma-separated string of symbols from the ShareMarketManager temp list
     * and delegates the final network call to the appropriate API handler (ST or standard).
     */
    private fun syncUdp(itemBean: SymbolItemBean) {
        // Convert the temporary list of products (ShareProductData) into a comma-separated string
        val symbols = ShareMarketManager.getTempList().joinToString(",") { it.symbol }
        if (UserSession.isStAccount()) {
            stAccountProductMyUpd(itemBean, symbols)
        } else {
            prodUpd(itemBean, symbols)
        }
    }

    /**
     * Public entry point to add a search record entry for the given product code.
     */
    fun addSearchRecord(token: String, code: String, type: String?) {
        val params = HashMap<String, String>()
        // The token key is sent only when a token is present. The code is always sent.
        if (token != "") {
            params["token"] = token
        }
        params["code"] = code
        requestNetWithLoadingDefaults(
            {
                ApiClient.networkApi().addProductRecord(params)
            },
            { }
        )
    }

    /**
     * Combines the current list with the global watchlist data
     * (from ShareMarketManager) to create the final, updated list of symbols for display.
     *
     * @param currentList The list of symbols currently being viewed by the user.
     * @param productLookup The symbols currently in the watchlist.
     * @return The items still in the watchlist, followed by watchlist items missing from currentList.
     */
    private fun syncWatchlist(
        currentList: List<SymbolItemBean>,
        productLookup: Set<String>
    ): List<SymbolItemBean> {
        // The order is kept items in currentList order, then new temp-list items. Example: current
        // [A, B, C] and watchlist {B, C, D} give [B, C, D], with D created as selected.
        val finalList = mutableListOf<SymbolItemBean>()

        // 1. Keep existing items of currentList that are still in the watchlist
        currentList.forEach { currentItem ->
            if (productLookup.contains(currentItem.product.symbol)) {
                // Kept items retain their existing isSelected value and are not forced to true.
                finalList.add(currentItem)
            }
        }

        // 2. Add new items from Watchlist that are NOT in currentList
        val additionalWatchlistItems = ShareMarketManager.getTempList().filter { watchlistItem ->
            !currentList.any { it.product.symbol == watchlistItem.symbol }
        }.map { // Convert ShareProductData to SymbolItemBean format
            SymbolItemBean(it, true)
        }

        finalList.addAll(additionalWatchlistItems)
        return finalList
    }

    /**
     * Emits the final, updated list (HashMap) to the UI and updates the SearchState (Empty/NotEmpty).
     *
     * @param groupName The category name (key of the emitted map).
     * @param updatedList The updated list (value of the emitted map).
     */
    private fun updateListUiState(groupName: String, updatedList: List<SymbolItemBean>) {
        viewModelScope.launch {
            _symbolList.emit(hashMapOf(groupName to updatedList))
            // Update search state based on the contents of the Watchlist category
            if (groupName == context.getString(R.string.watchlist)) {
                _symbolListState.emit(
                    if (!updatedList.isEmpty()) {
                        SearchState.NotEmpty
                    } else {
                        SearchState.Empty
                    }
                )
            }
        }
    }

    /**
     * Iterates over the current list and updates the isSelected status
     * without adding or removing items from the list itself.
     */
    private fun updateSelectionStatus(currentList: List<SymbolItemBean>, productLookup: Set<String>): List<SymbolItemBean> {
        // Iterate over the current list and update the isSelected status
        return currentList.map { item ->
            // Check if the item's symbol exists in productLookup
            item.isSelected = productLookup.contains(item.product.symbol)
            item
        }
    }


    /**
     * Public entry point to synchronize the active group's list with the current ShareMarketManager state.
     * Decides whether to use the full sync (syncWatchlist) or status update (updateSelectionStatus) logic.
     *
     * @param groupName The name of the currently active category/group.
     * @param currentList The list of symbols currently being viewed by the user.
     */
    fun syncOptionalInList(groupName: String, currentList: List<SymbolItemBean>) {
        // The watchlist group is recognised by its localized display name, so groupName must be
        // that same string in the current locale.
        val isWatchlist = groupName == context.getString(R.string.watchlist)
        // associateBy keeps the last entry for a repeated symbol. Only the key set is used
        // afterwards.
        val map = ShareMarketManager.getTempList().associateBy { it.symbol }
        var updatedList: List<SymbolItemBean> = emptyList()
        if (isWatchlist) {
            updatedList = syncWatchlist(currentList, map.keys)
        } else {
            updatedList = updateSelectionStatus(currentList, map.keys)
        }
        viewModelScope.launch {
            _symbolList.emit(hashMapOf(groupName to updatedList))
            // Unlike updateListUiState, this updates the Empty/NotEmpty state for every group, not
            // just the watchlist.
            _symbolListState.emit(
                if (!updatedList.isEmpty()) {
                    SearchState.NotEmpty
                } else {
                    SearchState.Empty
                }
            )
        }
    }

    /**
     * Toggles the selection state of a symbol and updates the list, then
     * emits the result to the UI and syncs with the central watchlist updater.
     *
     * @param groupName The name of the category.
     * @param itemBean The item whose status is being toggled.
     * @param currentList The current list of items displayed.
     */
    fun toggleOptional(
        groupName: String, itemBean: SymbolItemBean, currentList: List<SymbolItemBean>
    ) {
        // The local list is emitted before the watchlist sync runs, so the UI reflects the change
        // immediately.
        val updatedList: List<SymbolItemBean> = buildUpdatedSymbolList(groupName, itemBean, currentList)
        updateListUiState(groupName, updatedList)

        // itemBean.isSelected is the state before the tap. True means the symbol is being removed,
        // and false means it is being added. The values 0 and 1 are passed through unchanged to
        // WatchlistUpdater.
        if (itemBean.isSelected) {
            val data = ShareMarketManager.getTempList()
                .firstOrNull { it.symbol == itemBean.product.symbol } ?: return
            val productList = arrayListOf(data)
            WatchlistUpdater.syncWatchlist(0, productList)
        } else {
            // Every product with a matching symbol triggers its own sync call, so duplicate
            // entries produce one call each.
            for (i in ShareMarketManager.getProductList()) {
                if (i.symbol == itemBean.product.symbol) {
                    val productList = arrayListOf(i)
                    WatchlistUpdater.syncWatchlist(1, productList)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Release the Context reference to avoid leaks
        contextOrNull = null
    }
}
