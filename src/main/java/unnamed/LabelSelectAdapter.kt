package unnamed

import android.graphics.Color
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.Currency
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatFormAccountType
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A row of choices of which one is picked ([selectedPosition]): each shows its text and, where it
 * has one, its tag. The picked one is framed and bold. The page moves the selection and redraws.
 */
open class LabelSelectAdapter<T : LabelProvider> :
    BaseListAdapter<T>(R.layout.item_select_option) {

    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: T) {
        val selected = holder.bindingAdapterPosition - headerLayoutCount == selectedPosition
        val name = holder.getView<TextView>(R.id.tvName)
        name.text = item.getShowItemValue()
        name.setTextColor(ThemeUtils.getAttrColor(context,
            if (selected) R.attr.color_c1e1e1e_cebffffff else R.attr.color_ca61e1e1e_c99ffffff))
        if (selected) ViewClickUtils.applySelectedStyle(name) else ViewClickUtils.applyNormalStyle(name)
        holder.itemView.isSelected = selected
        holder.itemView.setBackgroundResource(if (selected) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c0affffff_r10 else R.drawable.draw_shape_c0a1e1e1e_c0affffff_r10)

        val label = holder.getView<TextView>(R.id.tvLabel)
        val labelStr = item.getLabelStr(context)
        label.text = labelStr
        label.visibility = if (labelStr.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        item.getLabelBgRes(context)?.takeIf { it != 0 }?.let { label.setBackgroundResource(it) }
        label.setTextColor(item.getLabelStrColor(context) ?: Color.WHITE)
    }
}

/** The trading platforms of the demo account form. */
class PlatformSelectAdapter : LabelSelectAdapter<PlatFormAccountDataOld.Obj>()

/** The account types of the chosen platform. */
class AccountTypeSelectAdapter : LabelSelectAdapter<PlatFormAccountType>()

/** The currencies of the chosen account type. */
class CurrencySelectAdapter : LabelSelectAdapter<Currency>()
