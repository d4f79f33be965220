/*
 * Bottom bar variant whose tab icons are static images. Both icon hooks act on AppCompatImageView
 * and set a drawable without loading or playing an animation. When the markets tab is disabled, it
 * builds tab data without Markets and shifts the labels down one slot. Its init runs setupViews,
 * so the base pass that paints unselected tabs and wires clicks runs after the relabelling.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import cn.com.torrovo.R
import unnamed.AppConfig
import unnamed.IconResources
import unnamed.ThemeUtils
import unnamed.ThemeHelper
import unnamed.ViewClickUtils
import unnamed.ifNull

/**
 * 底部导航栏，Tab 图标使用静态图片
 */
class LottieBottomNavigationView(
    context: Context,
    attrs: AttributeSet?
) : LottieBottomNavigationViewMain(context, attrs) {

    override val color_c1e1e1e_cebffffff by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_c034854)
    }

    override val tabDataList by lazy {
        // Without Markets, index 1 holds the trades icon, index 2 discover and index 3 promo,
        // which matches the relabelled text views.
        if (AppConfig.isMarketsTabEnabled()) {
            super.tabDataList
        } else {
            val iconRes = if (ThemeHelper.isDarkTheme()) IconResources.darkTabIcons() else IconResources.lightTabIcons()
            listOf(
                TabData(iconRes.getOrNull(0), R.attr.mainTabHome),
                TabData(iconRes.getOrNull(1), R.attr.mainTabTrades),
                TabData(iconRes.getOrNull(2), R.attr.mainTabDiscover),
                TabData(iconRes.getOrNull(3), R.attr.mainTabPromo),
                TabData(iconRes.getOrNull(4), R.attr.mainTabProfile)
            )
        }
    }

    init {
        setupViews()
    }

    /**
     * 设置 "优惠" Tab 的文字标题
     */
    fun setPromoText(text: String?) {
        // When markets is disabled, tvDiscover is the view labelled promo.
        mBinding.tvDiscover.text = text
    }

    override fun setupViews() {
        // The views keep their layout names, so tvMarkets now shows trades, tvTrades shows
        // discover and tvDiscover shows promo.
        if (!AppConfig.isMarketsTabEnabled()) {
            mBinding.apply {
                tvMarkets.text = context.getString(R.string.trades)
                tvTrades.text = context.getString(R.string.discover)
                tvDiscover.text = context.getString(R.string.promo)
            }
        }

        mBinding.apply {
            ViewClickUtils.setupTabLabel(tvTrades)
            ViewClickUtils.setupTabLabel(tvHome)
            ViewClickUtils.setupTabLabel(tvDiscover)
            ViewClickUtils.setupTabLabel(tvProfile)

            tvTrades.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            tvHome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            tvDiscover.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            tvProfile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        }

        // Called last, so the base pass that sets label colours and unselected icons works on the
        // relabelled views.
        super.setupViews()
    }

    override fun applyUnselectedIcon(lottieView: View, unSelectRes: Int?) {
        if (lottieView is AppCompatImageView) {
            // unSelectRes is a theme attribute that is resolved to a drawable id first. Unlike the
            // base hook, this one cancels no running animation.
            unSelectRes?.let { lottieView.setImageResource(ThemeUtils.getAttrResId(context, it)) }
        }
    }

    override fun applySelectedIcon(lottieView: View, res: Int?) {
        if (lottieView is AppCompatImageView) {
            // selectRes is used as a drawable id as it stands, without going through the theme.
            lottieView.setImageResource(res.ifNull(-1))
        }
    }
}
