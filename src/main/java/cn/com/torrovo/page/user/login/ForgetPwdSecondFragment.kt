/*
 * Second recovery step, built on ForgetPwdSecondFragmentMain with its own presenter and model. Its
 * only addition is the colour returned by getSecondaryColor, read once, on first use, from a theme
 * attribute.
 */
package cn.com.torrovo.page.user.login

import cn.com.torrovo.R
import cn.com.torrovo.page.user.forgotPwdSecond.ForgetPwdSecondModel
import cn.com.torrovo.page.user.forgotPwdSecond.ForgotPwdSecondPresenter
import unnamed.ThemeUtils

class ForgetPwdSecondFragment : ForgetPwdSecondFragmentMain<ForgotPwdSecondPresenter, ForgetPwdSecondModel>() {
    private val textColor by lazy {
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_c034854)
    }

    override fun getSecondaryColor(): Int = textColor
}
