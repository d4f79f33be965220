/*
 * Shows the device history list and a link for changing the login password, sending eligible users
 * through an auth-config check and, where it asks for one, a captcha and a verification code. The
 * screen's own view model emits lists on eventFlow, which go to the adapter. The
 * AuthConfigViewModel result chooses between the KYC password screen, an SMS code and an email
 * code. SendCodeViewModel can ask for a captcha and then reports success, which launches the
 * matching verification screen. Its shared signUpRequestBean carries contact details and code
 * types between these steps.
 */
package cn.com.torrovo.page.setting.activity

import android.graphics.Typeface
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.data.profile.AuthConfigObjBean
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.security.AuthConfigViewModel
import cn.com.torrovo.page.setting.viewmodel.DeviceHistoryViewModel
import cn.com.torrovo.profile.activity.changeLoginPWD.ChangeLoginPwdActivity
import cn.com.torrovo.profile.activity.kycLink.ChangeLoginPwdKycActivity
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.UserSession
import unnamed.ActivityDeviceHistoryBinding
import unnamed.AnalyticsTracker
import unnamed.CaptchaManager
import unnamed.DensityUtil
import unnamed.DeviceHistoryAdapter
import unnamed.DividerItemDecoration
import unnamed.ThemeUtils
import androidx.core.content.res.ResourcesCompat

/**
 * Needed for the unchecked cast of the emitted List before it reaches the adapter.
 */
@Suppress("UNCHECKED_CAST")
open class DeviceHistoryActivityMain<VB : ActivityDeviceHistoryBinding, VM : DeviceHistoryViewModel>: BaseMvvmActivity<VB, VM>() {

    /**
     * Kept in a field so onDestroy can destroy it; each showCaptcha call replaces it.
     */
    private var captcha: Captcha? = null
    /**
     * Open so subclasses can supply a different link colour.
     */
    open val linkColor by lazy {
        ContextCompat.getColor(this, R.color.ce35728)
    }
    private val deviceAdapter by lazy {
        DeviceHistoryAdapter()
    }
    private val authConfigViewModel: AuthConfigViewModel by viewModels()
    private val sendCodeViewModel: SendCodeViewModel by viewModels()

    override fun initView() {
        // 观察加载状态
        observeLoading(authConfigViewModel, sendCodeViewModel)
        // A fresh bean for each activity instance; every later write uses safe calls, so a null
        // bean would make those steps do nothing.
        sendCodeViewModel.signUpRequestBean = SignUpRequestBean()

        // 修改密碼的文字設置
        getBinding().tvChangePwd.addLink(getString(R.string.change_your_account_password), linkColor) {
            // Eligible users go through the auth-config request, whose result is handled by the
            // observer keyed on "modify-password"; everyone else opens the plain password screen
            // directly and this screen closes.
            if(SpManager.isEligibleForWallet()) {
                authConfigViewModel.getAuthConfigApi("modify-password")
            } else {
                openActivity(ChangeLoginPwdActivity::class.java)
                AnalyticsTracker.logEvent("general_device_history_change_password_button_click")
                finish()
            }
        }
        // 获取Gilroy-Regular字体文件并设置给TextView展示
        val typeface: Typeface? = ResourcesCompat.getFont(VauApplication.context, R.font.gilroy_regular)
        getBinding().tvChangePwd.typeface = typeface

        // 设置查看全部数据列表
        getBinding().rvDevice.layoutManager = WrapContentLinearLayoutManager(this)
        getBinding().rvDevice.adapter = deviceAdapter

        // A 0.5dp divider between rows, converted to pixels first.
        getBinding().rvDevice.addItemDecoration(
            DividerItemDecoration(
                height = DensityUtil.dp2px(0.5),
                color = ThemeUtils.getAttrColor(this, R.attr.color_c1f1e1e1e_c1fffffff)
            )
        )
    }

    /**
     * 初始化监听事件（Listener）。此方法用于在 activity 初始化时注册各种观察者。
     */
    override fun onInitListener() {
        // 展示人机验证弹窗
        sendCodeViewModel.showCaptchaLiveData.observe(this) {
            showCaptcha(it)
        }

        // 对发送验证码的请求是否成功
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) {
            // sendCodeType is set by sendEmailCode or sendPhoneCode before the request; any value
            // other than EMAIL, null included, opens the SMS screen.
            if (sendCodeViewModel.signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
                VerifyEmailCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
            } else {
                VerifySmsCodeActivity.launch(this, sendCodeViewModel.signUpRequestBean)
            }
        }

        // 观察AuthConfig接口的请求结果
        authConfigViewModel.getAuthConfigSuccessLiveData.observe(this) {
            // validateType is copied before branching, so whichever screen comes next receives it.
            sendCodeViewModel.signUpRequestBean?.validateType = it?.second?.validateType
            // Results for other keys are ignored apart from the validateType copy above.
            if (it.first == "modify-password") {
                // 0 opens the KYC password page, 2 sends an SMS code, and any other value, null
                // included, sends an email code; for example, validateType 1 takes the email path.
                when (it.second?.validateType) {
                    0 -> {
                        // 重置密码
                        ChangeLoginPwdKycActivity.start(this, sendCodeViewModel.signUpRequestBean)
                    }

                    2 -> {
                        // 手機驗證
                        sendCodeViewModel.signUpRequestBean?.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.CHANGE_LOGIN_PWD_KYC
                        sendPhoneCode()
                    }

                    else -> {
                        // 郵箱驗證
                        sendCodeViewModel.signUpRequestBean?.verifyEmailCodeType = VerifyEmailCodeActivity.VerifyEmailCodeType.CHANGE_LOGIN_PWD_KYC
                        sendEmailCode()
                    }
                }
            }
        }

        // 處理 ViewModel 的事件流，列表数据交给 adapter 展示
        lifecycleScope.launch {
            // Collects only while the lifecycle is at least STARTED, and collectLatest drops
            // unfinished handling when a newer event arrives; only List events are acted on.
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collectLatest { event ->
                    when (event) {
                        is List<*> -> {
                            // Element types are not checked here; the adapter receives the list as
                            // it was emitted.
                            deviceAdapter.setList(event as MutableCollection<Nothing>)
                        }
                        else -> {

                        }
                    }
                }
        }
    }

    /**
     * The posted type and the token from the captcha callback are passed on together.
     */
    private fun showCaptcha(type: String){
        captcha = CaptchaManager.createCaptcha(this) {
            sendVerificationCode(type, it)
        }
        captcha?.validate()
    }

    /**
     * Routes the same way as the success observer, so email and phone requests stay matched to
     * their verification screens.
     */
    private fun sendVerificationCode(type: String, optToken: String) {
        if(sendCodeViewModel.signUpRequestBean?.sendCodeType == SendCodeType.EMAIL) {
            sendCodeViewModel.sendEmailCodeApi(type, optToken)
        } else {
            sendCodeViewModel.sendPhoneCodeApi(type, optToken)
        }
    }

    /**
     * 發送郵箱驗證碼
     */
    fun sendEmailCode(){
        // Uses the latest auth-config result; when the bean or its email is null, the session
        // email is used.
        val bean: AuthConfigObjBean? = authConfigViewModel.getAuthConfigSuccessLiveData.value?.second
        sendCodeViewModel.signUpRequestBean?.email = bean?.email ?: UserSession.getEmail()
        sendCodeViewModel.signUpRequestBean?.sendCodeType = SendCodeType.EMAIL
        // The first send carries no captcha token; a captcha requested by the view model leads to
        // a retry with a token through showCaptcha.
        sendCodeViewModel.sendEmailCodeApi("1")
    }

    /**
     * 發送手機驗證碼
     */
    fun sendPhoneCode(){
        val bean: AuthConfigObjBean? = authConfigViewModel.getAuthConfigSuccessLiveData.value?.second
        // Each field falls back to the session on its own, so bean values and session values can
        // be mixed.
        sendCodeViewModel.signUpRequestBean?.countryCode = bean?.phoneCountryCode ?: UserSession.getCountryCode()
        sendCodeViewModel.signUpRequestBean?.countryNum = bean?.phoneCode ?: UserSession.getCountryNum()
        sendCodeViewModel.signUpRequestBean?.mobile = bean?.phone ?: UserSession.getUserTel()
        sendCodeViewModel.signUpRequestBean?.sendCodeType = SendCodeType.PHONE
        sendCodeViewModel.sendPhoneCodeApi("1")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the captcha created in showCaptcha, if any.
        captcha?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning from a launched screen logs the view again.
        AnalyticsTracker.logEvent("general_device_history_page_view")
    }
}
