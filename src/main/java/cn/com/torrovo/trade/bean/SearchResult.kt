/*
 * Pairs a search input with symbol lists grouped by key, which a LinkedHashMap keeps in insertion
 * order.
 */
package cn.com.torrovo.trade.bean

import androidx.annotation.Keep

@Keep
data class SearchResult(
    val input: String,
    val searchMap: LinkedHashMap<String, List<SymbolItemBean>>
)
