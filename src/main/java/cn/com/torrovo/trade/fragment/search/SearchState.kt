/*
 * Sealed pair of singleton states, Empty and NotEmpty, so a when over them needs no else branch.
 */
package cn.com.torrovo.trade.fragment.search

sealed class SearchState {
    data object Empty: SearchState()
    data object NotEmpty: SearchState()
}
