/*
 * Adds Google and Facebook entry points to the email password login fragment. Each click reports a
 * platform id through a callback the host sets with setOnPlatformSelected. initView always shows
 * the Google view and shows the Facebook and passkey views only when AppConfig enables them.
 */
package cn.com.torrovo.page.user.login

import android.view.View
import cn.com.torrovo.R
import unnamed.AppConfig
import unnamed.LoginPlatform
import unnamed.ThemeUtils
import unnamed.clickNoRepeat

class LoginPwdEmailFragment : LoginPwdEmailFragmentMain() {
    /**
     * Defaults to a no-op, so clicks made before setOnPlatformSelected is called are silently
     * ignored.
     */
    private var onPlatformSelected: (Int) -> Unit = { }

    override fun initListener() {
        super.initListener()
        getBinding().googleLoginView.clickNoRepeat { onPlatformSelected(LoginPlatform.GoogleLoginPlatformType.id) }
        getBinding().facebookLoginView.clickNoRepeat { onPlatformSelected(LoginPlatform.FacebookLoginPlatformType.id) }
    }

    override fun initView() {
        super.initView()
        getBinding().titleText.setTextColor(ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_c034854))
        getBinding().facebookLoginView.visibility = if (AppConfig.isFacebookLoginEnabled()) View.VISIBLE else View.GONE
        getBinding().passkeyLoginView.visibility = if (AppConfig.isPasskeyLoginEnabled()) View.VISIBLE else View.GONE
        getBinding().googleLoginView.visibility = View.VISIBLE
    }

    fun setOnPlatformSelected(v: (type: Int) -> Unit) {
        onPlatformSelected = v
    }

    companion object {
        fun create() = LoginPwdEmailFragment()
    }
}
