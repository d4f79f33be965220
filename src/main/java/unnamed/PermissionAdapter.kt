package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.card.CardPermissionBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The benefits of a card: each benefit's icon (a theme attribute), its value and what it is.
 */
class PermissionAdapter : BaseQuickAdapter<CardPermissionBean, BaseViewHolder>(R.layout.item_card_permission) {

    override fun convert(holder: BaseViewHolder, item: CardPermissionBean) {
        holder.setImageResource(R.id.ivIcon, ThemeUtils.getAttrResId(context, item.iconAttr))
        holder.setText(R.id.tvBenefit, item.benefitText)
        holder.setText(R.id.tvBenefitSub, item.benefitSubText)
    }
}
