/*
 * Shows a copy of the levels given to setItems, one card per level. The view holder looks up its
 * views once. The verify click listener is set once for each holder in onCreateViewHolder. It
 * reads the item at the row's current position when tapped, so it still matches after setItems
 * replaces the list.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.PrimaryDependOnLevel
import cn.com.torrovo.widget.KycAuthFeaturesView
import cn.com.torrovo.widget.KycAuthLimitView
import cn.com.torrovo.widget.KycAuthRequirementsView

/**
 * The verification levels of one KYC tab: each level's name (1 personal details, 2 identity,
 * 3 residency address, 11 bank transfer, 12 face), whether it is verified, what it needs, what it
 * unlocks and its deposit (limitType 1) and withdrawal (limitType 2) limits; the verify button of
 * a level not yet verified reports the level and its shown status.
 */
class KycLevelAdapter : RecyclerView.Adapter<KycLevelAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Binds the item_kyc_level views once per holder, so later binds only set values and do
         * not look views up again.
         */
        private val binding = ItemKycLevelBinding.bind(view)
        val tvLevelTitle: TextView = binding.tvLevelTitle
        val tvLevelStatus: TextView = binding.tvLevelStatus
        val tvLevelDesc: TextView = binding.tvLevelDesc
        val requirementsView: KycAuthRequirementsView = binding.requirementsView
        val featuresView: KycAuthFeaturesView = binding.featuresView
        val limitView: KycAuthLimitView = binding.limitView
        val tvVerify: TextView = binding.tvVerify
    }

    private val items = ArrayList<PrimaryDependOnLevel>()
    /**
     * Null until setOnLevelClick is called, so taps before then do nothing.
     */
    private var onLevelClick: ((Int?, Int?) -> Unit)? = null

    fun setItems(list: List<PrimaryDependOnLevel>?) {
        // The list is replaced by a copy, so later changes to the caller's list do not reach the
        // adapter. A null list empties it, and every row is redrawn.
        items.clear()
        items.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    /** [block] gets the level and its showLevelStatus. */
    fun setOnLevelClick(block: (level: Int?, plusStatus: Int?) -> Unit) {
        onLevelClick = block
    }

    override fun getItemCount(): Int = items.size

    /**
     * Uses the level as the id and falls back to the position when the level is null: level 11
     * gives id 11, and a null level at position 2 gives id 2.
     */
    override fun getItemId(position: Int): Long = (items[position].level ?: position).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_kyc_level, parent, false))
        holder.tvVerify.setOnClickListener {
            // bindingAdapterPosition is -1 once the row has left the adapter; getOrNull then
            // yields null and the tap is ignored.
            val item = items.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener
            onLevelClick?.invoke(item.level, item.showLevelStatus)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.tvLevelTitle.text = context.getString(
            when (item.level) {
                2 -> R.string.identity_verification
                3 -> R.string.residency_address_verification
                11 -> R.string.bank_transfer_verification
                12 -> R.string.face_verification
                else -> R.string.personal_details_verification
            }
        )
        // A null isVerify counts as unverified.
        val verified = item.isVerify == true
        holder.tvLevelStatus.text = context.getString(if (verified) R.string.verified else R.string.unverified)
        // The translated description is preferred; levelDesc is shown only when it is null.
        holder.tvLevelDesc.text = item.i18nLevelDesc ?: item.levelDesc
        holder.requirementsView.setRequirements(item.verifyModuleNameList?.joinToString("\n"))
        holder.featuresView.setLiveTradingAccountState(item.functionTradingCodeList)
        holder.featuresView.setCryptoWalletAccountState(item.functionWalletCodeList)
        val limits = item.levelFunctionLimit.orEmpty()
        // Only the first limit of each type is used; a missing one passes null amounts and periods
        // to the limit view.
        val deposit = limits.firstOrNull { it.limitType == 1 }
        val withdrawal = limits.firstOrNull { it.limitType == 2 }
        holder.limitView.setDepositNumber(deposit?.limitAmount)
        holder.limitView.setDepositNumberDesc(deposit?.period)
        holder.limitView.setWithdrawalNumber(withdrawal?.limitAmount)
        holder.limitView.setWithdrawalNumberDesc(withdrawal?.period)
        // Verified levels hide the button, so only unverified levels can report a tap.
        holder.tvVerify.visibility = if (verified) View.GONE else View.VISIBLE
    }
}
