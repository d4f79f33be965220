/*
 * Drives the symbol search list and its watchlist toggling. A tap flips the row in a copied list,
 * pushes that list to the UI through a no-replay SharedFlow keyed by group name, then forwards the
 * symbol to WatchlistUpdater. syncOptionalInList realigns a list with ProductListStore's temp
 * list. The private helpers edit that temp list in place and upload its comma-joined symbols to a
 * trade or strategy endpoint chosen by account type, toasting on success.
 */
package cn.com.torrovo.trade.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.UserSession
import unnamed.ApiClient
import unnamed.ProductListStore
import unnamed.ToastUtils
import unnamed.WatchlistUpdater
import unnamed.requestNetWithLoadingDefaults

class SSSearchSymbolListViewModel : BaseViewModel() {

    // 内部 SharedFlow，用于存储分类和对应符号列表的数据
    private val _symbolList = MutableSharedFlow<Map<String, List<SymbolItemBean>>>()

    // 公共 SharedFlow，用于暴露只读的分类数据
    val symbolList: SharedFlow<Map<String, List<SymbolItemBean>>> = _symbolList.asSharedFlow()

    // 外部设置的 Context，为空时回退到 Application
    @SuppressLint("StaticFieldLeak")
    private var cachedContext: Context? = null

    var context: Context
        get() = cachedContext ?: VauApplication.context
        set(value) {
            cachedContext = value
        }

    override fun onCleared() {
        super.onCleared()
        cachedContext = null // 清除缓存的 context
    }

    /**
     * Each emission is a single-entry map for groupName, so rows of other groups are not part of
     * it.
     */
    fun syncOptionalInList(groupName: String, currentList: List<SymbolItemBean>) {

        // 建立 tempList 中所有符号的集合以加快查找
        val tempSymbols = ProductListStore.getTempList().associateBy { it.symbol }

        // 更新状态
        val updatedList = updateSelectionStatus(currentList, tempSymbols.keys)
        // 使用协程发射数据
        viewModelScope.launch {
            _symbolList.emit(
                hashMapOf(groupName to updatedList)
            )
        }
    }

    /**
     * The flipped list is emitted before the store is consulted, so the UI shows the new state
     * even when the early return below skips the watchlist call.
     */
    fun toggleOptional(groupName: String, itemBean: SymbolItemBean, currentList: List<SymbolItemBean>) {
        updateListUiState(groupName, handleNoOptionalList(itemBean, currentList))  // 更新当前列表的UI状态
        // watchList
        if (itemBean.isSelected) {
            // 如果是删除，默认去tempList里面取
            val symbol = ProductListStore.getTempList().firstOrNull { it.symbol == itemBean.product.symbol } ?: return
            val removeLisT: List<ShareProductData> = listOf(symbol)
            WatchlistUpdater.updateProductLists(0, removeLisT)
        } else {
            ProductListStore.getProductList().forEach {
                it.takeIf { it.symbol == itemBean.product.symbol }?.let { symbolItem ->
                    val removeLisT: List<ShareProductData> = listOf(symbolItem)
                    WatchlistUpdater.updateProductLists(1, removeLisT)
                }
            }
        }
    }

    private fun updateListUiState(groupName: String, symbolItems: List<SymbolItemBean>) {
        viewModelScope.launch {
            _symbolList.emit(
                hashMapOf(groupName to symbolItems)
            )
        }
    }

    private fun syncCollectSymbolList(itemBean: SymbolItemBean) {
        // Uses the pre-tap isSelected to choose between removing the symbol from the live temp
        // list and adding it from the product list.
        toggleSymbol(ProductListStore.getTempList(),itemBean.product.symbol,itemBean.isSelected, ProductListStore.getProductList())
    }

    private fun syncUdp(itemBean: SymbolItemBean) {
        // For a temp list holding A and B this gives "A,B"; the whole list is uploaded, not only
        // the toggled symbol.
        val symbols = ProductListStore.getTempList().joinToString(",") { it.symbol }
        if (UserSession.isStAccount()) stAccountProductMyUpd(itemBean, symbols) else prodUpd(itemBean, symbols)
    }

    /**
     * Edits symbols in place: when isSelected, entries matching symbol are removed; otherwise the
     * first match in allSymbols is appended without a duplicate check, and nothing changes if none
     * matches.
     */
    private fun toggleSymbol(symbols: MutableList<ShareProductData>, symbol: String, isSelected: Boolean, allSymbols: MutableList<ShareProductData>) {
        if (isSelected) {
            // 删除所有匹配项
            val removedSymbolData: MutableList<ShareProductData> = mutableListOf()  // 用于保存被删除的项
            for (symbolData in symbols) {
                if (symbolData.symbol == symbol) {
                    symbols.remove(symbolData)
                    removedSymbolData.add(symbolData)
                }
            }
        } else {
            // 添加匹配项
            allSymbols.find { it.symbol == symbol }?.let {
                symbols.add(it)
            }
        }
    }

    /**
     * Only the matching row is replaced by a copy, so the input list's objects stay untouched;
     * every row with that symbol gets the inverse of the tapped bean's state.
     */
    private fun handleNoOptionalList(itemBean: SymbolItemBean, currentList: List<SymbolItemBean>): List<SymbolItemBean> {
        return currentList.map { item ->
            if (item.product.symbol == itemBean.product.symbol) {
                item.copy(isSelected = !itemBean.isSelected) // 取反选择状态
            } else {
                item
            }
        }
    }

    fun addSearchRecord(token: String, code: String, type: String?) {
        val map: HashMap<String, String> = HashMap()
        // The token is only put in the request when it is non-empty; code is always sent.
        if ("" != token) {
            map["token"] = token
        }
        map["code"] = code
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().addProductRecord(map)
            },
            onSuccess = {

            }
        )
    }

    /**
     * Sends the account number and comma-joined symbols as a JSON body; the toast reads
     * itemBean.isSelected, so a row selected before the tap reports removal.
     */
    private fun prodUpd(itemBean: SymbolItemBean, symbols: String) {
        val map: HashMap<String, String> = HashMap()
        map["account"] = UserSession.getAccountNo()
        map["symbols"] = symbols
        requestNetWithLoadingDefaults(
            request = {
                val requestBody = GsonUtil.toJson(map)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().updateSelfProduct(requestBody)
            },
            onSuccess = {
                if (it.isSuccess) {
                    val message = if (itemBean.isSelected) context.getString(R.string.removed_from_favorites) else context.getString(R.string.added_to_favorites)
                    ToastUtils.showToast(message)
                }
            }
        )
    }

    /**
     * Same upload and toast for strategy accounts, keyed by accountId and built with a Gson
     * JsonObject.
     */
    private fun stAccountProductMyUpd(itemBean: SymbolItemBean, symbols: String) {
        val json = JsonObject()
        json.addProperty("accountId", UserSession.getAccountId())
        json.addProperty("symbols", symbols)
        this@SSSearchSymbolListViewModel.requestNetWithLoadingDefaults(
            request = {
                val requestBody = json.toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.strategyTradeApi().updateMyBaseSymbols(requestBody)
            },
            onSuccess = {
                if (it.isSuccess) {
                    val message = if (itemBean.isSelected) context.getString(R.string.removed_from_favorites) else context.getString(R.string.added_to_favorites)
                    ToastUtils.showToast(message)
                }
            }
        )
    }

    /**
     * apply sets isSelected on the existing objects, so currentList's items change too; with a
     * lookup of {A}, row A becomes true and every other row false.
     */
    private fun updateSelectionStatus(currentList: List<SymbolItemBean>, productLookup: Set<String>): List<SymbolItemBean> {
        return currentList.map { item ->
            item.apply {
                isSelected = productLookup.contains(item.product.symbol)
            }
        }
    }
}
