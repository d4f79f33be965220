/*
 * Extends LoginActivityMain with Facebook and Google sign-in buttons. initView adjusts the layout:
 * it pushes the logo down in Australian time zones, sizes the bottom background to the screen
 * height, and shows the Google button and title bar according to AppConfig. Social button clicks
 * go through ViewClickUtils.noRepeat into SocialLoginManager's helper, which shares the Facebook
 * CallbackManager held here. Results return in onActivityResult, where the CallbackManager
 * receives every result and request code 1000 is handled as Google sign-in.
 */
package cn.com.torrovo.page.user.login

import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.page.user.loginPwd.LoginPwdModel
import cn.com.torrovo.page.user.loginPwd.LoginPwdPresenter
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.util.TimeZone
import unnamed.AppConfig
import unnamed.ViewClickUtils
import unnamed.DensityUtil
import com.facebook.CallbackManager
import com.google.android.gms.common.GoogleApiAvailability
import unnamed.SocialLoginManager
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class LoginActivity : LoginActivityMain<LoginPwdPresenter, LoginPwdModel>() {

    /**
     * One lazily created CallbackManager is passed to the helper's login and is also fed every
     * activity result.
     */
    val loginHelper by lazy { CallbackManager.Factory.create() }

    override fun initListener() {
        super.initListener()
        binding.ivFaceBookLogin.setOnClickListener(this)
        binding.ivGoogleLogin.setOnClickListener(this)
    }

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val zoneId = TimeZone.getDefault().id
        // The substring match catches zone ids such as "Australia/Sydney" and sets the logo's top
        // margin to 150 dp.
        if (zoneId.contains("Australia")) {
            val lp = binding.ivLogo.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = DensityUtil.dp2px(150).toInt()
        }
        // The value from getScreenHeight is raised to at least 50 before it becomes the bottom
        // background's height.
        val minHeight = DensityUtil.getScreenHeight(this).coerceAtLeast(50)
        binding.bgBottom.layoutParams = binding.bgBottom.layoutParams.apply {
            height = minHeight
        }
        binding.ivGoogleLogin.visibility = if (AppConfig.isGoogleLoginEnabled()) View.VISIBLE else View.GONE
        binding.titleBar.visibility = if (AppConfig.isTitleBarEnabled()) View.VISIBLE else View.GONE
        StatusBarHelper.setStatusBarTransparent(window)
    }

    /**
     * 第三方登录结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The CallbackManager gets every result before the request code is checked, so Facebook
        // results are not filtered out.
        loginHelper.onActivityResult(requestCode, resultCode, data)
        // Only request code 1000 is treated as a Google sign-in result and passed to
        // SocialLoginManager.
        if (requestCode == 1000) {
            // 第三方账号登录
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            SocialLoginManager.handleSignInResult(task)
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivFaceBookLogin -> {
                ViewClickUtils
                    .noRepeat {
                        SocialLoginManager
                            .getHelper()
                            ?.login(this, this, loginHelper, presenter)
                        // The helper receives the same CallbackManager that onActivityResult
                        // feeds.
                        SocialLoginManager.getHelper()?.setLoginHelper(loginHelper)
                    }
            }

            R.id.ivGoogleLogin -> {
                ViewClickUtils
                    .noRepeat {
                        SocialLoginManager
                            .getHelper()
                            ?.login(this, this, loginHelper, presenter)
                        // A value of 0 is ConnectionResult.SUCCESS. Otherwise a toast is shown,
                        // although login has already been called on the helper above.
                        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
                            SocialLoginManager.getHelper()?.startGoogleLogin()
                        } else {
                            ToastUtils.showToast(getString(R.string.not_supported_coming_soon))
                        }
                    }
            }
        }
    }

}
