package unnamed

import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.AccountTypeTipBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The explanation of each platform or account type in the open-account glossary: its title, an
 * optional coloured label ("Recommended") and up to three lines of features. Empty lines are hidden.
 */
class AccountTypeTipAdapter :
    BaseQuickAdapter<AccountTypeTipBean, BaseViewHolder>(R.layout.item_account_type_tip) {

    override fun convert(holder: BaseViewHolder, item: AccountTypeTipBean) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvTip1, item.tip1)
            .setGone(R.id.tvTip1, item.tip1.isNullOrEmpty())
        holder.setText(R.id.tvTip2, item.tip2)
            .setGone(R.id.tvTip2, item.tip2.isNullOrEmpty())
        holder.setText(R.id.tvTip3, item.tip3)
            .setGone(R.id.tvTip3, item.tip3.isNullOrEmpty())
        val label = holder.getView<TextView>(R.id.tvLabel)
        label.text = item.labelStr
        label.visibility = if (item.labelStr.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        item.labelBgRes?.let { label.setBackgroundResource(it) }
        item.labelColor?.let { label.setTextColor(it) }
    }
}
