/*
 * Loads the nationality groups from queryNationalities while a loading indicator shows, and
 * publishes the outcome through uiState. A successful response is emitted as
 * GetNationalityDataSuccess and is also flattened into allData, which is what wordsFilter
 * searches. A failed response becomes Error with the response message. wordsFilter therefore finds
 * entries only after getNationalityDataApi has succeeded. Each call to wordsFilter replaces the
 * current state with a WordsFilterResult.
 */
package cn.com.torrovo.page.common.selectNation.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.ApiClient
import unnamed.requestNetWithLoading
import cn.com.torrovo.data.account.SelectNationalityObj
import cn.com.torrovo.data.account.SelectNationalityObjDetail
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SelectNationalityViewModel : BaseViewModel() {

    var filterClick = false
    var selectId = "" //选择的国籍id

    // 国籍相关状态
    private val _uiState = MutableStateFlow<NationalityUiState>(NationalityUiState.IdleState)
    val uiState: StateFlow<NationalityUiState> = _uiState.asStateFlow()

    /**
     * Flat search source holding the entries of every group except the first, rebuilt on each
     * successful load.
     */
    private var allData = ArrayList<SelectNationalityObjDetail>()

    /**
     * 获取国籍数据
     */
    fun getNationalityDataApi() {
        requestNetWithLoading(
            api = { ApiClient.hgwApi().queryNationalities() },
            success = { bean ->
                if (bean.isSuccess) {
                    _uiState.value = NationalityUiState.GetNationalityDataSuccess(bean.data)
                    // The full list is emitted before allData is rebuilt, so the two are updated
                    // in that order within the same callback.
                    setAllData(bean.data)
                } else {
                    _uiState.value = NationalityUiState.Error(bean.message())
                }
            },
            showLoading = true
        )
    }
    /**
     * A null or empty list leaves allData as it was. Otherwise allData is cleared and refilled
     * from every group after the first: for example, groups of 2, 5 and 4 entries give 5 + 4 = 9
     * entries.
     */
    private fun setAllData(list: List<SelectNationalityObj>?) {
        if (list != null) {
            if (list.isNotEmpty()) {
                allData.clear()
                for (i in list.indices) {
                    // 第一组不加入搜索数据
                    if (i != 0) {
                        if (!list.getOrNull(i)?.list.isNullOrEmpty()) {
                            list.getOrNull(i)?.list?.forEach {
                                allData.add(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 过滤搜索
     */
    fun wordsFilter(words: String) {
        // Whitespace-only text counts as blank and gives an empty list with isBlank set.
        if (words.isBlank()) {
            _uiState.value =
                NationalityUiState.WordsFilterResult(
                    isBlank = true,
                    dataList = arrayListOf()
                )
        } else {
            _uiState.value =
                NationalityUiState.WordsFilterResult(
                    isBlank = false,
                    dataList =
                        allData
                            .filter {
                                // An entry matches when nationality starts with the words ignoring
                                // case (for example "ch" matches "China"), or when a non-empty
                                // nationalityCn contains them with case compared exactly.
                                it.nationality?.startsWith(
                                    prefix = words,
                                    ignoreCase = true
                                ) == true || (it.nationalityCn?.length != 0
                                        && it.nationalityCn?.contains(words) == true)
                            }
                            .toCollection(ArrayList())
                )
        }
    }



}
