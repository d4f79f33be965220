/*
 * Adjusts the landscape K-line fragment's look. After the base setup, it shows or hides the
 * landscape toolbar according to AppConfig, colors the symbol text dark and passes the light-theme
 * flag to the chart. It also gives the base class its close icon and the text color for selected
 * values.
 */
package cn.com.torrovo.page.setting.activity

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.AppConfig
import unnamed.ThemeHelper
import unnamed.ThemeUtils

class LandKlineChartNewFragment : LandKlineChartNewFragmentMain() {

    override fun initView() {
        super.initView()
        // When the flag is false, landToolbar is GONE and takes no layout space.
        binding.landToolbar.visibility = if(AppConfig.isLandscapeToolbarEnabled()) View.VISIBLE else View.GONE
        binding.tvLandSymbol.setTextColor(darkTextColor)
        binding.kChartView.setLightTheme(ThemeHelper.isLightTheme())
    }

    override fun getCloseIcon(): Drawable? {
        return closeIconDrawable
    }

    override fun getSelectedValueTextColor(): Int {
        return themeColor
    }

    /**
     * Lazy because requireContext works only while attached; these values are first read from
     * initView or the overrides.
     */
    private val darkTextColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.c1e1e1e)
    }

    private val redColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.cf44040)
    }

    private val themeColor by lazy {
        ThemeUtils.getAttrColor(requireContext(),R.attr.color_cffffff_c1e1e1e)
    }

    private val closeIconDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.icon_source2_close_16x16)
    }

}
