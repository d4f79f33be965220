/*
 * Hosts the password-login screen's e-mail and mobile sub-fragments and routes their third-party
 * platform picks to Facebook or Google sign-in. Each pick also sends a tracking event named after
 * the page it came from. Both child fragments and the Facebook CallbackManager are created lazily,
 * once per instance. The same CallbackManager is handed to SocialLoginManager's helper for each
 * login. It also receives activity results whose request code is not 1000; results with code 1000
 * are parsed as Google sign-in results.
 */
package cn.com.torrovo.page.user.login

import android.content.Intent

import cn.com.torrovo.R
import cn.com.torrovo.page.user.loginPwd.LoginPwdModel
import cn.com.torrovo.page.user.loginPwd.LoginPwdPresenter

import com.google.android.gms.auth.api.signin.GoogleSignIn

import unnamed.LoginPlatform
import com.google.android.gms.common.GoogleApiAvailability
import unnamed.ThemeUtils
import com.facebook.CallbackManager
import unnamed.SocialLoginManager
import unnamed.ToastUtils
import unnamed.ViewClickUtils

class LoginPwdFragment : LoginPwdFragmentMain<LoginPwdPresenter, LoginPwdModel>() {

    /**
     * Resolved from a theme attribute on first read, which needs an attached context.
     */
    val loginColor: Lazy<Int> = lazy {
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_ca61e1e1e_c034854)
    }

    private val emailFragment: Lazy<LoginPwdEmailFragment> =
        lazy { createEmailFragment() }

    private val mobileFragment: Lazy<LoginPwdMobileFragment> =
        lazy { createMobileFragment() }

    private val thirdPartyHelper: Lazy<CallbackManager> =
        lazy { createThirdPartyHelper() }

    /**
     * Runs after the base listeners, then routes both children's platform picks through
     * onThirdPartyLoginClick.
     */
    override fun initListener() {
        super.initListener()
        getMobileFragment().platformCallback = {
            onMobileLoginSelected(it)
        }
        getEmailFragment().setOnPlatformSelected {
            onEmailLoginSelected(it)
        }
    }

    private fun onMobileLoginSelected(type: Int) {
        onThirdPartyLoginClick(type)
        presenter.sensorsTrackThirdLogin("mobile_login_page")
    }

    private fun onEmailLoginSelected(type: Int) {
        onThirdPartyLoginClick(type)
        presenter.sensorsTrackThirdLogin("email_login_page")
    }

    override fun getEmailFragment(): LoginPwdEmailFragment {
        return emailFragment.value
    }

    override fun getMobileFragment(): LoginPwdMobileFragment {
        return mobileFragment.value
    }

    private fun createEmailFragment(): LoginPwdEmailFragment {
        return LoginPwdEmailFragment.create()
    }

    private fun createMobileFragment(): LoginPwdMobileFragment {
        return LoginPwdMobileFragment.newInstance()
    }

    private fun createThirdPartyHelper(): CallbackManager {
        return CallbackManager.Factory.create()
    }

    private fun getThirdPartyHelper(): CallbackManager {
        return thirdPartyHelper.value
    }

    /**
     * The same CallbackManager passed to login is set again as the helper's login helper
     * afterwards.
     */
    private fun startFacebookLogin() {
        SocialLoginManager.getHelper().login(
            this,
            requireContext(),
            getThirdPartyHelper(),
            presenter
        )
        SocialLoginManager.getHelper().setLoginHelper(getThirdPartyHelper())
    }

    /**
     * Type ids other than the Facebook and Google platform ids are ignored; both logins are
     * started on the main thread.
     */
    fun onThirdPartyLoginClick(loginPlatformTypeId: Int) {
        if (loginPlatformTypeId == LoginPlatform.FacebookLoginPlatformType.id) {
            ViewClickUtils.runOnMainThread {
                startFacebookLogin()
            }
        } else if (loginPlatformTypeId == LoginPlatform.GoogleLoginPlatformType.id) {
            ViewClickUtils.runOnMainThread {
                startGoogleLogin()
            }
        }
    }

    /**
     * The helper's login call runs before the Play services check, so it happens even when the
     * check fails. Only status 0 starts Google login; any other status shows a toast instead.
     */
    private fun startGoogleLogin() {
        SocialLoginManager.getHelper().login(this, requireContext(), getThirdPartyHelper(), presenter)
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext())
        if (status == 0) {
            SocialLoginManager.getHelper().startGoogleLogin()
        } else {
            ToastUtils.showToast(getString(R.string.not_supported_coming_soon))
        }
    }

    /**
     * The base class sees every result first, then the result is routed by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            SocialLoginManager.handleSignInResult(task)
        } else {
            getThirdPartyHelper().onActivityResult(requestCode, resultCode, data)
        }
    }
}
