/*
 * Holds the area-code data for the selection screen and reports to the screen through sendEvent,
 * using string keys. getAreaCodeApi loads grouped entries, flattens every group except the first
 * into allData, and emits the raw groups. handleSearch filters allData by prefix into filterData
 * and emits the matches, so search finds nothing until a load has succeeded. selectAreaCode emits
 * the chosen entry.
 */
package cn.com.torrovo.page.common.selectArea.viewmodel

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

class SelectAreaCodeViewModel : BaseViewModel() {
    var selectCountryCode = ""
    var selectAreaCode = ""

    //#region 当前的所有数据
    private var allData = arrayListOf<SelectCountryNumberObjDetail>()
    //#endregion

    //#region 筛选出来的结果
    private val filterData = arrayListOf<SelectCountryNumberObjDetail>()

    //#endregion
    //获取区号
    fun getAreaCodeApi() {
        requestNetWithLoadingDefaults(
            { ApiClient.hgwApi().selectCountryNumberClassify() },
            onSuccess = { it ->
                if (it.isSuccess()) {
                    val list = it.data() ?: emptyList()
                    // allData is cleared only when the response holds groups, so an empty response
                    // keeps the earlier entries for search while still sending an empty list.
                    if (!list.isNullOrEmpty()) {
                        allData.clear()
                        for (i in 0 until list.size) {
                            // The first group is skipped: for groups [A, B, C], allData gets only
                            // the entries of B and C.
                            if (i == 0) continue
                            if (!list.getOrNull(i)?.list.isNullOrEmpty()) {
                                list.getOrNull(i)?.list?.forEach { detail ->
                                    allData.add(detail)
                                }
                            }
                        }
                    }
                    // The event carries the grouped list as received, first group included, not
                    // the flattened allData.
                    sendEvent(
                        DataEvent(
                            "NewSelectAreaCodeActivity_refresh_data",
                            list
                        )
                    )
                } else ToastUtils.showToast(it.message())
            },
            showLoading = true
        )
    }
    fun handleSearch(query: String) {
        filterData.clear()
        // A blank query sends false with the emptied list.
        if (query.isBlank()) {
            sendEvent(
                DataEvent(
                    "NewSelectAreaCodeActivity_show_search_results",
                    false to filterData
                )
            )
            return
        }
        // Names match by prefix ignoring case and numbers by case-sensitive prefix as stored: "ch"
        // matches China and "8" matches 86; null fields never match.
        val filterObjs = allData.filter {
            (it.countryName?.startsWith(query, ignoreCase = true)
                ?: false) || (it.countryNum?.startsWith(query) ?: false)
        }
        // The event holds this same list, not a copy, so the next search clears and refills what
        // an earlier event points to.
        filterData.addAll(filterObjs)
        sendEvent(
            DataEvent(
                "NewSelectAreaCodeActivity_show_search_results",
                true to filterData
            )
        )
    }

    fun selectAreaCode(detail: SelectCountryNumberObjDetail) {
        // The event is sent from a coroutine in viewModelScope, so it is not sent once the
        // ViewModel has been cleared.
        viewModelScope.launch {
            sendEvent(
                DataEvent(
                    "NewSelectAreaCodeActivity_select_area_code",
                    detail
                )
            )
        }

    }
}
