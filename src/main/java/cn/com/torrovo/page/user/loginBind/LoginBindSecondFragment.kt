/*
 * Gives the bind second-step fragment its enabled text colour, resolved lazily from a theme
 * attribute of the current context.
 */
package cn.com.torrovo.page.user.loginBind

import cn.com.torrovo.R
import unnamed.ThemeUtils

class LoginBindSecondFragment : LoginBindSecondFragmentMain<LoginBindSecondPresenter, LoginBindModel>() {
    private val themeColor by lazy { ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_c034854) }

    override val enabledTextColor: Int
        get() = themeColor
}
