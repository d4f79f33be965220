/*
 * Holds the price alert groups loaded from the trade API, then lets the screen delete selected
 * alerts, switch one alert on or off, and keep the quotes of listed symbols current. getPriceWarn
 * fills priceAlertListLiveData. deletePriceWarn reads the selected alert ids from that list and
 * sends them, and handleDeleteResponse then prunes the same list locally, ends edit mode and
 * publishes the result. updatePrice loops in viewModelScope, writing ask, bid and rate into the
 * symbol items of the current list. Deletion and the quote loop both read and change the objects
 * inside priceAlertListLiveData.
 */
package cn.com.torrovo.profile.activity.pricealert.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.pricealtert.ProduceAlterData
import cn.com.torrovo.data.pricealtert.ProduceAlterGroupListData
import cn.com.torrovo.data.pricealtert.ProduceAlterSymbolListData
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import kotlinx.coroutines.Dispatchers
import unnamed.RateCalculator
import unnamed.ResourceHelper
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.formatDecimal
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults

class PriceAlertsManageViewModel : BaseViewModel() {


    companion object {
        const val ADAPTER_SHOW_LIST = "show_list"
        const val ADAPTER_ENABLE = "enable"
        const val ADAPTER_EDIT = "edit"
        const val ADAPTER_PRICE = "price"
        const val ADAPTER_SELECT = "select"
    }

    /**
     * Within this class it is only ever set to false, after a successful deletion.
     */
    val isEditLiveData by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Nested three levels deep: groups hold symbols, and symbols hold alerts. It becomes null when
     * loading fails.
     */
    val priceAlertListLiveData by lazy {
        MutableLiveData<MutableList<ProduceAlterGroupListData>?>()
    }

    /**
     * Products already matched by updatePrice, checked before the full market list. Entries are
     * only ever added.
     */
    private val dataList by lazy { ArrayList<ShareProductData>() }

    var oldData: List<String?>? = null

    /**
     * The empty default symbol is sent as it is. isShowDialog only decides whether a loading
     * indicator appears.
     */
    fun getPriceWarn(symbol: String = "", isShowDialog: Boolean = false) {
        requestNetWithLoadingDefaults(
            request = {
                val map = mutableMapOf(
                    "account" to UserSession.getAccountId(),
                    "symbol" to symbol
                )
                val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().getPriceWarnList(body)
            },
            onSuccess = {
                if (!it.isSuccess()) {
                    // A non-success reply leaves the current list untouched.
                    ToastUtils.showToast(it.message())
                } else {
                    priceAlertListLiveData.value =
                        it.data?.toMutableList()
                }
            },
            onError = {
                priceAlertListLiveData.value =
                    null
            },
            showLoading = isShowDialog)
    }

    /**
     * Ids are gathered on Dispatchers.Default before the request. For example, if group A has
     * selected alerts 1 and 2 and group B has selected alert 3, index 0 sends [1, 2, 3] and index
     * 2 sends only [3].
     */
    fun deletePriceWarn(index: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            // Index 0 covers every group, any other index the group at index - 1
            val voList = if (index == 0) {
                priceAlertListLiveData.value?.asSequence()
                    ?.flatMap { getSymbolList(it) }
            } else {
                // An index past the last group gives null, and so no ids.
                priceAlertListLiveData.value?.getOrNull(index - 1)?.list?.asSequence()
            }

            // Only alerts whose isSelect flag is set are kept, and only their ids are sent.
            val listData = voList?.flatMap { getAlertList(it) }
                ?.filter { alterData ->
                    isSelectedAlert(alterData)
                }
                ?.toList()
                ?.map { it.id }

            requestNetWithLoadingDefaults(
                request = {
                    val map = mutableMapOf(
                        "account" to UserSession.getAccountId(),
                        "ids" to listData
                    )
                    val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                    ApiClient.tradeApi().deletePriceWarn(body)
                },
                onSuccess = {
                    handleDeleteResponse(index, listData, it)
                })
        }
    }


    /**
     * The enable flag already stored on data is sent as the new state. On failure the code only
     * shows a toast and does not revert that flag.
     */
    fun enableAndDisablePriceWarn(data: ProduceAlterData?) {
        requestNetWithLoadingDefaults(
            request = {
                val map = mutableMapOf(
                    "account" to UserSession.getAccountId(),
                    "id" to data?.id,
                    "enable" to data?.enable,
                )
                val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().enableAndDisablePriceWarn(body)
            },
            onSuccess = {
                if (!it.isSuccess()) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
            })
    }

    /**
     * Each call starts a separate endless loop, which stops only when viewModelScope is cancelled.
     * Items are changed in place and the LiveData is never re-set, so observers are not notified
     * of new quotes.
     */
    fun updatePrice() {
        viewModelScope.launch {
            // Refreshes the quotes of every listed symbol every 400 ms
            while (true) {
                priceAlertListLiveData.value?.forEach {
                    it.list?.forEach { listTb ->
                        dataList.firstOrNull { it.symbol == listTb.symbol }?.run {
                            listTb.ask = this.ask.formatDecimal(this.digits, true, "--")
                            listTb.bid = this.bid.formatDecimal(this.digits, true, "--")
                            listTb.rate = RateCalculator.calculateRate(this)
                        } ?: run {
                            ShareMarketManager.getProductList()
                                .firstOrNull { listTb.symbol == it.symbol }?.run {
                                    listTb.ask = this.ask.formatDecimal(this.digits, true, "--")
                                    listTb.bid = this.bid.formatDecimal(this.digits, true, "--")
                                    listTb.rate = RateCalculator.calculateRate(this)
                                    dataList.add(this)
                                }
                        }
                    }
                }
                delay(400)
            }
        }

    }

    private fun getSymbolList(data: ProduceAlterGroupListData): Iterable<ProduceAlterSymbolListData> {
        return data.list ?: emptyList()
    }

    private fun getAlertList(
        alterData: ProduceAlterSymbolListData
    ): Iterable<ProduceAlterData> = alterData.list ?: emptyList()

    /**
     * This is true for a null list as well as an empty one, because null makes the comparison come
     * out true.
     */
    private fun isEmptyGroup(data: ProduceAlterGroupListData) =
        data.list?.isEmpty() != false

    private fun isSelectedAlert(alert: ProduceAlterData) = alert.isSelect

    /**
     * type uses the same index scheme as deletePriceWarn. A failed reply returns without any toast
     * or change.
     */
    private fun handleDeleteResponse(
        type: Int,
        listData: List<String?>?,
        it: ApiResponse<*>
    ) {
        if (!it.isSuccess()) return
        // Only the outer list is copied. The group and symbol objects are shared with the current
        // value and changed in place.
        val dataList = priceAlertListLiveData.value?.toMutableList()
        dataList?.let { list ->
            if (type == 0) {
                list.forEach { group ->
                    group.list?.forEach { symbol ->
                        symbol.list =
                            symbol.list?.filter { listData?.contains(it.id) != true }
                                ?.toMutableList()
                    }
                    // This runs before symbols with no alerts left are dropped, so the count leaves
                    // them out.
                    group.count = group.list?.count { it.list?.isNotEmpty() == true }.ifNull().toString()
                }
            } else {
                // An out-of-range index changes no group, but the pruning below still runs and the
                // success toast still shows.
                list.getOrNull(type - 1)?.let { group ->
                    group.list?.forEach { symbol ->
                        symbol.list =
                            symbol.list?.filter { listData?.contains(it.id) != true }
                                ?.toMutableList()
                    }
                    group.count = group.list?.count { it.list?.isNotEmpty() == true }.ifNull().toString()
                }
            }
            // Drop symbols that have no alerts left
            for (group in list) {
                group.list = group.list
                    ?.filter { it.list?.isNotEmpty() == true }
                    ?.toMutableList()
            }
            // Groups left with no symbols after the pruning above are removed completely.
            list.removeAll { isEmptyGroup(it) }
            ToastUtils.showToast(ResourceHelper.getString(R.string.alert_deleted))
            isEditLiveData.value = false
            // A fresh copy is published, so the value observers receive is not the list that was
            // just edited.
            priceAlertListLiveData.value = list.toMutableList()
        }
    }

}
