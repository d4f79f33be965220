/*
 * Adds products to or removes them from the watchlist held by ShareMarketManager.getTempList() and
 * sends the result to the server. syncWatchlist edits a working copy of that list and joins its
 * symbols into one comma-separated string. It then posts the string from a coroutine to one of two
 * endpoints, chosen by login state. Only a successful server result copies the working list back
 * into the shared list, through applyProductLists, and posts EventBus notices. The loading flag is
 * posted as true first and as false when the request ends.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 자선목록 동기화 유틸.
 *
 * 사용법:
 *   WatchlistUpdater.syncWatchlist(action, symbolList) { _, _, _, isLoading -> }
 */
object WatchlistUpdater {

    /**
     * The job of the latest sync. Each new call cancels it before launching its own, so a newer
     * request stops an older one that is still in flight.
     */
    private var pendingJob: Job? = null

    /**
     * 자선목록에 상품을 추가 또는 삭제하고 서버와 동기화한다.
     * @param type 1：삽입，그 외：삭제
     * @param symbolList 추가 또는 삭제할 상품
     * @param onResultListener 결과 콜백
     */
    fun syncWatchlist(
        type: Int,
        symbolList: List<ShareProductData?>,
        onResultListener: ((List<ShareProductData?>, String, String, Boolean) -> Unit)? = null
    ) {
        // Loading starts before any work, so listeners see true even when nothing changes.
        EventBus.getDefault().post(DataEvent("watchlist_add_or_remove_loading", true))
        onResultListener?.invoke(symbolList, "", "", true)

        // A cancelled job ends in onFailure with a CancellationException. That branch skips the
        // loading-false event, because this call has just posted true again.
        pendingJob?.cancel()

        // 리스트 복사
        val tempSymbolList = arrayListOf<ShareProductData?>()
        // A working copy, so the shared list changes only after the server accepts the new list.
        tempSymbolList.addAll(ShareMarketManager.getTempList())

        // 실제로 추가 또는 삭제된 상품
        var changedProducts = ArrayList<ShareProductData?>()

        // Inserted items go to index 0 one by one, so adding A then B to [X] gives [B, A, X].
        if (type == 1) {
            val productList = ShareMarketManager.getProductList()
            // Symbols missing from the product list are skipped, so changedProducts holds only the
            // items that were actually added.
            for (paramsData in symbolList.toList()) {
                for (outerData in productList) {
                    if (outerData?.symbol == paramsData?.symbol) {
                        // This check compares the passed item by equality, not by symbol. An item
                        // already present is skipped and left out of changedProducts.
                        if (tempSymbolList.contains(paramsData)) {
                            break
                        }
                        tempSymbolList.add(0, outerData)
                        changedProducts.add(outerData)
                        break
                    }
                }
            }
        } else {
            // Only the first item with a matching symbol is removed. A symbol that is not in the
            // list changes nothing.
            for (paramsData in symbolList) {
                for (innerData in tempSymbolList) {
                    if (innerData?.symbol == paramsData?.symbol) {
                        // The break right after remove stops the loop over the list it just
                        // modified.
                        tempSymbolList.remove(innerData)
                        changedProducts.add(innerData)
                        break
                    }
                }
            }
        }
        // The string keeps a trailing comma, for example "A,B,". A null item appends "null,".
        val symbolBuilder = java.lang.StringBuilder()
        tempSymbolList.forEach {
            symbolBuilder.append(it?.symbol).append(",")
        }

        // Logged-in users sync through the strategy trade API with their account id. Other users
        // sync through the trade API with their account number.
        if (UserSession.isLoggedIn()) {
            val jsonObj = JsonObject()
            jsonObj.addProperty("accountId", UserSession.getAccountId())
            jsonObj.addProperty("symbols", symbolBuilder.toString())
            val requestBody = RequestBody.create(
                "application/json".toMediaTypeOrNull(),
                GsonUtil.getGson().toJson(jsonObj).toString()
            )

            // Each call makes a fresh scope on the IO dispatcher, so the job is not tied to any
            // screen lifecycle.
            pendingJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                // runCatching turns network errors and cancellation into onFailure. A result
                // object counts as success here even when the server reports an error.
                runCatching { ApiClient.strategyTradeApi().updateMyBaseSymbols(requestBody) }
                    .onSuccess { result ->
                        EventBus.getDefault().post(DataEvent("watchlist_add_or_remove_loading", false))
                        withContext(Dispatchers.Main) {
                            if (result.isSuccess()) {
                                // The shared list and the add or delete notices change only when
                                // result.isSuccess() holds. A rejected result shows a toast and
                                // leaves the list as it was.
                                applyProductLists(type, symbolList, tempSymbolList, changedProducts)
                                EventBus.getDefault().post("optional_product_list_update")
                                EventBus.getDefault().post("refresh_add_symbols_list")
                                onResultListener?.invoke(symbolList, result.code(), result.message(), false)
                            } else {
                                //错误提示
                                ToastUtils.showToast(result.message())
                                onResultListener?.invoke(symbolList, result.code(), result.message(), false)
                            }
                        }
                    }
                    .onFailure { e ->
                        withContext(NonCancellable + Dispatchers.Main) {
                            // The mapped message is only logged. The callback always gets code
                            // "-1" and an empty message.
                            val errMsg = ExceptionMapper.map(e).message
                            LogUtil.log("errMsg -> $errMsg")
                            // The body runs under NonCancellable, so the callback still fires for
                            // a cancelled job.
                            if (e !is CancellationException) EventBus.getDefault().post(DataEvent("watchlist_add_or_remove_loading", false))
                            onResultListener?.invoke(symbolList, "-1", "", false)
                        }
                    }
            }
        } else {
            val map = HashMap<String, String?>()
            map["login"] = UserSession.getAccountNo()
            map["token"] = UserSession.getToken()
            map["symbols"] = symbolBuilder.toString()
            map["serverId"] = if (UserSession.getServerId().isNotEmpty()) UserSession.getServerId() else ""

            pendingJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                runCatching {
                    // This body carries the account number and the same symbol string sent to the
                    // logged-in endpoint.
                    val localMap = HashMap<String, String?>()
                    localMap["account"] = UserSession.getAccountNo()
                    localMap["symbols"] = symbolBuilder.toString()
                    val requestBody = GsonUtil.toJson(localMap).toRequestBody("application/json".toMediaTypeOrNull())
                    ApiClient.tradeApi().updateSelfProduct(requestBody)
                }.onSuccess { result ->
                    EventBus.getDefault().post(DataEvent("watchlist_add_or_remove_loading", false))
                    // UI work and listener callbacks run on the main thread.
                    withContext(Dispatchers.Main) {
                        if (result.isSuccess()) {
                            applyProductLists(type, symbolList, tempSymbolList, changedProducts)
                            EventBus.getDefault().post("optional_product_list_update")
                            EventBus.getDefault().post("refresh_add_symbols_list")
                            onResultListener?.invoke(symbolList, result.code(), result.message(), false)
                        } else {
                            //错误提示
                            ToastUtils.showToast(result.message())
                            onResultListener?.invoke(symbolList, result.code(), result.message(), false)
                        }
                    }
                }.onFailure { e ->
                    withContext(NonCancellable + Dispatchers.Main) {
                        // The same failure handling as the logged-in branch.
                        val errMsg = ExceptionMapper.map(e).message
                        LogUtil.log("errMsg -> $errMsg")
                        if (e !is CancellationException) EventBus.getDefault().post(DataEvent("watchlist_add_or_remove_loading", false))
                        onResultListener?.invoke(symbolList, "-1", "", false)
                    }
                }
            }
        }
    }

    /**
     * Adds (type 1) or removes (any other type) the products and syncs the watchlist, without a
     * result callback.
     */
    fun updateProductLists(tyep: Int, selectProductArray: List<ShareProductData?>) =
        syncWatchlist(tyep, selectProductArray)

    /** The same sync as [updateProductLists]. */
    fun update(type: Int, symbolList: List<ShareProductData?>) = syncWatchlist(type, symbolList)

    /**
     * Replaces the whole shared list with the confirmed working copy, then tells listeners which
     * products changed.
     */
    private fun applyProductLists(
        type: Int,
        symbolList: List<ShareProductData?>,
        tempSymbolList: ArrayList<ShareProductData?>,
        changedProducts: ArrayList<ShareProductData?>
    ) {
        // Both branches replace the list the same way. They differ only in the event names and in
        // the "insert" or "delete" tag.
        if (type == 1) {
            //加入到本地的数据中去
            ShareMarketManager.getTempList().clear()
            ShareMarketManager.getTempList().addAll(tempSymbolList)
            // changedProducts holds only the products really added, so it can be empty when every
            // symbol was missing or already present.
            EventBus.getDefault().post(DataEvent("optional_product_list_add_success", changedProducts))
            EventBus.getDefault().post(DataEvent("market_collect_symbol_change", Pair("insert", changedProducts)))
        } else {
            //删除本地的数据
            ShareMarketManager.getTempList().clear()
            ShareMarketManager.getTempList().addAll(tempSymbolList)
            EventBus.getDefault().post(DataEvent("optional_product_list_delete_success", changedProducts))
            EventBus.getDefault().post(DataEvent("market_collect_symbol_change", Pair("delete", changedProducts)))
        }
    }
}
