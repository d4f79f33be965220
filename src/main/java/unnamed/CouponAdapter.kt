package unnamed

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The coupons of one tab of the coupon page ([type] 0: the ones the user holds, which can be used;
 * other tabs: used or expired ones). Each shows its amount, kind, description and days left, a
 * link to its terms and, on the first tab, the button that uses it.
 */
class CouponAdapter(private val type: Int) :
    BaseQuickAdapter<DepositCouponDetail, BaseViewHolder>(R.layout.item_coupon) {

    private var itemLongClick: ((BaseQuickAdapter<*, *>, View, Int) -> Unit)? = null

    /** What the list shows when there are no coupons. */
    var emptyView: View? = null
        @JvmName("assignEmptyView")
        set(value) {
            field = value
            if (value != null) setEmptyView(value)
        }

    /** The coupons shown. */
    val items: List<DepositCouponDetail>
        get() = data

    init {
        addChildClickViewIds(R.id.tvButton, R.id.tvDetails)
    }

    /** Taps on a coupon's button and on its terms link. */
    fun setItemClick(block: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
        setOnItemChildClickListener { adapter, view, position -> block(adapter, view, position) }
    }

    /** Long presses on a coupon. */
    fun setItemLongClick(block: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
        itemLongClick = block
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.itemView.setOnLongClickListener { v ->
            val position = viewHolder.bindingAdapterPosition - headerLayoutCount
            val block = itemLongClick
            if (block == null || position !in data.indices) return@setOnLongClickListener false
            block(this, v, position)
            true
        }
    }

    override fun convert(holder: BaseViewHolder, item: DepositCouponDetail) {
        holder.setText(R.id.tvAmount, item.amountDes)
            .setText(R.id.tvCouponType, item.couponSource)
            .setText(R.id.tvCouponDes, item.couponDes)
            .setGone(R.id.ivSelect, true)
            .setGone(R.id.tvTerms, true)
            .setGone(R.id.tvDetails, item.infoUrl.isNullOrEmpty())
        val remain = item.remainDays
        holder.setText(R.id.tvRemainDays, if (remain.isNullOrEmpty()) "" else context.getString(R.string.x_days_remaining, remain))
            .setGone(R.id.tvRemainDays, remain.isNullOrEmpty())
        holder.setText(R.id.tvButton, item.couponUse)
            .setGone(R.id.tvButton, type != 0 || item.couponUse.isNullOrEmpty())
    }
}
