package unnamed

import android.content.Context
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.data.depositcoupon.TransferAccountInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The rows of a bottom list sheet: one text per item, and the row whose text equals [selectedValue]
 * shows as chosen (with a tick unless [showCheck] is false). The page sets [selectedValue] on a tap
 * and redraws.
 */
class BottomListAdapter<T>(
    private val showCheck: Boolean = true,
) : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_select_list) {

    /** The text of the chosen row; null when none is chosen. */
    var selectedValue: String? = null

    /** The same chosen text, under the name some pages use. */
    var currentValue: String?
        get() = selectedValue
        set(value) {
            selectedValue = value
        }

    override fun convert(holder: BaseViewHolder, item: T) {
        val text = itemText(item)
        val chosen = text == selectedValue
        holder.setText(R.id.tvSelectText, text)
            .setVisible(R.id.ivSelectCheck, chosen && showCheck)
        holder.getView<TextView>(R.id.tvSelectText).isSelected = chosen
    }

    fun dataList(): MutableList<T> = data

    /** Marks the row whose text is [value] as chosen. */
    fun selectAccount(value: String?) {
        selectedValue = value
    }

    /** The text of the chosen row. */
    fun selectedAccount(): String? = selectedValue

    fun adapterContext(): Context = context

    /** The text a row shows for [item]. */
    fun itemText(item: T?): String = when (item) {
        is LabelProvider -> item.showItemValue
        is TransferAccountInfo -> item.showItemValue.orEmpty()
        is AccountTradeBean -> item.acountCd.orEmpty()
        null -> ""
        else -> item.toString()
    }
}
