/*
 * Fetches the watchlist from one of two endpoints and keeps only the returned products that match
 * an enabled symbol in the locally cached product groups, writing the matches into
 * ShareMarketManager's temp list. Both request methods share the same response handling and the
 * same requestNum counter. When a logged-in user's local match count differs from the server
 * count, the request is repeated once. After that, an EventBus string event tells listeners to
 * read the refreshed temp list.
 */
package cn.com.torrovo.trade.perform

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.trade.OptionalProduct
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import org.greenrobot.eventbus.EventBus
import unnamed.ListUtils
import unnamed.ShareMarketManager
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class WatchlistViewModel :BaseViewModel(){

    /**
     * Attempt counter shared by both request methods: 1 on the first call, raised to 2 just before
     * the single retry, after which the retry test requestNum == 1 no longer passes.
     */
    var requestNum = 1
    
    /**
     * Posts a JSON body built from the account number and request type, then runs the shared
     * matching step on the response.
     */
    private fun saProdListApi() {
        val dataObject = JsonObject()
        // Logged-out users send an empty account string.
        dataObject.addProperty("account", if (UserSession.isLoggedIn()) {
            UserSession.getAccountNo()
        } else {
            ""
        })
        // The first attempt sends an empty type; the retry (requestNum 2) sends "rematch".
        dataObject.addProperty("type", if (requestNum == 1) "" else "rematch")
        dataObject.toString().toRequestBody("application/json".toMediaTypeOrNull()).let {
            requestNetWithLoadingDefaults({
                ApiClient.tradeApi().getSelfOrPopularList(it)
            }, {
                if (it.isSuccess) {
                    // error 默认不处理

                    var productList = ArrayList<OptionalProduct>()
                    val partBean = it.data
                    // Only a list with isPopular == false fills productList; null data or a
                    // popular list leaves it empty, so nothing is matched and the temp list stays
                    // empty.
                    if (partBean != null && partBean.isPopular == false) {
                        val products = partBean.products
                        if (products != null) {
                            productList = ArrayList(products)
                        }
                    }
                    //取本地数据 做删减过滤
                    ShareMarketManager.getTempList().clear()
                    // The temp list is cleared before this check, so with no local groups it is
                    // left empty and the method returns without posting the update event or
                    // retrying.
                    val productGroups = ShareMarketManager.getProductGroups()
                    if (productGroups.isEmpty()) {
                        return@requestNetWithLoadingDefaults
                    }
                    // Removing server duplicates first keeps repeated entries from inflating the
                    // count compared below.
                    ListUtils.removeDuplicates(productList)
                    // Each group adds at most its first enabled symbol with the same name, but one
                    // product can match in several groups; an enabled symbol present in two groups
                    // adds two entries, so the temp count can exceed productList.size.
                    productList.forEach {
                        for (temp in productGroups) {
                            // Groups whose symbolList is null are skipped.
                            val getProducts = temp.symbolList ?: continue
                            for (temp2 in getProducts) {
                                // Only an enable value of exactly "0" is excluded; any other
                                // value, including null, counts as enabled.
                                if (temp2.symbol == it.symbol && temp2.enable != "0") {
                                    ShareMarketManager.getTempList().add(temp2)
                                    break
                                }
                            }
                        }
                    }

                    // 登录状态下本地匹配数量与接口数量不一致时重试一次
                    if (UserSession.isLoggedIn() && ShareMarketManager.getTempList().size != productList.size && requestNum == 1) {
                        ++requestNum
                        // Re-entered from inside the response callback, so the retry runs only
                        // after the first response has been processed.
                        saProdListApi()
                    } else {
                        EventBus.getDefault().post("change_product_optional_product_list_update")
                    }
                }
            })
        }
    }

    /**
     * Asks the strategy trade API for the account's symbols by accountId, then applies the same
     * filtering, retry and event steps as saProdListApi.
     */
    private fun accountProductMyApi() {
        requestNetWithLoadingDefaults({
            val map = hashMapOf<String, Any>(Pair("accountId", UserSession.getAccountId()))
            ApiClient.strategyTradeApi().getMyBaseSymbolsSuperApp(map)
        }, {
            if (it.isSuccess) {
                // error 默认不处理

                var productList = ArrayList<OptionalProduct>()
                val partBean = it.data
                if (partBean != null && partBean.isPopular == false) {
                    val products = partBean.products
                    if (products != null) {
                        productList = ArrayList(products)
                    }
                }
                //取本地数据 做删减过滤
                ShareMarketManager.getTempList().clear()
                val productGroups = ShareMarketManager.getProductGroups()
                if (productGroups.isEmpty()) {
                    return@requestNetWithLoadingDefaults
                }
                ListUtils.removeDuplicates(productList)
                productList.forEach {
                    for (temp in productGroups) {
                        val getProducts = temp.symbolList
                        // A null symbolList passes this check, because null?.isEmpty() is not
                        // true, and is then iterated as an empty list, so it also adds nothing.
                        if (getProducts?.isEmpty() == true) {
                            continue
                        }
                        for (temp2 in getProducts ?: arrayListOf()) {
                            if (temp2.symbol == it.symbol && temp2.enable != "0") {
                                ShareMarketManager.getTempList().add(temp2)
                                break
                            }
                        }
                    }
                }

                // 登录状态下本地匹配数量与接口数量不一致时重试一次
                if (UserSession.isLoggedIn() && ShareMarketManager.getTempList().size != productList.size && requestNum == 1) {
                    // Unlike saProdListApi, the retry sends an identical request; there is no type
                    // marker.
                    ++requestNum
                    accountProductMyApi()
                } else {
                    EventBus.getDefault().post("change_product_optional_product_list_update")
                }
            }
        })
    }

    /**
     * Uses the account endpoint only when the user is both logged in and has an account;
     * logged-out users and accountless logins use saProdListApi.
     */
    fun requestWatchlist() {
        if (UserSession.hasAccount() && UserSession.isLoggedIn()){
            accountProductMyApi()
        }else{
            saProdListApi()
        }
    }
}
