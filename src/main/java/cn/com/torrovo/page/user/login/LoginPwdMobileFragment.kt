/*
 * Extends the phone-and-password form with Google and Facebook buttons that pass a platform id to
 * platformCallback. After the base initView runs, it recolours tvOptionA and shows the Facebook
 * button and option B only when AppConfig enables them; the Google button is always shown.
 */
package cn.com.torrovo.page.user.login

import androidx.core.view.isVisible
import cn.com.torrovo.R
import unnamed.AppConfig
import unnamed.LoginPlatform
import unnamed.ThemeUtils
import unnamed.ViewClickUtils

class LoginPwdMobileFragment : LoginPwdMobileFragmentMain() {

    /**
     * The host sets this before any clicks arrive; the default lambda does nothing.
     */
    var platformCallback: (Int) -> Unit = {}

    companion object {
        fun newInstance(): LoginPwdMobileFragment = LoginPwdMobileFragment()
    }

    override fun initListener() {
        super.initListener()
        ViewClickUtils.clickNoRepeat(binding.googleLoginView) {
            platformCallback.invoke(LoginPlatform.GoogleLoginPlatformType.id)
        }
        ViewClickUtils.clickNoRepeat(binding.facebookLoginView) {
            platformCallback.invoke(LoginPlatform.FacebookLoginPlatformType.id)
        }
    }

    override fun initView() {
        super.initView()
        binding.tvOptionA.setTextColor(ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_c034854))
        binding.facebookLoginView.isVisible = AppConfig.isFacebookLoginEnabled()
        binding.optionBView.isVisible = AppConfig.isOptionBEnabled()
        binding.googleLoginView.isVisible = true
    }
}
