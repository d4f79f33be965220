/*
 * Runs the residence lookup for a country, province or city picker. queryAddressApi fetches
 * address groups and then does one of two things: it publishes them as page state and caches the
 * entries of single-letter groups in allData, or it emits them as an event tagged with the page
 * name. handleSearch filters that cache by the English name for the current level. The update
 * methods record the chosen country, province and city in selectionState, which is separate from
 * uiState.
 */
package cn.com.torrovo.page.common.selectResidence.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.data.account.ResidenceObjList
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.SelectType
import unnamed.SelectionState
import unnamed.hgwApiService
import unnamed.requestNetWithLoading

class SelectRPCViewModel : BaseViewModel() {


    /**
     * Flat cache of the entries from letter-headed groups of the last page-showing query.
     * handleSearch only sees what was loaded here, so every search returns nothing until such a
     * query succeeds.
     */
    private val allData = ArrayList<ResidenceObjList>()


     private val _uiState = MutableStateFlow<ResidenceUiState>(ResidenceUiState.EmptyState.EMPTY)

    val uiState: StateFlow<ResidenceUiState> = _uiState.asStateFlow()

    /**
     * Each update copies the current value, so setting one level leaves the other levels' fields
     * as they were.
     */
    private val _selectionState = MutableStateFlow(SelectionState())
    val selectionState: StateFlow<SelectionState> = _selectionState




    fun handleSearch(page: SelectType,words: String) {
        // A blank query gives an empty list with isBlank set, so the view can tell "no search"
        // apart from "no matches".
        if (words.isBlank()) {
            _uiState.value = ResidenceUiState.WordsFilterResult(isBlank = true)
        } else {
            // Matches a case-insensitive substring of the English name for the given level, and
            // entries whose name is null never match. For example, filtering cities with "ber"
            // keeps "Berlin" and "Alberta".
            _uiState.value = ResidenceUiState.WordsFilterResult(isBlank = false,dataList =
                when(page) {
                    SelectType.SELECT_RESIDENCE -> {
                        allData.filter {
                            it.countryNameEn?.contains(
                                words, ignoreCase = true
                            ) == true
                        }.toCollection(ArrayList())
                    }

                    SelectType.SELECT_PROVINCE -> {
                        allData.filter {
                            it.provinceNameEn?.contains(
                                words, ignoreCase = true
                            ) == true
                        }.toCollection(ArrayList())
                    }

                    SelectType.SELECT_CITY -> {
                        allData.filter {
                            it.cityNameEn?.contains(
                                words, ignoreCase = true
                            ) == true
                        }.toCollection(ArrayList())
                    }
                })
        }
    }

    fun updateCountrySelection(countryId: String, countryEn: String) {
        _selectionState.update { currentState ->
            currentState.copy(
                countryId = countryId,
                countryEn = countryEn
            )
        }
    }

    fun updateProvinceSelection(provinceCode: String, provinceEn: String) {
        _selectionState.update { currentState ->
            currentState.copy(
                provinceCode = provinceCode,
                provinceEn = provinceEn
            )
        }
    }

    fun updateCitySelection(cityCode: String, cityEn: String) {
        _selectionState.update { currentState ->
            currentState.copy(
                cityCode = cityCode,
                cityEn = cityEn
            )
        }
    }


    /**
     * map is sent as a JSON body. page only names the event in the non-page branch, and isPageShow
     * chooses between refreshing the cache and page state or emitting the raw list.
     */
    fun queryAddressApi(
        map: HashMap<String, Any>,
        page: SelectType,
        isPageShow: Boolean = true
    ) {
        requestNetWithLoading(api = {
            hgwApiService.queryAddress(
                GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, success = { response ->
            if (response.isSuccess()) {
                if (isPageShow) {
                    // Cleared before refilling, so a repeated query replaces the cached entries
                    // instead of appending to them.
                    allData.clear()
                    // Only groups headed by a single letter A-Z feed the searchable list
                    response.data()?.filter {
                        // A letterName of "B" passes, while "#", "AB", lowercase "b" or null are
                        // dropped. The full response, dropped groups included, still goes to
                        // QueryAddressShowPage below.
                        it.letterName?.takeIf { name -> name.length == 1 && name[0] in 'A'..'Z' } != null
                    }?.forEach { item ->
                        allData.addAll(item.list?: emptyList())
                    }

                    _uiState.value = ResidenceUiState.QueryAddressShowPage(response.data() ?: emptyList())
                } else {
                    // This path leaves allData and uiState untouched, and a null payload is sent
                    // as an empty list under the SelectType's name.
                    sendEvent(DataEvent(page.name, response.data()?: emptyList<ResidenceObj>()))
                }
            } else {
                // Error replaces whatever state was showing, including any filter result.
                _uiState.value = ResidenceUiState.Error(response.message())
            }
        }, showLoading = true)
    }
}
