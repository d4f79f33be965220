package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.trade.OptionalProductsData
import cn.com.torrovo.data.trade.OptionalProduct
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ListUtils
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * 市场 - 自选页：the user's watchlist (ShareMarketManager's temp list) grouped by product group, or
 * the recommended symbols when the server answers with the popular list.
 */
class MarketsWatchlistViewModel : BaseViewModel() {

    /**
     * Starts at 1. A request retries only while it is 1 and raises it first, so there is at most
     * one retry.
     */
    var requestNum = 1

    /** The watchlist symbols by group title, in the order of the temp list. */
    val collectGroup = LinkedHashMap<String?, MutableList<ShareProductData>>()

    /** The symbols recommended to a user whose watchlist is empty. */
    val recommendList = ArrayList<ShareProductData>()

    /**
     * Regroups the temp list into collectGroup.
     */
    fun handelCollectSymbolListMapGroup() {
        collectGroup.clear()
        ShareMarketManager.getTempList().forEach { item ->
            collectGroup.getOrPut(item.groupTitle) { mutableListOf() }.add(item)
        }
    }

    /**
     * The self-or-popular list, for users without an account product; a logged-out user sends an
     * empty account.
     */
    fun prodListApi(isGoodsSuccess: Boolean) {
        val dataObject = JsonObject()
        dataObject.addProperty("account", if (UserSession.isLoggedIn()) UserSession.getAccountNo() else "")
        // The retry sends "rematch".
        dataObject.addProperty("type", if (requestNum == 1) "" else "rematch")
        val body = dataObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults({
            ApiClient.tradeApi().getSelfOrPopularList(body)
        }, {
            if (it.isSuccess) handleWatchlist(it.data, isGoodsSuccess) { prodListApi(isGoodsSuccess) }
        }, showLoading = false)
    }

    /**
     * The account's own watchlist.
     */
    fun accountProductMyApi(isGoodsSuccess: Boolean) {
        requestNetWithLoadingDefaults({
            val map = hashMapOf<String, Any>(Pair("accountId", UserSession.getAccountId()))
            ApiClient.strategyTradeApi().getMyBaseSymbolsSuperApp(map)
        }, {
            if (it.isSuccess) handleWatchlist(it.data, isGoodsSuccess) { accountProductMyApi(isGoodsSuccess) }
        }, showLoading = false)
    }

    /**
     * Matches the server's symbols against the local product groups (enabled ones only, once per
     * group). A popular list fills recommendList; a watchlist fills the temp list and collectGroup,
     * retrying once when the counts differ.
     */
    private fun handleWatchlist(partBean: OptionalProductsData?, isGoodsSuccess: Boolean, retry: () -> Unit) {
        val productList = ArrayList<OptionalProduct>(partBean?.products ?: emptyList())
        ListUtils.removeDuplicates(productList)
        val matched = ArrayList<ShareProductData>()
        val productGroups = ShareMarketManager.getProductGroups()
        productList.forEach { product ->
            for (group in productGroups) {
                val symbol = group.symbolList?.firstOrNull { it.symbol == product.symbol && it.enable != "0" }
                if (symbol != null) matched.add(symbol)
            }
        }
        if (partBean?.isPopular == true) {
            ShareMarketManager.getTempList().clear()
            collectGroup.clear()
            recommendList.clear()
            recommendList.addAll(matched.distinctBy { it.symbol })
            sendEvent(DataEvent("event_tag_optional_recommend"))
            return
        }
        ShareMarketManager.getTempList().clear()
        ShareMarketManager.getTempList().addAll(matched)
        if (UserSession.isLoggedIn() && matched.size != productList.size && requestNum == 1) {
            ++requestNum
            retry()
            return
        }
        // The symbol search's lists follow the loaded watchlist.
        EventBus.getDefault().post("change_product_optional_product_list_update")
        handelCollectSymbolListMapGroup()
        // The home's watchlist table reloads on this.
        EventBus.getDefault().post("optional_product_list_update")
        if (matched.isEmpty()) {
            sendEvent(DataEvent("optional_no_data"))
        } else {
            sendEvent(DataEvent("event_tag_refresh_optional_adapter", isGoodsSuccess))
        }
    }

    /**
     * 上报神策：自选页切换分组
     */
    fun sensorsMarketsFilterClick() {
        SensorsTracker.track("Markets_Filter_Click", JSONObject().put("tab_name", "Watchlist"))
    }

    /**
     * 上报神策：从推荐列表添加自选
     */
    fun sensorsWatchlistAddClickClick(list: List<ShareProductData>) {
        SensorsTracker.track(
            "Watchlist_Add_Click",
            JSONObject().put("symbol", list.joinToString(",") { it.symbol })
        )
    }
}
