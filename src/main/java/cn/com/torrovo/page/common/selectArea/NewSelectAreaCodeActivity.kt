/*
 * Activity that, after the base class runs initView, colors the binding's textView with a color
 * read from the current theme.
 */
package cn.com.torrovo.page.common.selectArea

import cn.com.torrovo.R
import cn.com.torrovo.page.common.selectArea.viewmodel.SelectAreaCodeViewModel
import unnamed.SelectAreaCodeBinding
import unnamed.ThemeUtils

class NewSelectAreaCodeActivity: NewSelectAreaCodeActivityMain<SelectAreaCodeBinding, SelectAreaCodeViewModel>() {

    /**
     * The lazy delegate reads the theme attribute once, on first use, after the activity context
     * exists.
     */
    private val colorLazy = lazy { resolveTextColor() }

    private fun resolveTextColor(): Int = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854)
    private fun getTextColor() = colorLazy.value

    override fun initView() {
        super.initView()
        binding.textView.setTextColor(getTextColor())
    }

    companion object
}
