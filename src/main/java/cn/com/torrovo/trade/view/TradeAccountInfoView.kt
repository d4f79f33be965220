/*
 * Shows six account summary figures, each in its own tappable cell, and tracks which one is
 * selected. setupItems pairs each cell container and title with an AccountSummaryType in items,
 * and selectType walks that list to style the matching cell as selected and every other as
 * unselected. Tapping a cell reports the type to onSelectListener and then selects it, while
 * tapping a title only reports to onTipClickListener. Callers push display strings and colors
 * through the text properties and color setters, and resetValues puts placeholders back.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.trade.data.AccountSummaryType
import unnamed.AccountInfoBinding
import unnamed.RiskLevel
import unnamed.ThemeUtils
import unnamed.TypeItem
import unnamed.clickNoRepeat
import unnamed.setFontBold
import unnamed.setFontNormal
import unnamed.updateText
import unnamed.updateTextColor

@SuppressLint("ViewConstructor")
class TradeAccountInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, but first read by setupItems during init, so the layout is inflated during
     * construction; every other member reaches the views through it.
     */
    private val mBinding by lazy { AccountInfoBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * Filled once by setupItems; selectType matches entries by type, not by position, so the order
     * of adds only affects the loop order.
     */
    private val items = mutableListOf<TypeItem>()

    private var onSelectListener: ((AccountSummaryType) -> Unit)? = null

    private var onTipClickListener: ((AccountSummaryType) -> Unit)? = null

    /**
     * Only changed through selectType; it starts at Equity, which setupItems applies so the Equity
     * cell is styled as selected on creation.
     */
    var selectedType: AccountSummaryType = AccountSummaryType.Equity
        private set

    /**
     * Theme color resolved on first use; used for the selected title and by resetValues as the
     * default value color.
     */
    private val color_c1e1e1e_cebffffff by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }

    /**
     * Theme color resolved on first use; used for every unselected title.
     */
    private val color_c731e1e1e_c61ffffff by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff)
    }

    /**
     * Exposes the reset icon as it is; no click handler is bound to it here, so the caller
     * attaches its own.
     */
    val resetEntry: ImageView
        get() = mBinding.ivReset

    init {
        setupItems()
        bindClicks()
    }

    private fun setupItems() {
        // The title joins two strings with a slash; setMarginAndFreeMarginTitle replaces it later
        // if called.
        mBinding.tvMarginAndFreeMarginTitle.text =
            context.getString(R.string.margin) + "/" + context.getString(R.string.free_margin)
        items.add(
            TypeItem(
                mBinding.clEquity,
                mBinding.tvEquityTitle,
                AccountSummaryType.Equity
            )
        )
        items.add(
            TypeItem(
                mBinding.clFloatingPnL,
                mBinding.tvFloatingPnLTitle,
                AccountSummaryType.FloatingPnL
            )
        )
        items.add(
            TypeItem(
                mBinding.clMarginLevel,
                mBinding.tvMarginLevelTitle,
                AccountSummaryType.MarginLevel
            )
        )
        items.add(
            TypeItem(
                mBinding.clCredit,
                mBinding.tvCreditTitle,
                AccountSummaryType.Credit
            )
        )
        items.add(
            TypeItem(
                mBinding.clMarginAndFreeMargin,
                mBinding.tvMarginAndFreeMarginTitle,
                AccountSummaryType.MarginAndFreeMargin
            )
        )
        items.add(
            TypeItem(
                mBinding.clBalance,
                mBinding.tvBalanceTitle,
                AccountSummaryType.Balance
            )
        )

        // Must run after all six adds, or the items added later would stay unstyled until the next
        // selection.
        selectType(selectedType)
    }

    /**
     * Stores the type and restyles every item: the match gets its selected background, bold font
     * and the primary color, and the rest get the unselected background, normal font and the muted
     * color. It does not call onSelectListener, so a selection made in code is silent; a type with
     * no matching item leaves every cell unselected while selectedType still changes.
     */
    fun selectType(type: AccountSummaryType) {
        selectedType = type
        items.forEach { item ->
            if (item.type == type) {
                item.itemView.setBackgroundResource(item.selectedBgRes)
                item.titleView.setFontBold()
                item.titleView.updateTextColor(color_c1e1e1e_cebffffff)
            } else {
                item.itemView.setBackgroundResource(item.unselectedBgRes)
                item.titleView.setFontNormal()
                item.titleView.updateTextColor(color_c731e1e1e_c61ffffff)
            }
        }
    }

    fun setOnSelectListener(onSelectListener: (AccountSummaryType) -> Unit) {
        this.onSelectListener = onSelectListener
    }

    fun setOnTipClickListener(onTipClickListener: (AccountSummaryType) -> Unit) {
        this.onTipClickListener = onTipClickListener
    }

    /**
     * Each text property reads back what is currently displayed, so after resetValues the getter
     * returns the "..." placeholder.
     */
    var equityText: String
        get() = mBinding.tvEquity.text.toString()
        set(value) {
            mBinding.tvEquity.updateText(value)
        }

    var floatingPnLText: String
        get() = mBinding.tvFloatingPnL.text.toString()
        set(value) {
            mBinding.tvFloatingPnL.updateText(value)
        }

    var marginLevelText: String
        get() = mBinding.tvMarginLevel.text.toString()
        set(value) {
            mBinding.tvMarginLevel.updateText(value)
        }

    var creditText: String
        get() = mBinding.tvCredit.text.toString()
        set(value) {
            mBinding.tvCredit.updateText(value)
        }

    var marginAndFreeMarginText: String
        get() = mBinding.tvMarginAndFreeMargin.text.toString()
        set(value) {
            mBinding.tvMarginAndFreeMargin.updateText(value)
        }

    var balanceText: String
        get() = mBinding.tvBalance.text.toString()
        set(value) {
            mBinding.tvBalance.updateText(value)
        }

    /**
     * 重置所有账户数值为默认状态
     */
    fun resetValues() {
        // Restores the placeholders, the floating PnL and margin level colors and the Low risk
        // icon; the selected type and any color set through setBalanceColor are left as they were.
        equityText = "..."
        floatingPnLText = "..."
        setFloatingPnlColor(color_c1e1e1e_cebffffff)
        marginLevelText = "..."
        setMarginLevelColor(color_c1e1e1e_cebffffff)
        setMarginRiskLevel(RiskLevel.Low)
        creditText = "..."
        marginAndFreeMarginText = "..."
        balanceText = "..."
    }

    fun setFloatingPnlColor(color: Int) {
        mBinding.tvFloatingPnL.updateTextColor(color)
    }

    fun setMarginLevelColor(color: Int) {
        mBinding.tvMarginLevel.updateTextColor(color)
    }

    fun setBalanceColor(color: Int) {
        mBinding.tvBalance.updateTextColor(color)
    }

    /**
     * 切换风险等级图标
     */
    fun setMarginRiskLevel(risk: RiskLevel) {
        // Only the icon changes with the level; no text or color is touched.
        when (risk) {
            RiskLevel.Low -> mBinding.ivRiskLevel.setImageResource(R.drawable.img_low_risk)
            RiskLevel.Medium -> mBinding.ivRiskLevel.setImageResource(R.drawable.img_medium_risk)
            RiskLevel.High -> mBinding.ivRiskLevel.setImageResource(R.drawable.img_high_risk)
        }
    }

    private fun bindClicks() {
        with(mBinding) {
            // Cell taps notify the listener before selectType runs, so a listener that reads
            // selectedType still sees the previous selection; the new one arrives as the argument.
            clFloatingPnL.clickNoRepeat { onSelectListener?.invoke(AccountSummaryType.FloatingPnL); selectType(AccountSummaryType.FloatingPnL) }
            clEquity.clickNoRepeat { onSelectListener?.invoke(AccountSummaryType.Equity); selectType(AccountSummaryType.Equity) }
            clMarginLevel.clickNoRepeat { onSelectListener?.invoke(AccountSummaryType.MarginLevel); selectType(AccountSummaryType.MarginLevel) }
            clCredit.clickNoRepeat { onSelectListener?.invoke(AccountSummaryType.Credit); selectType(AccountSummaryType.Credit) }
            clMarginAndFreeMargin.clickNoRepeat { onSelectListener?.invoke(AccountSummaryType.MarginAndFreeMargin); selectType(AccountSummaryType.MarginAndFreeMargin) }
            clBalance.clickNoRepeat { onSelectListener?.invoke(AccountSummaryType.Balance); selectType(AccountSummaryType.Balance) }
            // Title taps only report to the tip listener and leave the selection unchanged.
            tvEquityTitle.clickNoRepeat { onTipClickListener?.invoke(AccountSummaryType.Equity) }
            tvFloatingPnLTitle.clickNoRepeat { onTipClickListener?.invoke(AccountSummaryType.FloatingPnL) }
            tvMarginLevelTitle.clickNoRepeat { onTipClickListener?.invoke(AccountSummaryType.MarginLevel) }
            tvCreditTitle.clickNoRepeat { onTipClickListener?.invoke(AccountSummaryType.Credit) }
            tvMarginAndFreeMarginTitle.clickNoRepeat { onTipClickListener?.invoke(AccountSummaryType.MarginAndFreeMargin) }
            tvBalanceTitle.clickNoRepeat { onTipClickListener?.invoke(AccountSummaryType.Balance) }
        }
    }

    /**
     * 设置各项的标题文本
     */
    fun setEquityTitle(title: String) {
        // The title setters change only the text; the bold or normal font and the color that
        // selectType applied to these views stay in place.
        mBinding.tvEquityTitle.text = title
    }

    fun setFloatingPnLTitle(title: String) {
        mBinding.tvFloatingPnLTitle.text = title
    }

    fun setMarginLevelTitle(title: String) {
        mBinding.tvMarginLevelTitle.text = title
    }

    fun setCreditTitle(title: String) {
        mBinding.tvCreditTitle.text = title
    }

    fun setMarginAndFreeMarginTitle(title: String) {
        mBinding.tvMarginAndFreeMarginTitle.text = title
    }

    fun setBalanceTitle(title: String) {
        mBinding.tvBalanceTitle.text = title
    }
}
