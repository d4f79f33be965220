/*
 * Applies theme-attribute colors to the account log screen's header after the base class has done
 * its setup. The two colors are resolved lazily, on first read in initView, and each is looked up
 * only once per activity.
 */
package cn.com.torrovo.ui.mine.activity

import cn.com.torrovo.R
import cn.com.torrovo.ui.mine.viewmodel.AccountActivityViewModel
import unnamed.ActivityAccountActivityBinding
import unnamed.ThemeUtils

class AccountActivityActivity : AccountActivityActivityMain<ActivityAccountActivityBinding, AccountActivityViewModel>() {

    /**
     * Both lazy colors are first read inside initView, so the theme lookup runs against the live
     * activity and happens a single time.
     */
    private val backgroundColor by lazy { getLightColor(this) }
    private val textColor by lazy { getDarkColor(this) }

    companion object {
        private fun getLightColor(context: AccountActivityActivity): Int {
            return ThemeUtils.getAttrColor(context, R.attr.color_cf5f5f5_c1a1d20)
        }
        private fun getDarkColor(context: AccountActivityActivity): Int {
            return ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
        }
    }

    /**
     * Calls super first so the base setup (header date, list, observer) runs, and only then
     * recolors the header background and the two text views.
     */
    override fun initView() {
        super.initView()
        binding.topLayout.setBackgroundColor(getBackgroundColorValue())
        binding.tvTime.setTextColor(getTextColorValue())
        binding.tvNext.setTextColor(getTextColorValue())
    }

    fun getBackgroundColorValue(): Int {
        return backgroundColor
    }

    private fun getTextColorValue(): Int {
        return textColor
    }
}
