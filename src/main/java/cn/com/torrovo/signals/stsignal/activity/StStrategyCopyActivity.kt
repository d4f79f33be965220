/*
 * Extends the shared strategy copy screen. It adds a "details" link after a tip text, opens a
 * bottom dialog that shows buildLeverageTip, and supplies the negative color, which is also
 * applied to x.q.
 */
package cn.com.torrovo.signals.stsignal.activity

import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyCopyViewModel
import cn.com.torrovo.widget.dialog.BottomContentDialog
import unnamed.StrategyCopyBinding
import unnamed.ThemeUtils

class StStrategyCopyActivity :
    StStrategyCopyActivityMain<StrategyCopyBinding, StStrategyCopyViewModel>() {
    override fun initView() {
        super.initView()
        val tipsStr = getString(R.string.details)
        binding.v.t.text =
            getString(R.string.discrepancies_between_copiers_different_order_sizes) + " " + tipsStr
        // The link is placed on the tipsStr text that was appended after a space, so it matches
        // the final words of the tip.
        binding.v.t.addLink(
            tipsStr,
            linkColor,
            false,
            click = { showEquivalentMarginDialog() }
        )
        binding.x.q.setTextColor(negativeColor)
    }

    /**
     * Lazy, so the theme attribute is resolved on first use inside initView, once the activity has
     * a context.
     */
    private val linkColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854)
    }

    private fun showEquivalentMarginDialog() {
        val leverage = buildLeverageTip()
        BottomContentDialog.BottomContentDialogBuilder(this)
            .setTitle(getString(R.string.equivalent_used_margin))
            .setContent(leverage)
            .build()
            .show()
    }

    /**
     * Overrides the base class property with a resolved color int, looked up on first access
     * rather than during construction.
     */
    override val negativeColor: Int by lazy {
        ContextCompat.getColor(this, R.color.cf44040)
    }
}
