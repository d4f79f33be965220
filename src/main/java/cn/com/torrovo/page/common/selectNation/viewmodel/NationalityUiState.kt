/*
 * Holds the states a nationality picker moves through: IdleState at start,
 * GetNationalityDataSuccess with the loaded groups, Error with a message, and WordsFilterResult
 * with the search matches, where isBlank marks an empty query and the list defaults to empty.
 */
package cn.com.torrovo.page.common.selectNation.viewmodel

import cn.com.torrovo.data.account.SelectNationalityObj
import cn.com.torrovo.data.account.SelectNationalityObjDetail

sealed class NationalityUiState {

    /**
     * 空闲状态（初始状态）
     */
    object IdleState : NationalityUiState()

    /**
     * 成功获取国籍列表
     */
    data class GetNationalityDataSuccess(
        val dataList: List<SelectNationalityObj>?
    ) : NationalityUiState()

    /**
     * 错误状态
     */
    data class Error(
        val message: String
    ) : NationalityUiState()

    /**
     * 搜索过滤状态
     */
    data class WordsFilterResult(
        val isBlank: Boolean,
        val dataList: ArrayList<SelectNationalityObjDetail> = ArrayList()
    ) : NationalityUiState()
}
