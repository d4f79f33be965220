/*
 * Backs a product search screen. It loads hot-product lists from one of two backends into
 * hotProductMap, fetches weekly trend series for hotList symbols that lack one, records searches,
 * updates the watchlist and sends click analytics. Results arrive through LiveData flags rather
 * than values, so observers read the maps after initHotProductsLiveData or refreshHotLiveData is
 * set. The caller must fill hotList before either trend query, because an empty list means no
 * request is sent.
 */
package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.util.GsonUtil
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.UserSession
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.WatchlistUpdater
import unnamed.requestNetWithLoadingDefaults

class SearchProductViewModel : BaseViewModel() {
    /**
     * Both hot queries clear this map before filling it, so after a successful query it holds only
     * that backend's result.
     */
    val hotProductMap: HashMap<String, List<String>> = HashMap()
    /**
     * Keyed by symbol and only added to within this class, so it serves as a cache that
     * getWeekTrendProds checks to skip symbols already fetched.
     */
    val weekTrendMap: HashMap<String, ArrayList<String>> = HashMap()
    val initHotProductsLiveData = MutableLiveData<Boolean>()
    val refreshHotLiveData = MutableLiveData<Boolean>()
    val refreshAdapterLiveData = MutableLiveData<Boolean>()
    val hotList: ArrayList<ShareProductData> = ArrayList()

    fun querySearchHot() {
        requestNetWithLoadingDefaults(
            request = {
                val params = HashMap<String, Any?>()
                if (UserSession.hasAccount() && !UserSession.isDemo()) {
                    params["account"] = UserSession.getAccountNo()
                }
                if (UserSession.isLoggedIn()) {
                    params["login"] = UserSession.getAccountNo()
                    params["serverId"] = UserSession.getServerId()
                    params["token"] = UserSession.getToken()
                }
                val body = GsonUtil.toJson(params)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().getHotProductList(body)
            },
            onSuccess = {
                if (it.isSuccess) {
                    hotProductMap.clear()
                    val data = it.data
                    // The response is a list of maps that are merged in order, so a key repeated
                    // in a later map overwrites the earlier value.
                    if (data != null && data.isNotEmpty()) {
                        for (map in data) {
                            hotProductMap.putAll(map)
                        }
                    }
                    initHotProductsLiveData.setValue(true)
                }
            })
    }

    fun querySTProductHot() {
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.strategyTradeApi().getHotProducts()
            },
            onSuccess = {
                if (it?.code == "200") {
                    hotProductMap.clear()
                    // Null data leaves the map empty, but observers are still signalled.
                    hotProductMap.putAll(it.data ?: hashMapOf())
                    initHotProductsLiveData.setValue(true)
                }
            })
    }

    // 获取本周走势图
    fun querySTHistoryGetRunChart() {
        var params = HashMap<String, Any>()
        val gson = Gson()
        params["server"] = "MT5"
        var prodArr = getWeekTrendProds()
        // With nothing missing, the method returns before any request, and no LiveData fires.
        if (prodArr.isEmpty()) {
            return
        }
        params["symbols"] = prodArr
        requestNetWithLoadingDefaults(
            request = {
                val requestBody = gson.toJson(params)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.strategyTradeApi().getRunChart(requestBody)
            },
            onSuccess = {
                if (it?.code == "200") {
                    // Here the series sit two levels inside the response, and a missing level
                    // yields an empty list, yet refreshHotLiveData is still set to true.
                    val innerData = it.data?.data
                    val dataArr = innerData?.data ?: emptyList()
                    for (map in dataArr) {
                        weekTrendMap.putAll(map)
                    }
                    refreshHotLiveData.setValue(true)
                }
            })
    }

    // 获取本周走势图
    fun queryWeekTrend() {
        var params = HashMap<String, Any>()
        var prodArr = getWeekTrendProds()
        if (prodArr.isEmpty()) {
            return
        }
        params["symbols"] = prodArr
        requestNetWithLoadingDefaults(
            request = {
                val requestBody = GsonUtil.toJson(params)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().getSymbolTrend(requestBody)
            },
            onSuccess = {
                if (it.isSuccess) {
                    // If the data is null, the map is left unchanged and refreshHotLiveData is not
                    // set, unlike in querySTHistoryGetRunChart.
                    val map = it.data() as HashMap<String, ArrayList<String>>?
                    map?.let {
                        weekTrendMap.putAll(it)
                        refreshHotLiveData.setValue(true)
                    }

                }
            })
    }

    /**
     * For example, if hotList holds A, B and C and weekTrendMap already has B, this returns [A,
     * C]; a symbol repeated in hotList is added once per occurrence.
     */
    private fun getWeekTrendProds(): ArrayList<String> {
        var prodArr: ArrayList<String> = ArrayList()
        hotList.forEach {
            if (weekTrendMap[it.symbol] == null) {
                prodArr.add(it.symbol)
            }
        }
        return prodArr
    }

    fun addSearchRecord(token: String, code: String, type: String?) {
        val params = HashMap<String, String>()
        // An empty token is left out of the parameters rather than sent blank.
        if ("" != token) {
            params["token"] = token
        }
        params["code"] = code
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().addProductRecord(params)
            },
            onSuccess = {

            })
    }

    /**
     * Every product in the market list whose symbol matches is collected; status true passes code
     * 0 to updateProductLists and false passes code 1.
     */
    fun updOptionalProd(symbol: String, status: Boolean) {
        if (status) {
            var prods: ArrayList<ShareProductData> = ArrayList()
            for (product in ShareMarketManager.getProductList()) {
                if (product.symbol == symbol) {
                    prods.add(product)
                }
            }

            WatchlistUpdater.updateProductLists(0, prods)
        } else {
            var prods: ArrayList<ShareProductData> = ArrayList()
            for (product in ShareMarketManager.getProductList()) {
                if (product.symbol == symbol) {
                    prods.add(product)
                }
            }
            WatchlistUpdater.updateProductLists(1, prods)
        }
    }

    fun sensorsProductClick(contentType: String, contentWord: String) {
        val properties: JSONObject = JSONObject()
        properties.put("content_type", contentType)
        properties.put("content_word", contentWord)
        // The content type and word are sent as properties of a single tracking event.
        SensorsTracker.track("App_home_search_click", properties)
    }
}
