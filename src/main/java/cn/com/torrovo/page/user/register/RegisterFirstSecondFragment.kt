/*
 * Second-step fragment that supplies enabledColor from a theme attribute, resolved lazily on first
 * access.
 */
package cn.com.torrovo.page.user.register

import cn.com.torrovo.R
import unnamed.getThemeColor

class RegisterFirstSecondFragment( ) :
    RegisterFirstSecondFragmentMain<RegisterFirstSecondPresenter, RegisterModel>() {

    private val linkColor by lazy { getThemeColor(requireContext(), R.attr.color_c1e1e1e_c034854) }

    override val enabledColor: Int
        get() = linkColor
}
