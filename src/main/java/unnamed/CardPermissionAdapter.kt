/*
 * Shows a card's permissions in a RecyclerView with two row layouts: a bean whose type is 1 gets
 * the benefit row, and any other type gets the full row. setPermissionData replaces the card level
 * and the list, then redraws every row. getItemViewType reads each bean's own type to pick the
 * layout. onBindViewHolder first resolves one value colour from the card level, then fills the
 * holder according to the bean's class. A row is filled only when its holder is the kind that bean
 * needs.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.card.BaseOpenCardPermissionBean
import cn.com.torrovo.data.card.CardPaymentDiamondFullBean
import cn.com.torrovo.data.card.CardPaymentFullBean
import cn.com.torrovo.data.card.CardPermissionBean
import cn.com.torrovo.data.card.CardThresholdPermissionFullBean

/**
 * The permission grid of the selected card: benefits (icon, value, what it is), the application
 * threshold (POI / POA), the payment limit and, for the diamond card, the payment limit with its
 * single maximum and a bar. The card level comes with the list; the diamond card ("3") shows its
 * values in the card's gold.
 */
class CardPermissionAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the views of item_card_permission through view binding: the icon, the benefit value
     * and the sub text.
     */
    class BenefitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemCardPermissionBinding.bind(view)
        val ivIcon: ImageView = binding.ivIcon
        val tvBenefit: TextView = binding.tvBenefit
        val tvBenefitSub: TextView = binding.tvBenefitSub
    }

    /**
     * Shared by threshold, payment and diamond-payment beans. Each bind sets the visibility of the
     * icon, the threshold block, the bar and the description explicitly, because a recycled holder
     * may still show another kind's views.
     */
    class FullViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemCardPermissionFullBinding.bind(view)
        val ivIcon: ImageView = binding.ivIcon
        val tvTitle: TextView = binding.tvTitle
        val tvValue: TextView = binding.tvValue
        val llThreshold: View = binding.llThreshold
        val tvContent1: TextView = binding.tvContent1
        val tvContent2: TextView = binding.tvContent2
        val tvContent3: TextView = binding.tvContent3
        val tvContent4: TextView = binding.tvContent4
        val progressBar: ProgressBar = binding.progressBar
        val tvDescription: TextView = binding.tvDescription
    }

    /**
     * "3" selects the gold value colour. The level stays empty until the first setPermissionData.
     */
    private var cardLevel = ""
    /**
     * Owned by the adapter. setPermissionData copies the given elements into it rather than
     * keeping the caller's list.
     */
    private val permissionList = ArrayList<BaseOpenCardPermissionBean>()

    /** [data] is the card level and that card's permissions. */
    fun setPermissionData(data: Pair<String, List<BaseOpenCardPermissionBean>?>) {
        cardLevel = data.first
        permissionList.clear()
        // A null permission list leaves the grid empty.
        permissionList.addAll(data.second.orEmpty())
        // A full redraw is needed because a new card level changes the value colour of every row,
        // not only the rows that changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = permissionList.size

    override fun getItemViewType(position: Int): Int = permissionList[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Every view type other than 1 falls through to the full layout.
        return if (viewType == 1) {
            BenefitViewHolder(inflater.inflate(R.layout.item_card_permission, parent, false))
        } else {
            FullViewHolder(inflater.inflate(R.layout.item_card_permission_full, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Resolved from the theme on each bind. For example, level "3" reads the first attribute,
        // while "1" or an empty level reads the second.
        val valueColor = if (cardLevel == "3") {
            ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cf4d7ab)
        } else {
            ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
        }
        // The dispatch uses the bean's runtime class. The holder check guards the cast, so a
        // holder of the wrong kind is left as it was.
        when (val item = permissionList[position]) {
            is CardPermissionBean -> if (holder is BenefitViewHolder) {
                holder.ivIcon.setImageResource(ThemeUtils.getAttrResId(context, item.iconAttr))
                holder.tvBenefit.text = item.benefitText
                holder.tvBenefit.setTextColor(valueColor)
                holder.tvBenefitSub.text = item.benefitSubText
            }
            is CardThresholdPermissionFullBean -> if (holder is FullViewHolder) {
                // A threshold row has no icon or single value; it shows its four content lines
                // instead.
                holder.ivIcon.isVisible = false
                holder.tvTitle.text = item.item0_cn
                // Clears any value text left from a payment row that used this holder before.
                holder.tvValue.text = null
                holder.llThreshold.isVisible = true
                holder.tvContent1.text = item.item0_content1
                holder.tvContent2.text = item.item0_content2
                holder.tvContent3.text = item.item0_content3
                holder.tvContent4.text = item.item0_content4
                holder.progressBar.isVisible = false
                holder.tvDescription.isVisible = false
            }
            is CardPaymentFullBean -> if (holder is FullViewHolder) {
                holder.ivIcon.isVisible = true
                // item0_icon is used directly as a drawable id. The benefit row instead resolves
                // its icon attribute through the theme.
                holder.ivIcon.setImageResource(item.item0_icon)
                holder.tvTitle.text = item.item0_cn
                // The value and the currency are joined by a space, and a null part becomes empty.
                // For example, "5000" and "USD" give "5000 USD", and two nulls give a single
                // space.
                holder.tvValue.text = "${item.item0_value.orEmpty()} ${item.item0_value_currency.orEmpty()}"
                holder.tvValue.setTextColor(valueColor)
                holder.llThreshold.isVisible = false
                holder.progressBar.isVisible = false
                holder.tvDescription.isVisible = true
                holder.tvDescription.text = item.item0_description
            }
            is CardPaymentDiamondFullBean -> if (holder is FullViewHolder) {
                holder.ivIcon.isVisible = false
                holder.tvTitle.text = context.getString(R.string.payment_limit)
                holder.tvValue.text = item.paymentLimitAmt
                holder.tvValue.setTextColor(valueColor)
                holder.llThreshold.isVisible = false
                holder.progressBar.isVisible = true
                // progress is a fraction scaled by the bar's max. For example, 0.35 with a max of
                // 100 gives 35; toInt drops any remainder.
                holder.progressBar.progress = (item.progress * holder.progressBar.max).toInt()
                holder.tvDescription.isVisible = true
                // The single maximum is inserted into the formatted string.
                holder.tvDescription.text = context.getString(R.string.single_maximum_x, item.maximum)
            }
        }
    }
}
