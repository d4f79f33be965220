package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * A symbol of the history filter. The "ALL" entry resets the filter (isSendReset); inputContent is
 * the search text the symbol matched, highlighted in the list.
 */
@Keep
data class ItemSymbolData(
    val symbol: String = "",
    val baseSymbol: String? = null,
    val selected: Boolean = false,
    val isSendReset: Boolean = false,
    val inputContent: String? = null,
) {
    /** The search text shown highlighted; same as inputContent. */
    val inputKey: String?
        get() = inputContent

    /** Marks the entry that stands for all symbols. */
    val allTag: Boolean
        get() = isSendReset
}
