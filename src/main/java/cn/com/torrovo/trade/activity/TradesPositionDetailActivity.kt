/*
 * Styles the quick-close button of the position detail screen with a theme-resolved background,
 * text colour and start icon, after the parent's initView has attached its components.
 */
package cn.com.torrovo.trade.activity

import cn.com.torrovo.R
import cn.com.torrovo.trade.viewmodel.TradesPositionDetailViewModel
import unnamed.ActivityTradesPositionDetailBinding
import unnamed.ThemeUtils

class TradesPositionDetailActivity : TradesPositionDetailActivityMain<ActivityTradesPositionDetailBinding, TradesPositionDetailViewModel>() {

    /**
     * Resolved from the theme once, on first use in initView.
     */
    val buttonTextColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_cf44040_c034854)
    }

    override fun initView() {
        super.initView()
        val bgColor =
            ThemeUtils.getAttrColor(this, R.attr.color_c1ff44040_c1fe35728)

        binding.btnQuickClose.run {
            setButtonBackgroundColor(bgColor)
            setButtonTextColor(buttonTextColor)
            setStartIconRes(R.drawable.bitmap2_quick_close_cf44040_c03458)
        }

    }

}
