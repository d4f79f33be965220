package unnamed

import android.view.View
import androidx.annotation.StringRes
import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountTradeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list of the user's trading accounts on the account manager page, one row each: kind and
 * server, nickname (tap to edit, with save and close), account number, and the details row that
 * expands (showAccountInfo) to the equity and, for unlimited-leverage accounts, the leverage.
 * Archived accounts are dimmed. The demo, live and copy-trading lists add their own buttons in
 * [convertActions].
 */
abstract class AccountTradeAdapter(@StringRes private val kindRes: Int) :
    BaseQuickAdapter<AccountTradeBean, BaseViewHolder>(R.layout.item_manage_account) {

    init {
        addChildClickViewIds(
            R.id.llExt, R.id.linearLayout, R.id.ivSave, R.id.ivClose, R.id.ivSwitch, R.id.tvReset,
            R.id.tvDemoReset, R.id.tvLeverage, R.id.tvLiveUpgrade, R.id.tvSetupNow, R.id.tvReactivate,
        )
    }

    override fun convert(holder: BaseViewHolder, item: AccountTradeBean) {
        val kind = context.getString(kindRes)
        holder.setText(R.id.tvAccountType, if (item.accountServer.isNullOrEmpty()) kind else "$kind · ${item.accountServer}")
        holder.setText(R.id.tvNickName, if (item.nickName.isNullOrEmpty()) item.acountCd.toDisplayText() else item.nickName)
        holder.setText(R.id.tvAccountNo, item.acountCd.toDisplayText())
        // A rebound row leaves the nickname editor.
        holder.getView<View>(R.id.tvAccountType).visibility = View.VISIBLE
        holder.setGone(R.id.linearLayout, false)
        holder.setGone(R.id.llEditNick, true)

        holder.setGone(R.id.llAccountInfo, !item.showAccountInfo)
        holder.getView<View>(R.id.ivArrow).rotation = if (item.showAccountInfo) 90f else 0f
        val equity = if (item.equitySuccess == "1") {
            NumberFormatUtils.formatAmount(item.detailData?.equity, item.detailData?.currencyType)
        } else {
            null
        }
        holder.setText(R.id.tvEquity, "${context.getString(R.string.equity)}: ${equity.toDisplayText()} ${item.detailData?.currencyType.orEmpty()}".trim())
        val isUnlimited = item.isUL == "1"
        holder.setGone(R.id.tvLeverage, !isUnlimited)
        if (isUnlimited) {
            holder.setText(R.id.tvLeverage, "${context.getString(R.string.leverage)}: ${context.getString(R.string.unlimited)}")
        }
        holder.itemView.alpha = if (item.isArchive == true) 0.5f else 1f

        holder.setGone(R.id.ivSwitch, true)
        holder.setGone(R.id.tvReset, true)
        holder.setGone(R.id.tvLiveUpgrade, true)
        holder.setGone(R.id.tvDemoReset, true)
        holder.setGone(R.id.tvSetupNow, true)
        holder.setGone(R.id.tvReactivate, true)
        convertActions(holder, item)
    }

    /** Shows the buttons of this kind of account for [item]. */
    protected abstract fun convertActions(holder: BaseViewHolder, item: AccountTradeBean)
}
