/*
 * A two-tab header that toggles between two content views. The chosen tab gets the semi-bold font,
 * the other gets medium, and only the chosen tab's content is visible. Init selects the first tab
 * before any listener can be set, so no callback fires for the starting state. Each select method
 * does nothing when its tab is already selected, so the listener fires only on a change.
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import cn.com.torrovo.R
import unnamed.TradingViewTabLayoutBinding
import androidx.core.graphics.TypefaceCompat

@SuppressLint("RestrictedApi")
class TradingViewTabLayout(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * Lazy loading runs during init, because the first selection already needs both fonts.
     */
    private val boldFont by lazy {
        TypefaceCompat.createFromResourcesFontFile(context, context.resources, R.font.gilroy_semi_bold, "", 0)
    }

    private val mediumFont by lazy {
        TypefaceCompat.createFromResourcesFontFile(context, context.resources, R.font.gilroy_medium, "", 0)
    }

    private val binding: TradingViewTabLayoutBinding =
        TradingViewTabLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    private var onTabSelectedListener: ((Int) -> Unit)? = null
    /**
     * Starts at -1 so the guard in selectFirstTab passes on the first call from init. Assigning
     * this directly skips the font and visibility update: setting 0 and then calling
     * selectFirstTab() changes nothing.
     */
    var selectedTab = -1

    init {
        setupDefaultTab()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.firstTab.setOnClickListener { selectFirstTab() }
        binding.secondTab.setOnClickListener { selectSecondTab() }
    }

    private fun setupDefaultTab() {
        selectFirstTab()
    }

    fun selectFirstTab() {
        if (selectedTab != 0) {
            selectedTab = 0
            binding.firstTab.typeface = boldFont
            binding.secondTab.typeface = mediumFont

            binding.firstContent.visibility = View.VISIBLE
            binding.secondContent.visibility = View.GONE

            // Still null during the init call, so the default selection is not reported.
            onTabSelectedListener?.invoke(selectedTab)
        }
    }

    fun selectSecondTab() {
        if (selectedTab != 1) {
            selectedTab = 1
            binding.secondTab.typeface = boldFont
            binding.firstTab.typeface = mediumFont

            binding.secondContent.visibility = View.VISIBLE
            binding.firstContent.visibility = View.GONE

            onTabSelectedListener?.invoke(selectedTab)
        }
    }

    /**
     * Setting a listener does not report the current tab. Read selectedTab for the current state.
     */
    fun setOnTabSelectedListener(listener: ((Int) -> Unit)?) {
        this.onTabSelectedListener = listener
    }
}
