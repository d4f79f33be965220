package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareAccountInfoData
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Display helpers of the account and order screens: card limits as amounts, the risk that a
 * margin level stands for and its colour, product names, and the layout of pagers and forms.
 */
object AmountFormatter {

    /** An amount with thousands separators and at most two decimals ("10,000", "1,234.5"). */
    @JvmStatic
    fun format(amount: Any?): String {
        val number = amount?.toString()?.trim()?.replace(",", "")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        return DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.ENGLISH)).format(number)
    }

    /**
     * The risk that the account's margin level stands for: high at or below the margin call level
     * (or the stop-out level), medium up to 100 points above the margin call level, low above
     * that; null when the account uses no margin (level 0).
     */
    @JvmStatic
    fun marginLevel(account: ShareAccountInfoData): RiskLevel? {
        val level = account.marginLevel
        if (level == 0.0) return null
        val call = account.marginCall?.takeIf { it != "--" } ?: "0"
        val stopOut = account.marginStopOut?.takeIf { it != "--" } ?: "0"
        val levelText = level.toString()
        return when {
            NumberFormatUtils.compare(levelText, call) == 1 &&
                NumberFormatUtils.compare(levelText, NumberFormatUtils.add(call, "100")) != 1 -> RiskLevel.Medium
            NumberFormatUtils.compare(levelText, call) != 1 ||
                NumberFormatUtils.compare(levelText, stopOut) != 1 -> RiskLevel.High
            else -> RiskLevel.Low
        }
    }

    /** The text colour of a margin level of [risk]: grey without margin, then green, orange and red. */
    @JvmStatic
    fun marginLevelColor(risk: RiskLevel?, context: Context): Int = when (risk) {
        null -> ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff)
        RiskLevel.Low -> ContextCompat.getColor(context, R.color.c00c79c)
        RiskLevel.Medium -> ContextCompat.getColor(context, R.color.ce35728)
        RiskLevel.High -> ContextCompat.getColor(context, R.color.cf44040)
    }

    /** The name a product is shown under: its base symbol, or [symbol] itself when it is not listed. */
    @JvmStatic
    fun formatSymbolName(symbol: String?): String {
        val name = symbol.orEmpty()
        if (name.isEmpty()) return name
        return ShareMarketManager.findProduct(name)?.baseSymbol?.takeIf { it.isNotEmpty() } ?: name
    }

    @JvmStatic
    fun formatProductName(productName: String?): String = formatSymbolName(productName)

    /** The view inside [parent] that has the focus (an input the keyboard is typing into), if any. */
    @JvmStatic
    fun findFocusedChild(parent: ViewGroup): View? = parent.findFocus()

    /** How far the bottom of [view] lies above the bottom of the window's visible area, in pixels. */
    @JvmStatic
    fun getBottomOffset(view: View): Int {
        val visible = Rect()
        view.getWindowVisibleDisplayFrame(visible)
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return visible.bottom - (location[1] + view.height)
    }

    /** Keeps every page of [viewPager] alive, so that switching tabs does not reload them. */
    @JvmStatic
    fun configure(viewPager: ViewPager2) {
        val pages = viewPager.adapter?.itemCount ?: 0
        if (pages > 1) viewPager.offscreenPageLimit = pages - 1
    }
}
