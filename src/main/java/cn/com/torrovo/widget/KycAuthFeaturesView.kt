/*
 * Shows two lists of feature labels, one for live trading and one for the crypto wallet, each in a
 * two-column grid under its own title. Each list item is an Int code that the shared adapter class
 * turns into a string resource. A setter either shows a section and fills its adapter or hides it
 * when the data is null or empty. After either setter runs, the binding root is hidden if both
 * lists are hidden.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.BaseListAdapter
import unnamed.DensityUtil
import unnamed.KycAuthFeaturesBinding
import unnamed.SpacingItemDecoration

/**
 * 认证特权模块。
 */
class KycAuthFeaturesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated with attachToParent set to true, so the first access adds it to this
     * view. The init block makes that first access.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        KycAuthFeaturesBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private val liveTradingAdapter by lazy(LazyThreadSafetyMode.NONE) { FeatureTextAdapter() }

    private val cryptoWalletAdapter by lazy(LazyThreadSafetyMode.NONE) { FeatureTextAdapter() }

    init {

        // Each grid has two columns, so items fill left then right. For example, five codes take
        // three rows.
        binding.liveTradingList.layoutManager = GridLayoutManager(context, 2)
        binding.cryptoWalletList.layoutManager = GridLayoutManager(context, 2)

        binding.liveTradingList.adapter = liveTradingAdapter
        // Each list gets its own decoration with 12dp of horizontal spacing between the grid
        // cells.
        binding.liveTradingList.addItemDecoration(
            SpacingItemDecoration(
                horizontalSpacing = DensityUtil.dp2px(12)
            )
        )

        binding.cryptoWalletList.adapter = cryptoWalletAdapter
        binding.cryptoWalletList.addItemDecoration(
            SpacingItemDecoration(
                horizontalSpacing = DensityUtil.dp2px(12)
            )
        )

    }

    /**
     * 更新空状态显示
     */
    private fun updateEmptyState() {
        // Only the two lists' visibility is checked here. The titles follow the lists, because
        // each setter sets a title and its list together.
        binding.root.visibility = if (
            binding.liveTradingList.visibility == View.GONE &&
            binding.cryptoWalletList.visibility == View.GONE
        ) View.GONE else View.VISIBLE
    }

    /**
     * 设置加密货币钱包权益列表
     */
    fun setCryptoWalletAccountState(data: List<Int>?) {
        // Null and an empty list are treated the same: both hide the title and the list.
        val displayState = !data.isNullOrEmpty()
        binding.cryptoWalletTitle.visibility =
            if (displayState) View.VISIBLE else View.GONE
        binding.cryptoWalletList.visibility =
            if (displayState) View.VISIBLE else View.GONE
        cryptoWalletAdapter.setList(data)
        // This must run after the list visibility above is set, because updateEmptyState reads
        // that visibility.
        updateEmptyState()
    }

    /**
     * 设置真实账户权益列表
     */
    fun setLiveTradingAccountState(data: List<Int>?) {
        val displayState = !data.isNullOrEmpty()
        binding.liveTradingTitle.visibility =
            if (displayState) View.VISIBLE else View.GONE
        binding.liveTradingList.visibility =
            if (displayState) View.VISIBLE else View.GONE
        liveTradingAdapter.setList(data)
        updateEmptyState()
    }

    /**
     * 文本适配器
     */
    class FeatureTextAdapter : BaseListAdapter<Int>(
        R.layout.item_kyc_feature_textview
    ) {

        override fun convert(holder: BaseViewHolder, item: Int) {
            holder.bindText(item)
        }

        private fun BaseViewHolder.bindText(id: Int) {
            // The Int code is turned into text before matching, so code 3 becomes "3" and maps to
            // live_trading.
            this.setText(R.id.tv, getString(id.toString()))
        }

        /**
         * Codes outside "1".."8", for example 0 or 9, fall back to wallet_withdrawal, the same
         * text as code 8.
         */
        fun getString(id: String): String {
            return context.getString(
                when (id) {
                    "1" -> R.string.deposit
                    "2" -> R.string.withdrawal
                    "3" -> R.string.live_trading
                    "4" -> R.string.open_live_trading_account
                    "5" -> R.string.open_additional_account
                    "6" -> R.string.wallet_convert
                    "7" -> R.string.wallet_deposit
                    "8" -> R.string.wallet_withdrawal
                    else -> R.string.wallet_withdrawal
                }
            )
        }
    }

}
