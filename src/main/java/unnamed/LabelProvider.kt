package unnamed

import android.content.Context

/**
 * An item of a selection list: the text the list shows for it, and an optional tag beside that text
 * (its background, words and colour; null where the item has none).
 */
interface LabelProvider {

    fun getShowItemValue(): String

    fun getLabelBgRes(context: Context): Int? = null

    fun getLabelStr(context: Context): String? = null

    fun getLabelStrColor(context: Context): Int? = null
}
