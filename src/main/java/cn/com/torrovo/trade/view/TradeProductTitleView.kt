/*
 * Header bar that shows a product name, one account figure with its risk icon, and an arrow that
 * toggles the account section. Clicks on the product, the optional K-line entry and the account
 * entry are forwarded to callbacks that the caller sets. The account entry also flips expandState
 * and swaps the arrow icon before it reports the new state. Values are pushed in through the
 * setters, and resetValues restores the placeholders.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.PostRunnable
import unnamed.ProductTitleBinding
import unnamed.RiskLevel
import unnamed.UserSession
import unnamed.applySeparator
import unnamed.clickNoRepeat
import unnamed.toDisplayText
import unnamed.updateTextColor

class TradeProductTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, but first read by applyExpandState during init, so inflation happens during
     * construction.
     */
    private val mBinding by lazy { ProductTitleBinding.inflate(LayoutInflater.from(context), this) }

    private var onProductClick: (() -> Unit)? = null
    private var onKLineClick: (() -> Unit)? = null
    /**
     * Receives the state after the toggle, so the caller can show or hide the account section to
     * match the arrow.
     */
    private var onAccountInfoClick: ((ExpandState) -> Unit)? = null

    /**
     * Kept only inside this view; from outside, the only way to change it is a tap on
     * accountInfoEntry.
     */
    private var expandState: ExpandState = ExpandState.Collapsed

    init {
        // Apply default collapsed state
        applyExpandState()
        initViews()
        bindClicks()
    }

    private fun initViews() {
    }

    private fun applyExpandState() {
        setExpandState(expandState)
    }

    /**
     * Records the state and picks the arrow, up for Expanded and down for Collapsed; it runs once
     * during init and again on every toggle.
     */
    private fun setExpandState(state: ExpandState) {
        expandState = state
        when (expandState) {
            ExpandState.Expanded -> {
                mBinding.ivExpand.setImageResource(R.drawable.bitmap2_expand_up12x12_c731e1e1e_c61ffffff)
            }
            ExpandState.Collapsed -> {
                mBinding.ivExpand.setImageResource(R.drawable.bitmap2_expand_down12x12_c731e1e1e_c61ffffff)
            }
        }
    }

    private fun bindClicks() {
        // 点击产品名称的逻辑
        mBinding.productEntry.clickNoRepeat {
            onProductClick?.invoke()
        }
        // The name text and the product entry fire the same callback.
        mBinding.tvProductName.clickNoRepeat {
            onProductClick?.invoke()
        }
        // kLineEntry is nullable in the binding, so the posted runnable and the K-line click are
        // only set up when the layout provides that view.
        mBinding.kLineEntry?.let { kLineEntry ->
            kLineEntry.post(PostRunnable(kLineEntry))
            kLineEntry.clickNoRepeat {
                onKLineClick?.invoke()
            }
        }

        mBinding.accountInfoEntry.clickNoRepeat {
                // Toggle expand state
                val newState = if (expandState == ExpandState.Expanded) ExpandState.Collapsed else ExpandState.Expanded
                setExpandState(newState)

                onAccountInfoClick?.invoke(expandState)
        }
    }

    fun setOnProductClick(onProductClick: () -> Unit) {
        this.onProductClick = onProductClick
    }

    fun setOnKLineClick(onKLineClick: () -> Unit) {
        this.onKLineClick = onKLineClick
    }

    fun setOnAccountInfoClick(onAccountInfoClick: (ExpandState) -> Unit) {
        this.onAccountInfoClick = onAccountInfoClick
    }

    fun setAccountInfoTitle(title:String){
        mBinding.tvAccountInfoTitle.text = title
    }

    fun setAccountInfoValue(value:String){
        mBinding.tvAccountInfoValue.text = value
    }

    fun setAccountInfoValueColor(color:Int){
        mBinding.tvAccountInfoValue.updateTextColor(color)
    }

    fun setMarginRiskLevel(risk: RiskLevel) {
        when (risk) {
            RiskLevel.Low -> mBinding.ivRiskLevel.setImageResource(R.drawable.img_low_risk)
            RiskLevel.Medium -> mBinding.ivRiskLevel.setImageResource(R.drawable.img_medium_risk)
            RiskLevel.High -> mBinding.ivRiskLevel.setImageResource(R.drawable.img_high_risk)
        }
    }

    fun setProductName(symbol: String) {
        mBinding.tvProductName.text = symbol
    }

    fun setRiskVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        mBinding.ivRiskLevel.visibility = if (isVisible) VISIBLE else View.GONE
    }

    /**
     * 重置所有产品标题数值为默认状态
     */
    fun resetValues() {
        // Restores the name and value placeholders, rebuilds the title from the equity label and
        // the session currency in parentheses, and hides the risk icon; the expand state and the
        // value color are left unchanged.
        setProductName("--")
        val equityTitle = context.getString(R.string.equity)
        val symbolUnit = UserSession.getCurrency()
        setAccountInfoTitle("$equityTitle ($symbolUnit)".applySeparator(" ").toDisplayText())
        setAccountInfoValue("...")
        setRiskVisible(false)
    }

    /**
     * Sealed with two objects, so the when in setExpandState covers every case without an else.
     */
    sealed class ExpandState {
        data object Expanded : ExpandState()
        data object Collapsed : ExpandState()
    }
}
