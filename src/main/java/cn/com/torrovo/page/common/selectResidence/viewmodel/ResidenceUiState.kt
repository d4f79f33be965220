/*
 * Models what a residence-selection screen can show: nothing yet, the full queried address list, a
 * keyword-filter result marked blank or not, or an error message.
 */
package cn.com.torrovo.page.common.selectResidence.viewmodel

import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.data.account.ResidenceObjList

sealed class ResidenceUiState {
    class EmptyState : ResidenceUiState(){
        companion object {
            val EMPTY = EmptyState()
        }
    }
    data class QueryAddressShowPage(
        val dataList: List<ResidenceObj>
    ) : ResidenceUiState()

    data class WordsFilterResult(
        val isBlank: Boolean,
        val dataList: ArrayList<ResidenceObjList> = ArrayList()
    ) : ResidenceUiState()

    data class Error(
        val message: String
    ) : ResidenceUiState()

}
