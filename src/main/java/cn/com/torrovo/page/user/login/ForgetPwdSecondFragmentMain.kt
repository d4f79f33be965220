/*
 * Runs the second step of a password reset. It shows where a six-digit code was sent, passes the
 * code the user types to the presenter for checking, and offers resend and switch-channel entries.
 * The presenter holds all account state: initParam fills it from the fragment arguments, and
 * smsSendType "3" selects the email APIs and texts, while any other value selects the mobile ones.
 * A countdown listener registered in initListener disables the resend entries on each tick and
 * turns them back on when it finishes. A captcha instance is built on demand, and its result
 * triggers a code request; back navigation either finishes the activity or pops to the first step.
 */
package cn.com.torrovo.page.user.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.forgotPwdSecond.ForgetPwdSecondModel
import cn.com.torrovo.page.user.forgotPwdSecond.ForgotPwdSecondPresenter
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.HeaderBar
import cn.com.torrovo.widget.dialog.BottomInfoWithIconListDialog
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppConfig
import unnamed.ActivityNavigator
import unnamed.CaptchaManager
import unnamed.CountdownFormatter
import unnamed.ForgetPwdSecondBinding
import unnamed.ForgetPwdSecondView
import androidx.lifecycle.lifecycleScope
import unnamed.LogUtil
import unnamed.SendCodeUtil
import unnamed.ThemeUtils
import unnamed.UiDelay
import unnamed.ViewClickUtils

/**
 * 忘记密码第二步：输入验证码，支持邮箱/短信/WhatsApp 发送方式切换与倒计时重发。
 */
open class ForgetPwdSecondFragmentMain<P : ForgotPwdSecondPresenter, M : ForgetPwdSecondModel> : BaseFrameFragment<P, M>(), ForgetPwdSecondView {

    /** Captcha instance for human verification. */
    var captcha: Captcha? = null
    /**
     * The lazy colours and formatter call requireContext on first read, so they must not be read
     * before the fragment is attached; each value is then cached for the fragment's lifetime.
     */
    private val primaryColor: Lazy<Int> = lazy { getNightColorOf() }
    private val secondaryColor: Lazy<Int> = lazy { getSecondaryColorOf() }
    private val countdownFormatter: Lazy<CountdownFormatter> = lazy { createCountdownFormatterOf() }
    /**
     * Inflated once on first getBinding call; onCreateView returns this instance's root, and every
     * later getBinding call reuses the same object.
     */
    private val binding: Lazy<ForgetPwdSecondBinding> = lazy { inflateBinding() }


    /**
     * 根据配置与 smsSendType 控制 WhatsApp/短信切换入口的显隐。
     */
    private fun updateSendTypeVisibility() {
        // With the alternate send type off, both switch entries are hidden and tvSendEms is left
        // untouched. Otherwise type "1" offers the WhatsApp switch, "2" offers the SMS switch, and
        // any other value, including the email type "3", hides all three views.
        if (!AppConfig.isAlternateSmsSendType()) {
            getBinding().llWhatsApp.setVisibility(View.GONE)
            getBinding().tvOtherMethods.setVisibility(View.GONE)
            return
        }
        val smsSendType = presenter.smsSendType
        when (smsSendType) {
            "1" -> {
                getBinding().llWhatsApp.setVisibility(View.VISIBLE)
                getBinding().tvOtherMethods.setVisibility(View.VISIBLE)
                getBinding().tvSendEms.setVisibility(View.GONE)
            }
            "2" -> {
                getBinding().llWhatsApp.setVisibility(View.GONE)
                getBinding().tvOtherMethods.setVisibility(View.VISIBLE)
                getBinding().tvSendEms.setVisibility(View.VISIBLE)
            }
            else -> {
                getBinding().llWhatsApp.setVisibility(View.GONE)
                getBinding().tvSendEms.setVisibility(View.GONE)
                getBinding().tvOtherMethods.setVisibility(View.GONE)
            }
        }
    }

    /**
     * 展示“未收到验证码”引导弹窗。
     */
    private fun showNoCodeHintDialog() {
        // Closes the keyboard first so it does not stay over the bottom dialog.
        getBinding().passwordView.hideKeyboard()
        // The email path gives email-specific tips, including the spam-folder check; every other
        // type gets phone-number tips ending with a suggestion to switch method.
        val list = if (presenter.smsSendType == "3") {
            arrayListOf(
                HintLocalData(
                    getString(R.string.double_check_your_email_address),
                    getString(R.string.ensure_you_have_it_correctly),
                    ThemeUtils.resolveDrawable(requireContext(), R.attr.imgNotReceiveCodeTips3)
                ),
                HintLocalData(
                    getString(R.string.check_your_spam_junk_folder),
                    getString(R.string.sometimes_the_email_by_mistake),
                    ThemeUtils.resolveDrawable(requireContext(), R.attr.imgNotReceiveCodeTips4)
                ),
                HintLocalData(
                    getString(R.string.wait_a_few_minutes),
                    getString(R.string.delays_can_happen_occasionally),
                    ThemeUtils.resolveDrawable(requireContext(), R.attr.imgNotReceiveCodeTips2)
                )
            )
        } else {
            arrayListOf(
                HintLocalData(
                    getString(R.string.double_check_your_phone_number),
                    getString(R.string.ensure_you_have_it_correctly),
                    ThemeUtils.resolveDrawable(requireContext(), R.attr.imgNotReceiveCodeTips1)
                ),
                HintLocalData(
                    getString(R.string.wait_a_few_minutes),
                    getString(R.string.delays_can_happen_occasionally),
                    ThemeUtils.resolveDrawable(requireContext(), R.attr.imgNotReceiveCodeTips2)
                ),
                HintLocalData(
                    getString(R.string.try_another_verification_method),
                    getString(R.string.switch_verification_methods_your_otp),
                    ThemeUtils.resolveDrawable(requireContext(), R.attr.imgNotReceiveCodeTips3)
                )
            )
        }

        // The link callback receives a TextView?, which matches openHelpCenter's signature, so the
        // method reference can be passed directly.
        BottomInfoWithIconListDialog
            .BottomInfoWithIconListDialogBuilder(requireActivity())
            .setTitle(getString(R.string.did_not_receive_verification_code))
            .setDataList(list)
            .setLinkText(getString(R.string.contact_support_for_help))
            .setOnLinkListener(::openHelpCenter)
            .getDialog()
            .show()
    }

    /**
     * 点击联系客服跳转 HelpCenter。
     */
    private fun openHelpCenter(view: TextView?) {
        openActivity(HelpCenterActivity::class.java)
    }

    /**
     * 导航回第一步并移除当前页面。
     */
    private fun navigateToFirstFragment(navController: NavController) {
        // This runs after a posted delay, so the fragment may already be detached or leaving;
        // popping the back stack then could act on the wrong state.
        if (!isAdded || isRemoving || isDetached) return
        try {
            // Pops everything above forgetPwdFirstFragment, leaving the first step on top.
            // If navigation throws, the activity is finished instead.
            navController.popBackStack(R.id.forgetPwdFirstFragment, false)
        } catch (e: Exception) {
            LogUtil.i("wj", "Navigation error: ${e.message}")
            activity?.finish()
        }
    }

    /**
     * 计算 secondary 颜色。
     */
    private fun getSecondaryColorOf(): Int =
        ContextCompat.getColor(requireContext(), R.color.ce35728)

    /**
     * 计算 primary 颜色。
     */
    private fun getNightColorOf(): Int =
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff)

    /**
     * 创建使用 secondary 颜色的倒计时格式化工具。
     */
    private fun createCountdownFormatterOf(): CountdownFormatter =
        CountdownFormatter(getSecondaryColor())

    private fun getPrimaryColor(): Int = primaryColor.value

    private fun getCountdownFormatter(): CountdownFormatter = countdownFormatter.value

    /** 当前页面的 ViewBinding。 */
    private fun getBinding(): ForgetPwdSecondBinding = binding.value

    /**
     * 创建网易 Captcha 实例，验证通过后根据 smsSendType 发送验证码。
     */
    private fun initCaptcha() {
        // Only onClose and onValidate do work; errors and ready events are ignored, so a failed
        // captcha sends no code.
        val captchaListener = object : CaptchaListener {
            /** 验证成功关闭后无需额外处理。 */
            private fun onVerifySuccessClosed() {}

            /**
             * CloseType.VERIFY_SUCCESS_CLOSE 表示验证完成，post 到主线程处理。
             */
            override fun onClose(info: Captcha.CloseType?) {
                // Identity comparison is enough for an enum constant. Other close types, such as a
                // user cancel, do nothing.
                if (info === Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post { onVerifySuccessClosed() }
                }
            }

            /**
             * 验证成功后根据 smsSendType 调用对应 presenter 的发码接口，并携带 validate 结果。
             */
            override fun onValidate(randValidate: String?, cValidate: String?, msg: String?) {
                // A code is requested only when cValidate is non-empty; randValidate and msg are
                // not used. The email API is chosen for type "3" and the mobile API for everything
                // else, matching the resend logic in onClick.
                if (!TextUtils.isEmpty(cValidate)) {
                    if (presenter.smsSendType == "3") {
                        presenter.getEmailVerificationCodeApi(cValidate.orEmpty())
                    } else {
                        presenter.getMobileVerificationCodeApi(cValidate.orEmpty())
                    }
                }
            }

            override fun onError(errorCode: Int, msg: String?) {}
            override fun onReady() {}
        }
        // A new instance is built on every verification request, and the field keeps only the
        // latest one, which is the instance onDestroy destroys.
        val captcha = CaptchaManager.createCaptcha(requireContext(),captchaListener )
        this.captcha = captcha
    }

    /**
     * 标题栏返回点击：延时 500ms 后返回。
     */
    private fun onHeaderBackClick() {
        // Waits 500 ms before going back; goBack may then add its own 100 ms delay, so the in-app
        // pop happens about 600 ms after the tap.
        ViewClickUtils.runDelayed(500) {
            goBackAfterDelay()
        }
    }

    private fun goBackAfterDelay() {
        goBack()
    }

    /**
     * 标题栏右侧图标点击：跳转 HelpCenter。
     */
    private fun openHelpCenterFromHeader() {
        openActivity(HelpCenterActivity::class.java)
    }

    /**
     * 点击展示未收到验证码弹窗。
     */
    private fun onNoCodeClick(v: View) {
        showNoCodeHintDialog()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun inflateBinding(): ForgetPwdSecondBinding =
        ForgetPwdSecondBinding.inflate(layoutInflater)

    /**
     * Presenter messages are ignored on this screen.
     */
    override fun onMsg(msg: String?) {

    }

    /**
     * `onViewCreatedSetup()` 绑定监听与倒计时回调。
     */
    override fun initListener() {
        super.initListener()
        val headerBar = getBinding().mHeaderBar
        headerBar.setBackClickListener {  onHeaderBackClick()}  // 监听返回点击并处理导航
        headerBar.setEndIconClickListener {  openHelpCenterFromHeader() }

        // The resend, SMS-switch and WhatsApp entries share onClick, which tells them apart by
        // view id; the no-code label has its own handler.
        getBinding().tvReSendEms.setOnClickListener(this)
        getBinding().tvNotReceiveCode.setOnClickListener {  onNoCodeClick(it) }
        getBinding().tvSendEms.setOnClickListener(this)
        getBinding().viewWhatsApp.setOnClickListener(this)

        presenter.initSendCodeUtil(object : SendCodeUtil.SendCodeListener {
            // For seconds = 45 the full localized sentence and the bare "45" are both passed to
            // the formatter. All three send entries are disabled so no second request can start
            // mid-countdown.
            override fun onCountdownTick(seconds: Int) {
                val formatArgs = arrayOf<Any>(seconds.toString())
                val string = seconds.toString()
                val str = (getString(R.string.resend_code_in_x_seconds, *formatArgs))
                getBinding().tvReSendEms.setTextColor(getPrimaryColor())
                getBinding().tvReSendEms.setText((getCountdownFormatter().format(str, string)))
                getBinding().tvReSendEms.setEnabled(false)
                getBinding().tvSendEms.setEnabled(false)
                getBinding().viewWhatsApp.setEnabled(false)
                // Visibility is recomputed on every tick, so after the user switches between SMS
                // and WhatsApp the visible switch entry follows the new smsSendType.
                updateSendTypeVisibility()
                // Hidden entries keep their previous styling.
                if (getBinding().tvSendEms.getVisibility() == View.VISIBLE) {
                    getBinding().tvSendEms.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
                    getBinding().tvSendEms.setTextColor((ThemeUtils.getAttrColor(requireActivity(), R.attr.color_c731e1e1e_c61ffffff)))
                }
                if (getBinding().viewWhatsApp.getVisibility() == View.VISIBLE) {
                    getBinding().viewWhatsApp.setBackgroundResource(R.drawable.shape_c3325d366_r100)
                }
            }

            // Stops the utility, restores the "resend" text in the secondary colour and re-enables
            // all three entries. Visible entries get their active backgrounds back.
            override fun onFinish() {
                presenter.stopSendCodeUtil()
                getBinding().tvReSendEms.setText(requireContext().getString(R.string.resend))
                getBinding().tvReSendEms.setEnabled(true)
                getBinding().tvReSendEms.setTextColor(getSecondaryColor())

                getBinding().tvSendEms.setEnabled(true)
                getBinding().viewWhatsApp.setEnabled(true)
                if (getBinding().tvSendEms.getVisibility() == View.VISIBLE) {
                    getBinding().tvSendEms.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
                    getBinding().tvSendEms.setTextColor((ThemeUtils.getAttrColor(requireActivity(), R.attr.color_cebffffff_c1e1e1e)))
                }
                if (getBinding().viewWhatsApp.getVisibility() == View.VISIBLE) {
                    getBinding().viewWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r100)
                }
            }

        })
        // The countdown starts only while isFirstCount is true; clearing the flag means later
        // initListener calls on the same presenter register the listener without restarting the
        // timer.
        if (presenter.isFirstCount) {
            presenter.startSendCodeUtil()
            presenter.setFirstCount(false)
        }

    }

    /**
     * `readArguments()` 从参数中读取账号信息与 smsSendType。
     */
    override fun initParam() {
        super.initParam()
        // Without arguments the presenter keeps its defaults. A missing smsSendType becomes "1",
        // and a missing bizType keeps the presenter's current value.
        arguments?.let {
            presenter.setEmail(it.getString("email"))
            presenter.setTxId(it.getString("txId"))
            presenter.setMobile(it.getString("mobile"))
            presenter.setSmsSendType(it.getString("smsSendType", "1"))
            presenter.setCountryCode(it.getString("countryCode"))
            presenter.setCode(it.getString("code"))
            presenter.setHandleType(it.getInt("handle_type", 0))
            presenter.setPwd(it.getString("pwd"))
            presenter.setFirstEmailLogin(it.getBoolean("firstEmailLogin", false))
            presenter.bizType = it.getString("bizType", presenter.bizType)
            presenter.setNeedLoginUrl(it.getString("param_need_login_url", ""))
        }
    }

    /**
     * `initViews()` 监听密码输入并延时弹键盘。
     */
    override fun initView() {
        super.initView()
        getBinding().tvCodeSentTip.setText((getString(R.string.the_verification_code_has_been_sent_to) + ":"))
        // Email type shows the address; otherwise the text is built as "+" code, a space, then
        // mobile. For example code "44" and mobile "7000" give "+44 7000".
        getBinding().tvAccount.setText((if (presenter.smsSendType == "3") {
            presenter.email
        } else {
            "+" + presenter.code + " " + presenter.mobile
        }))
        getBinding().passwordView.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onPasswordComplete() {
                val password = getBinding().passwordView.password
                // Only a full six-character entry is submitted. The email type then picks
                // first-login or forgot-password validation by firstEmailLogin, and every other
                // type uses SMS forgot-password validation.
                if (password.length == 6) {
                    if (presenter.smsSendType == "3") {
                        if (presenter.firstEmailLogin) {
                            presenter.validateEmailFirstLoginCodeApi(password)
                        } else {
                            presenter.validateEmailForgetPwdCodeApi(password)
                        }
                    } else {
                        presenter.validateSmsForgetPwdCodeApi(password)
                    }
                    getBinding().passwordView.hideKeyboard()
                }
            }

            override fun onPasswordChanged(changeText: String?) {}
            override fun onPasswordInput(password: String?, isComplete: Boolean) {}

        })
        // Sets the switch entries' visibility once at start; the countdown ticks keep updating it
        // afterwards.
        updateSendTypeVisibility()

        // The 500 ms wait runs in lifecycleScope, so the keyboard request is cancelled if the
        // fragment is destroyed first.
        lifecycleScope.launch {
            delay(500)
            getBinding().passwordView.showKeyboard()
        }
    }

    /**
     * 携带验证结果跳转到第三步。
     */
    override fun navigateToThirdFragment(randValidate: String?) {
        // Forwards the account fields plus randValidate under "randStr" to the third step. pwd,
        // bizType and firstEmailLogin are not included in this bundle.
        val bundle = Bundle()
        bundle.putString("email", presenter.email)
        bundle.putString("txId", presenter.txId)
        bundle.putString("mobile", presenter.mobile)
        bundle.putString("countryCode", presenter.countryCode)
        bundle.putString("code", presenter.code)
        bundle.putString("smsSendType", presenter.smsSendType)
        bundle.putString("randStr", randValidate)
        bundle.putInt("handle_type", presenter.handleType)
        NavHostFragment.findNavController(this@ForgetPwdSecondFragmentMain).navigate(R.id.action_forget_second_to_third, bundle)
    }

    override fun navigateToLoginBind(bundle: Bundle?) {
        // The bundle comes from the presenter unchanged and may be null.
        NavHostFragment.findNavController(this@ForgetPwdSecondFragmentMain).navigate(R.id.action_forgetPwdSecondFragment_to_loginBindFragment, bundle)
    }

    /**
     * `onClick(View)` 处理重发、WhatsApp、短信入口。
     */
    override fun onClick(v: View) {
        super.onClick(v)
        // Resend checks firstEmailLogin before smsSendType, so a first email login always uses the
        // email-send API. The empty argument means no captcha result is attached.
        if (v?.id == R.id.tvReSendEms) {
            if (presenter.firstEmailLogin) {
                presenter.emailSendEmailCodeApi()
            } else if (presenter.smsSendType == "3") {
                presenter.getEmailVerificationCodeApi("")
            } else {
                presenter.getMobileVerificationCodeApi("")
            }
        } else if (v?.id == R.id.tvSendEms) {
            // Switching to SMS sets type "1" and clears any partly typed code before requesting a
            // new one through the mobile API.
            presenter.setSmsSendType("1")
            getBinding().passwordView.clearInput()
            presenter.getMobileVerificationCodeApi("")
        } else if (v?.id == R.id.viewWhatsApp) {
            // WhatsApp sets type "2" and, like SMS, goes through the mobile API. The type change
            // is what sets the channel here.
            presenter.setSmsSendType("2")
            getBinding().passwordView.clearInput()
            presenter.getMobileVerificationCodeApi("")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * `onCreateView()` 返回绑定视图。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Returns the lazily inflated root, so the same view tree is handed out if this method
        // runs more than once.
        return getBinding().root
    }

    /**
     * `onDestroy()` 销毁 captcha。
     */
    override fun onDestroy() {
        // Destroys only the most recently created captcha held in the field.
        super.onDestroy()
        captcha?.destroy()
    }

    /**
     * `onDetach()` 停止 SendCodeUtil。
     */
    override fun onDetach() {
        // Stops the countdown once detached, because onFinish calls requireContext, which throws
        // after detach.
        super.onDetach()
        presenter.stopSendCodeUtil()
    }

    /**
     * Being open, an override changes both the countdown formatter colour and the re-enabled
     * resend text colour.
     */
    open fun getSecondaryColor(): Int = secondaryColor.value

    /**
     * 启动人机验证。
     */
    override fun startCaptchaVerify() {
        // Every call builds a fresh captcha through initCaptcha before starting validation.
        initCaptcha()
        captcha?.validate()
    }
    
    /**
     * 隐藏键盘。
     */
    override fun hideKeyboard() {
        // Closes the keyboard through the host activity; the nullable activity is passed as-is.
        ActivityNavigator.hideSoftKeyboard(activity)
    }

    /**
     * 返回上一页：从外部进入时直接关闭页面，否则延时回退到第一步。
     */
    override fun goBack() {
        // An isFrom value of 2 closes the whole activity. In every other case the fragment pops
        // back to step one, and only when this fragment is the current destination and still
        // attached; otherwise the call does nothing.
        if (arguments?.getInt("isFrom", 0) == 2) {
            KeyboardUtil.hideSoftInput(requireActivity())
            activity?.finish()
        } else {
            val navController = NavHostFragment.findNavController(this)
            val currentDestinationId = navController.currentDestination?.id
            if (currentDestinationId == R.id.forgetPwdSecondFragment
                && isAdded && !isRemoving && !isDetached
            ) {
                KeyboardUtil.hideSoftInput(requireActivity())
                val delayFinder = UiDelay()
                // Waits 100 ms after hiding the keyboard before popping; navigateToFirstFragment
                // checks attachment again, since state may change during the delay.
                delayFinder.postDelayed(delayMillis = 100) { navigateToFirstFragment(navController) }
            }
        }
    }
}
