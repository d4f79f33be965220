/*
 * Drives the SMS verification-code step of registration. It shows the code entry screen and lets
 * the user request or resend a code by one of two send types, which are kept in the
 * activity-scoped view model. A six-character entry goes to the presenter for checking. The
 * presenter calls back through the view interface to start the countdown once, show a captcha
 * whose token re-requests the code, move to the next navigation destination with the request bean,
 * or reopen the password login screen. The countdown listener toggles the resend controls; the
 * countdown stops on detach and the captcha is destroyed on destroy.
 */
package cn.com.torrovo.page.user.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.page.RegisterRequestBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.delay
import unnamed.ActivityNavigator
import unnamed.ActivityStack
import unnamed.CaptchaManager
import unnamed.RegisterFirstSecondBinding
import unnamed.SendCodeUtil
import unnamed.ThemeUtils
import unnamed.ViewClickUtils

/**
 * 注册页面 - 第一步 - 验证码
 */
@SuppressLint("SetTextI18n")
open class RegisterFirstSecondFragmentMain<P : RegisterFirstSecondPresenter, M : RegisterModel> : BaseFrameFragment<P, M>(), RegisterFirstSecondView, PasswordView.PasswordListener {

    /**
     * Inflated on first access and returned by onCreateView, so every binding reference in this
     * class touches the same view tree.
     */
    private val binding: RegisterFirstSecondBinding by lazy { RegisterFirstSecondBinding.inflate(layoutInflater) }
    /**
     * Replaced on each showCaptcha call and kept so onDestroy can release the latest instance.
     */
    private var captcha: Captcha? = null

    // 共享的ViewModel，用于在Fragment之间传递数据
    private val viewModel: RegisterViewModel by activityViewModels()

    // 启用状态的颜色
    open val enabledColor: Int by lazy {
        ContextCompat.getColor(requireContext(), R.color.ce35728)
    }

    override fun initView() {
        super.initView()

        // When navigateUp returns false because nothing is left to pop, the hosting activity is
        // finished instead.
        binding.titleBar.setBackClickListener {
            if (!NavHostFragment.findNavController(this).navigateUp()) {
                activity?.finish()
            }
        }.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        binding.passwordView.setPasswordListener(this)

        // Resend keeps the send type last stored in the shared view model, so it repeats whichever
        // channel tvSendSms or btnSendAlternative chose.
        ViewClickUtils.clickNoRepeat(binding.tvResendCode) {
            presenter.getCodeApi("", viewModel.smsSendType)
        }

        ViewClickUtils.clickNoRepeat(binding.tvSendSms) {
            // Stores the send type before the request and clears any partly typed code, so an
            // entry meant for an earlier message is not completed and checked.
            viewModel.smsSendType = "1"
            binding.passwordView.clearInput()
            presenter.getCodeApi("", viewModel.smsSendType)
        }

        ViewClickUtils.clickNoRepeat(binding.btnSendAlternative) {
            viewModel.smsSendType = "2"
            binding.passwordView.clearInput()
            presenter.getCodeApi("", viewModel.smsSendType)
        }

        // The presenter drives this listener: each tick disables the send controls and shows the
        // remaining seconds, and onFinish re-enables them with the resend label.
        presenter.initSendCodeUtil(object : SendCodeUtil.SendCodeListener {
            override fun onFinish() {
                // 倒计时结束回调
                binding.tvResendCode.setTextColor(enabledColor)
                binding.tvResendCode.text = getAttachedContext().getString(R.string.resend)
                binding.tvResendCode.isEnabled = true
                binding.tvSendSms.isEnabled = true
                // The alternative button is changed only while visible, so a hidden one keeps its
                // state and background.
                if (binding.btnSendAlternative.visibility == View.VISIBLE) {
                    binding.btnSendAlternative.isEnabled = true
                    binding.btnSendAlternative.setBackgroundResource(R.drawable.shape_cbf25d366_r100)
                }
            }

            override fun onCountdownTick(seconds: Int) {
                // 倒计时进行中回调
                binding.tvResendCode.setTextColor(ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff))
                binding.tvResendCode.text = getString(R.string.resend_code_in_x_seconds, seconds.toString())
                binding.tvResendCode.isEnabled = false
                binding.tvSendSms.isEnabled = false
                if (binding.btnSendAlternative.visibility == View.VISIBLE) {
                    binding.btnSendAlternative.isEnabled = false
                    binding.btnSendAlternative.setBackgroundResource(R.drawable.shape_c3325d366_r100)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        binding.tvSendTip.text = "${getString(R.string.the_verification_code_has_been_sent_to)}:"
        binding.tvPhoneNumber.text = "+${presenter.registerRequestBean.countryNum} ${presenter.registerRequestBean.mobile}"
        // The coroutine waits until the fragment is started, then shows the keyboard 500 ms later;
        // it is cancelled with the lifecycle scope if the fragment is destroyed first.
        lifecycleScope.launchWhenStarted {
            delay(500)
            binding.passwordView.showKeyboard()
        }
    }

    override fun startCountdownIfFirst() {
        // The isFirstCount flag makes only the first call start the countdown; later calls do
        // nothing unless the presenter sets the flag back to true.
        if (presenter.isFirstCount) {
            presenter.startSendCodeUtil()
            presenter.isFirstCount = false
        }
    }

    /**
     * 隐藏软键盘
     */
    override fun hideSoftKeyboard() {
        ActivityNavigator.hideSoftKeyboard(activity)
    }

    override fun onPasswordComplete() {
        val smsCode = binding.passwordView.password
        // Only a length of exactly 6 sends the check and hides the keyboard; shorter entries leave
        // the keyboard open for more input.
        if (smsCode.length == 6) {
            presenter.checkSmsCodeApi(smsCode)
            binding.passwordView.hideKeyboard()
        }
    }

    override fun onPasswordInput(password: String?, isComplete: Boolean) {
    }

    override fun onPasswordChanged(changeText: String?) {
    }

    override fun onHandleError(handleType: Int, msg: String) {
        // Ignores handleType and msg. Any open LoginPwdActivity is finished first so a fresh one
        // is opened with handle_type 99, and then the current activity finishes.
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        val loginBundle = Bundle().apply {
            putInt("handle_type", 99)
        }
        openActivity(LoginPwdActivity::class.java, loginBundle)
        activity?.finish()
    }

    override fun navigateToSecondStep() {
        val bundle = Bundle().apply {
            // Uses the same key that onCreate reads from the arguments.
            putSerializable("registerRequestBean", presenter.registerRequestBean)
        }
        NavHostFragment.findNavController(this).navigate(R.id.actionRegisterFirstToSecond, bundle)
    }

    override fun showCaptcha() {
        // The token from a passed captcha feeds the same getCodeApi call with the current send
        // type, so the code request is repeated with that token.
        captcha = CaptchaManager.createCaptcha(requireContext()) { token ->
            presenter.getCodeApi(token, viewModel.smsSendType)
        }
        captcha?.validate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments may be absent; a missing entry leaves the presenter's own bean in place.
        arguments?.let {
            presenter.registerRequestBean = it.getSerializable("registerRequestBean") as RegisterRequestBean? ?: return@let
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Stopping here keeps countdown callbacks from reaching requireContext, which throws once
        // the fragment is no longer attached.
        presenter.stopSendCodeUtil()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Does nothing when no captcha was ever shown.
        captcha?.destroy()
    }
}
