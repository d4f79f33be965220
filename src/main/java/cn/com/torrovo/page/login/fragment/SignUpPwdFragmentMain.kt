/*
 * Next stays disabled until the typed account and password pass refreshNextButton; a tap copies
 * them into the shared bean and asks for a code. When the server answers that a captcha is needed,
 * showCaptcha runs, and its result sends the same request again. When the code is sent,
 * openVerifyCode opens the matching code screen. Both replies come through view-model events that
 * are observed for as long as the view lives.
 */
package cn.com.torrovo.page.login.fragment

import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.page.login.LoginHandleType
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivityMain
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import com.netease.nis.captcha.Captcha
import unnamed.CaptchaManager
import unnamed.FragmentSignUpPwdBinding

/**
 * One tab of the sign-up password step: index 0 signs up with a phone number, 1 with an e-mail
 * address. The account and password go into the shared request bean, a code is sent to the
 * account, and the code screen of that channel opens.
 */
abstract class SignUpPwdFragmentMain<VB : FragmentSignUpPwdBinding, VM : SendCodeViewModel> :
    BaseMvvmFragment<VB, VM>() {

    /**
     * A new captcha replaces this one each time the server asks for one; onDestroyView releases
     * the last one.
     */
    private var captcha: Captcha? = null

    /** 0 phone, 1 e-mail. */
    private val type: Int
        get() = arguments?.getInt("type") ?: 0

    companion object {
        /**
         * Always builds the concrete SignUpPwdFragment, whatever type arguments the caller has; a
         * null bean is replaced by an empty one in initView.
         */
        fun newInstance(signUpRequest: SignUpRequestBean?, type: Int): SignUpPwdFragment {
            val fragment = SignUpPwdFragment()
            fragment.arguments = bundleOf("signUpRequestBean" to signUpRequest, "type" to type)
            return fragment
        }
    }

    override fun initView() {
        // Falls back to a fresh bean, so the click handler's null check only stops a tap that
        // comes before initView.
        @Suppress("DEPRECATION")
        viewModel.signUpRequestBean = arguments?.getParcelable("signUpRequestBean") ?: SignUpRequestBean()
        binding.etAccount.hint = getString(if (type == 1) R.string.email else R.string.phone_number)
        binding.etPassword.hint = getString(R.string.password)
        binding.tvNext.text = getString(R.string.next)
        refreshNextButton()
    }

    /** Next is enabled once an account is entered and the password has 8 to 16 characters. */
    private fun refreshNextButton() {
        val account = binding.etAccount.text?.toString().orEmpty()
        val pwd = binding.etPassword.text?.toString().orEmpty()
        // For example, account "a" with a 7-character password stays disabled, 8 or 16 characters
        // enable Next, and 17 disable it again; an account of only spaces counts as blank.
        binding.tvNext.isEnabled = account.isNotBlank() && pwd.length in 8..16
    }

    override fun initListener() {
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed while the
        // fragment lives on.
        viewModel.showCaptchaLiveData.observe(viewLifecycleOwner) { showCaptcha() }
        viewModel.sendCodeSuccessLiveData.observe(viewLifecycleOwner) { openVerifyCode() }
    }

    override fun onAfterInit() {
        binding.etAccount.doAfterTextChanged { refreshNextButton() }
        binding.etPassword.doAfterTextChanged { refreshNextButton() }
        binding.tvNext.setOnClickListener {
            val bean = viewModel.signUpRequestBean ?: return@setOnClickListener
            // Only the account is trimmed; the password is stored as typed, so its spaces count
            // toward the 8 to 16 limit.
            val account = binding.etAccount.text?.toString()?.trim().orEmpty()
            bean.pwd = binding.etPassword.text?.toString().orEmpty()
            if (type == 1) {
                bean.handleType = LoginHandleType.EMAIL
                bean.sendCodeType = SendCodeType.EMAIL
                bean.email = account
            } else {
                bean.handleType = LoginHandleType.PHONE
                bean.sendCodeType = SendCodeType.PHONE
                bean.mobile = account
            }
            // The bean must be filled first, because the view model reads the address or number
            // from it.
            sendCode()
        }
    }

    private fun sendCode(validate: String? = null) {
        if (type == 1) {
            // The first send passes a null validate; a retry passes the captcha result given back
            // by showCaptcha.
            viewModel.sendEmailCodeApi("1", validate)
        } else {
            viewModel.asicGetTelRegisterSmsApi(validate)
        }
    }

    private fun showCaptcha() {
        // sendCode is passed as the captcha callback, so the captcha result returns as its
        // validate argument.
        captcha = CaptchaManager.createCaptcha(requireContext(), ::sendCode)
        captcha?.validate()
    }

    private fun openVerifyCode() {
        val bean = viewModel.signUpRequestBean ?: return
        if (type == 1) {
            VerifyEmailCodeActivity.launch(requireContext(), bean)
        } else {
            // Only the phone path marks the bean as an ASIC sign-up, and the SMS screen uses that
            // mark to continue to the password step.
            bean.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.REGISTER_ASIC
            bean.otpSensorsScene = VerifySmsCodeViewModel.OTPSensorsScene.ASIC_REGISTER
            VerifySmsCodeNewActivityMain.launch(requireContext(), bean)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        captcha?.destroy()
    }
}
