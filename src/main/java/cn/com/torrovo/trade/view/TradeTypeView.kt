/*
 * Shows a sell button (c) and a buy button (b) with their prices and the spread, and highlights
 * one of the two. Two fields drive the look. tradeOrderType picks the highlighted side: Market for
 * sell and Limit for buy. productState picks the normal or the no-trading variant. Every change to
 * either field runs applyButtonStyles, which turns the pair into one TradeButtonStyle per button.
 * A tap restyles first and then reports "1" for sell or "0" for buy to the listener. Price text
 * comes from setProductData and becomes "--" when the data is unusable or the product closes.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import unnamed.formatSpread
import unnamed.NumberFormatUtils
import unnamed.ProductInputMode
import unnamed.ProductState
import unnamed.setTextDiff
import unnamed.ThemeUtils
import unnamed.TradeOrderType
import unnamed.TradeTypeBinding
import unnamed.ViewClickUtils

class TradeTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Backgrounds and most colors are read from theme attributes so they follow the active theme;
     * the remaining colors are fixed resources.
     */
    companion object {

        private fun resolveBuyNoTradingBg(context: Context): Int {
            return ThemeUtils.getAttrResId(context, R.attr.icon2BgBuyNoTrading)
        }

        private fun resolveBuyUnselectedBg(context: Context): Int {
            return ThemeUtils.getAttrResId(context, R.attr.icon2BgBuyUnselected)
        }

        private fun resolveSellNoTradingBg(context: Context): Int {
            return ThemeUtils.getAttrResId(context, R.attr.icon2BgSellNoTrading)
        }

        private fun resolveSellUnselectedBg(context: Context): Int {
            return ThemeUtils.getAttrResId(context, R.attr.icon2BgSellUnselected)
        }

        private fun resolveTitleSelectedColor(context: Context): Int {
            return ContextCompat.getColor(context, R.color.cebffffff)
        }

        private fun resolveTitleUnSelectedColor(context: Context): Int {
            return ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
        }
        private fun resolveNoTradingTitleColor(context: Context): Int {
            return ContextCompat.getColor(context, R.color.cebffffff)
        }

        private fun resolvePriceSelectedColor(context: Context): Int {
            return ThemeUtils.getAttrColor(context, R.attr.color_cffffff_cebffffff)
        }

        private fun resolvePriceUnSelectedColor(context: Context): Int {
            return ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cffffff)
        }

        private fun resolveNoTradingSelectedPriceColor(context: Context): Int {
            return ContextCompat.getColor(context, R.color.cebffffff)
        }

        private fun resolveNoTradingUnSelectedPriceColor(context: Context): Int {
            return ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff)
        }
    }


    private val mBinding: TradeTypeBinding by lazy {
        TradeTypeBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Each lazy value is resolved once, on first use, against this view's context and then kept
     * for the view's lifetime.
     */
    private val colorTitleSelected: Int by lazy { resolveTitleSelectedColor(context) }
    private val colorTitleUnSelected: Int by lazy { resolveTitleUnSelectedColor(context) }
    private val colorTitleNoTrading: Int by lazy { resolveNoTradingTitleColor(context) }

    private val colorPriceSelected: Int by lazy { resolvePriceSelectedColor(context) }
    private val colorPriceUnSelected: Int by lazy { resolvePriceUnSelectedColor(context) }
    private val colorPriceNoTradingSelected: Int by lazy { resolveNoTradingSelectedPriceColor(context) }
    private val colorPriceNoTradingUnSelected: Int by lazy { resolveNoTradingUnSelectedPriceColor(context) }

    private val icon2BgSellUnselected: Int by lazy { resolveSellUnselectedBg(context) }
    private val icon2BgSellNoTrading: Int by lazy { resolveSellNoTradingBg(context) }
    private val icon2BgBuyUnselected: Int by lazy { resolveBuyUnselectedBg(context) }
    private val icon2BgBuyNoTrading: Int by lazy { resolveBuyNoTradingBg(context) }

    private var tradeTypeSelectListener: ((String) -> Unit)? = null
    /**
     * With these defaults, init draws the sell side highlighted in its no-trading look, because
     * any state other than Open counts as no trading.
     */
    private var tradeOrderType: TradeOrderType = TradeOrderType.Market
    private var productState: ProductState = ProductState.Closed

    /**
     * refreshOrderType must come first here: it touches mBinding, which inflates the layout, and
     * it applies the styles for the default fields.
     */
    init {
        refreshOrderType()
        bindClicks()
    }

    /**
     * Restyles the buy side: background b, title d and price e. NoTradingUnSelected reuses the
     * unselected background and differs from UnSelected only in the price color.
     */
    private fun setBuyButtonStyle(style: TradeButtonStyle) {
        when(style) {
            TradeButtonStyle.NoTradingSelected -> {
                mBinding.b.setBackgroundResource(icon2BgBuyNoTrading)
                mBinding.d.setTextColor(colorTitleNoTrading)
                mBinding.e.setTextColor(colorPriceNoTradingSelected)
            }
            TradeButtonStyle.NoTradingUnSelected -> {
                mBinding.b.setBackgroundResource(icon2BgBuyUnselected)

                mBinding.d.setTextColor(colorTitleUnSelected)
                mBinding.e.setTextColor(colorPriceNoTradingUnSelected)
            }
            TradeButtonStyle.Selected -> {
                // The selected background is a fixed drawable, not a theme attribute.
                mBinding.b.setBackgroundResource(R.drawable.icon2_bg_buy_selected)
                mBinding.d.setTextColor(colorTitleSelected)
                mBinding.e.setTextColor(colorPriceSelected)
            }
            TradeButtonStyle.UnSelected -> {
                mBinding.b.setBackgroundResource(icon2BgBuyUnselected)
                mBinding.d.setTextColor(colorTitleUnSelected)
                mBinding.e.setTextColor(colorPriceUnSelected)
            }
        }
    }

    private fun setBuyPrice(buyPrice: String) {
        mBinding.e.text = buyPrice
    }

    /**
     * Mirror of setBuyButtonStyle for the sell side: background c, title f and price g.
     */
    private fun setSellButtonStyle(style: TradeButtonStyle) {
        when (style) {
            TradeButtonStyle.NoTradingSelected -> {
                mBinding.c.setBackgroundResource(icon2BgSellNoTrading)

                mBinding.f.setTextColor(colorTitleNoTrading)
                mBinding.g.setTextColor(colorPriceNoTradingSelected)
            }
            TradeButtonStyle.NoTradingUnSelected -> {
                mBinding.c.setBackgroundResource(icon2BgSellUnselected)

                mBinding.f.setTextColor(colorTitleUnSelected)
                mBinding.g.setTextColor(colorPriceNoTradingUnSelected)
            }
            TradeButtonStyle.Selected -> {
                mBinding.c.setBackgroundResource(R.drawable.icon2_bg_sell_selected)

                mBinding.f.setTextColor(colorTitleSelected)
                mBinding.g.setTextColor(colorPriceSelected)
            }
            TradeButtonStyle.UnSelected -> {
                mBinding.c.setBackgroundResource(icon2BgSellUnselected)
                mBinding.f.setTextColor(colorTitleUnSelected)

                mBinding.g.setTextColor(colorPriceUnSelected)
            }
        }
    }

    private fun setSellPrice(sellPrice: String) {
        mBinding.g.text = sellPrice
    }

    private fun setSpread(spread: String) {
        mBinding.h.text = spread
    }

    private fun refreshOrderType() {
        setTradeOrderType(tradeOrderType)
    }

    /**
     * Button c selects sell (Market, "1") and button b selects buy (Limit, "0"). The style is
     * updated before the listener runs, so the listener sees the view already changed.
     */
    fun bindClicks() {
        ViewClickUtils.clickNoRepeat(mBinding.c) {
            setTradeOrderType(TradeOrderType.Market)
            tradeTypeSelectListener?.invoke("1")
        }
        ViewClickUtils.clickNoRepeat(mBinding.b) {
            setTradeOrderType(TradeOrderType.Limit)
            tradeTypeSelectListener?.invoke("0")
        }
    }

    /**
     * "--" is the placeholder used for missing data and for a closed product.
     */
    fun resetPrices() {
        setSellPrice("--")
        setBuyPrice("--")
        setSpread("--")
    }

    /**
     * Restyles even when the type is unchanged, unlike setProductState, which returns early on no
     * change.
     */
    fun setTradeOrderType(tradeOrderType: TradeOrderType) {
        this.tradeOrderType = tradeOrderType
        applyButtonStyles()
    }

    /**
     * For example, Open with Limit gives sell UnSelected and buy Selected, while Closed with
     * Market gives sell NoTradingSelected and buy NoTradingUnSelected.
     */
    fun applyButtonStyles() {
        // First is the sell button style, second the buy button style
        val (sell, buy) = if (productState == ProductState.Open) {
            if (tradeOrderType == TradeOrderType.Market) {
                TradeButtonStyle.Selected to TradeButtonStyle.UnSelected
            } else {
                TradeButtonStyle.UnSelected to TradeButtonStyle.Selected
            }
        } else {
            if (tradeOrderType == TradeOrderType.Market) {
                TradeButtonStyle.NoTradingSelected to TradeButtonStyle.NoTradingUnSelected
            } else {
                TradeButtonStyle.NoTradingUnSelected to TradeButtonStyle.NoTradingSelected
            }
        }
        setSellButtonStyle(sell)
        setBuyButtonStyle(buy)
    }

    fun setProductData(productData: ShareProductData?) {
        // Null data, or a bid or ask of 0 or below, shows placeholders instead of prices. For
        // example, bid 0 with ask 1.2 shows "--" in all three fields.
        if (productData == null || productData.bid <= 0f || productData.ask <= 0f) {
            resetPrices()
            return
        }

        // The bid goes into the sell price g and the ask into the buy price e, both formatted to
        // the product's digits.
        mBinding.g.setTextDiff(
            NumberFormatUtils.format(productData.bid.toDouble(), productData.digits, false)
        )

        mBinding.e.setTextDiff(
            NumberFormatUtils.format(productData.ask.toDouble(), productData.digits, false)
        )
        // A non-empty spreadUI is shown as is; otherwise spreadNum is formatted with
        // formatSpread(0, true).
        setSpread(
            productData.spreadUI.ifEmpty { productData.spreadNum.formatSpread(0, true) }
        )
    }

    /**
     * The listener receives "1" when sell is tapped and "0" when buy is tapped.
     */
    fun setOnSelectListener(onSelectListener: (String) -> Unit) {
        tradeTypeSelectListener = onSelectListener
    }

    /**
     * Shows the buy side (the b button, type "0") or the sell side (the c button, type "1") as
     * chosen.
     */
    fun setBuySellMode(mode: ProductInputMode) {
        // Any mode other than Buy selects the sell side. The listener is not called here; only
        // taps call it.
        setTradeOrderType(if (mode == ProductInputMode.Buy) TradeOrderType.Limit else TradeOrderType.Market)
    }

    fun setProductState(productState: ProductState) {
        // Setting the same state again does nothing, so the styles and prices are left as they
        // are.
        if (this.productState == productState) {
            return
        }
        this.productState = productState
        // Closing clears the prices. Reopening does not bring them back; they stay "--" until
        // setProductData is called again.
        if (productState == ProductState.Closed) {
            resetPrices()
        }
        applyButtonStyles()
    }
}
