/*
 * Concrete homepage fragment that adds two colors to its base theming: a fixed background color
 * and a text color taken from a theme attribute. Each is resolved once from the context and then
 * reused.
 */
package cn.com.torrovo.trade.st

import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.trade.model.StHomepageModel
import cn.com.torrovo.trade.presenter.StHomepagePresenter
import unnamed.ThemeUtils

class StHomepageFragment : StHomepageFragmentMain<StHomepagePresenter, StHomepageModel>() {

    /**
     * Lazy, so the context is read only on first use, and requireContext throws if that use comes
     * before the fragment is attached.
     */
    private val backgroundColorValue by lazy {
        ContextCompat.getColor(requireContext(), R.color.cf44040)
    }
    private val textColorValue by lazy {
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_c034854)
    }

    private fun getTextColor(): Int = textColorValue

    override fun applyThemeColors() {
        // The base theming runs first, so these two settings are applied after it.
        super.applyThemeColors()
        getBinding().tvThemedText.setTextColor(getTextColor())
        getBinding().viewColoredBackground.setBackgroundColor(getBackgroundColor())
    }

    override fun getBackgroundColor(): Int {
        return backgroundColorValue
    }


}
