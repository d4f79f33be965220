/*
 * Swaps the base fragment's fixed link color for a theme-attribute color, resolved lazily once the
 * fragment is attached.
 */
package cn.com.torrovo.page.user.register

import cn.com.torrovo.R
import unnamed.getThemeColor

class RegisterFirstFragment :
    RegisterFirstFragmentMain<RegisterPresenter, RegisterModel>() {

    @get:JvmName("themeLinkColor")
    private val linkColor by lazy { getThemeColor(requireActivity(), R.attr.color_c1e1e1e_c034854) }

    override fun getLinkColor(): Int {
        return linkColor
    }
}
