/*
 * Drives the registration step where the user enters a six-digit code sent to their phone.
 * onCreate loads the RegisterRequestBean from the arguments into the presenter, initViews wires
 * the clicks and the resend countdown, and initData fills in the phone text and opens the
 * keyboard. A full code goes to presenter.checkSmsCode, and resend taps call presenter.getCode
 * with the send type kept in the activity-scoped RegisterViewModel. Presenter callbacks then
 * navigate onward, switch to LoginPwdActivity or ask for a captcha, whose validate token starts
 * another getCode. Every presenter use is a non-null assertion, so the base class must have set
 * the presenter once super.onCreate returns.
 */
package cn.com.selnorix.page.user.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import cn.com.selnorix.R
import cn.com.selnorix.common.view.PasswordView
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import kotlinx.coroutines.delay
import unnamed.ActivityStack
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.FragmentRegisterFirstSecondBinding
import unnamed.RegisterRequestBean
import unnamed.RegisterViewModel
import unnamed.SendCodeTimer
import unnamed.ThemeManager

/**
 * Registration step that verifies the code sent by SMS or WhatsApp.
 */
@SuppressLint("SetTextI18n")
class RegisterFirstSecondFragment : BaseMvpFragment<RegisterFirstSecondPresenter,
        RegisterModel>(), RegisterView, PasswordView.PasswordListener {

    companion object

    /**
     * Null until the first onCaptchaRequired, and replaced with a new instance on each later call,
     * so it is only used through safe calls.
     */
    private var captcha: Captcha? = null

    /**
     * Inflated once per fragment instance, so onCreateView hands back the same root view each time
     * it runs.
     */
    private val binding by lazy { FragmentRegisterFirstSecondBinding.inflate(layoutInflater) }
    /**
     * Scoped to the host activity, so the chosen send type and the area code info are shared with
     * the other fragments of that activity.
     */
    private val viewModel: RegisterViewModel by activityViewModels()

    override fun initViews() {
        super.initViews()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.tvReSendEms.setOnClickListener(this)
        binding.tvSendEms.setOnClickListener(this)
        binding.llWhatsApp.setOnClickListener(this)
        // onTick disables resend and both send options and shows the remaining seconds; onFinish
        // turns them back on and restores the active colours.
        presenter!!.initSendCodeUtil(object : SendCodeTimer.SendCodeTimerHelper {

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                binding.tvReSendEms.setTextColor(ContextCompat.getColor(requireContext(), R.color.cd2fc61))
                binding.tvReSendEms.text = getHostActivity().getString(R.string.resend)
                binding.tvReSendEms.isEnabled = true
                binding.tvSendEms.isEnabled = true
                binding.llWhatsApp.isEnabled = true
                // Backgrounds change only for views that are visible at the time, so hidden
                // options keep whatever background they already had.
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(second: Int) {
                binding.tvReSendEms.setTextColor(
                    ThemeManager.getInstance().getAttrColor(
                        requireContext(),
                        R.attr.color_c1d1d1d_cccffffff
                    )
                )
                binding.tvReSendEms.text = getString(R.string.resend_code_in_x_seconds, second.toString())
                binding.tvReSendEms.isEnabled = false
                binding.tvSendEms.isEnabled = false
                binding.llWhatsApp.isEnabled = false
                // Because this runs on every tick, the llWhatsApp visibility check below is false
                // while the countdown is running.
                hideSendViews()
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
                }
            }
        })
        // The countdown starts by itself only while the presenter's flag is still true. Clearing
        // the flag stops later initViews calls on the same presenter from starting it again.
        if (presenter!!.isFirstCount()) {
            presenter!!.startSendCodeUtil()
            presenter!!.setFirstCount(false)
        }
    }

    override fun initData() {
        super.initData()
        presenter!!.initAreaCode(viewModel.getAreaCodeInfo())
        // Shows "+<areaCode> <mobile>"; for example, area code 1 and mobile 5550100 give "+1
        // 5550100".
        binding.tvPhone.text = "+${presenter!!.getRegisterRequestBean().getAreaCode()} ${
            presenter!!.getRegisterRequestBean().getMobile()
        }"
        binding.tvSendTip.text = getString(R.string.the_verification_code_has_been_sent_to) + ":"
        binding.layoutTitle.tvTitle.text = getString(R.string.verification)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        hideSendViews()
        presenter!!.initFacebookInfo()
        binding.passwordView.setMode(PasswordView.Mode.UNDERLINE)
        binding.passwordView.setPasswordListener(this)
        // The block waits until the fragment is started and then another 500 ms before it shows
        // the keyboard. It is tied to the fragment's lifecycle.
        lifecycleScope.launchWhenStarted {
            delay(500)
            binding.passwordView.showKeyboard()
        }
    }

    /**
     * Hides only the WhatsApp option and its hint; tvSendEms keeps its current visibility.
     */
    private fun hideSendViews() {
        binding.llWhatsApp.visibility = View.GONE
        binding.tvWhatsAppHint.visibility = View.GONE
    }

    override fun onEmailChecked(email: String, isNewAccount: Boolean) {

    }

    /**
     * Codes shorter than six digits are ignored. The keyboard is hidden only after the check
     * request has been sent.
     */
    override fun onPasswordComplete() {
        val code = binding.passwordView.getPassword()
        if (code.length == 6) {
            presenter!!.checkSmsCode(code)
            binding.passwordView.hideKeyboard()
        }
    }

    /**
     * Any LoginPwdActivity already in the stack is finished first, so only the new instance with
     * this handle_type and message is left. The host activity then closes too.
     */
    override fun onAccountExists(code: Int, msg: String) {
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("handle_type", 99)
        bundle.putString("data_msg", msg)
        openActivityWithBundle(LoginPwdActivity::class.java, bundle)
        activity?.finish()
    }

    override fun onRegisterSuccess() {

    }

    override fun onRegisterFailed(msg: String) {
    }

    /**
     * A new captcha is built before validate shows it; the outcome comes back through onValidate.
     */
    override fun onCaptchaRequired() {
        initCaptcha()
        captcha?.validate()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        if (id == R.id.ivLeft) {
            // popBackStack returns false when there is nothing to pop, and in that case the whole
            // activity is closed instead.
            if (!NavHostFragment.findNavController(this).popBackStack()) {
                activity?.finish()
            }
        } else if (id == R.id.ivRight) {
            openActivity(CustomServiceActivity::class.java)
        } else if (id == R.id.tvReSendEms) {
            // Resending reuses the last chosen send type and passes an empty validate token.
            presenter!!.getCode("", viewModel.getSendCodeType())
        } else if (id == R.id.tvSendEms) {
            // Picking a channel clears any digits already entered before the new code is
            // requested.
            viewModel.setSendCodeType("1")
            binding.passwordView.clearPassword()
            presenter!!.getCode("", viewModel.getSendCodeType())
        } else if (id == R.id.llWhatsApp) {
            viewModel.setSendCodeType("2")
            binding.passwordView.clearPassword()
            presenter!!.getCode("", viewModel.getSendCodeType())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // When arguments are present, they must hold a RegisterRequestBean under this key,
            // because the unchecked cast throws otherwise.
            presenter!!.setRegisterRequestBean(
                bundle.getSerializable("registerRequestBean") as RegisterRequestBean
            )
        }
    }
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View = binding.root

    override fun navigateToSecond() {
        val bundle = Bundle()
        // The bean goes forward under the same key that onCreate reads, so the next destination
        // can load it the same way.
        bundle.putSerializable("registerRequestBean", presenter!!.getRegisterRequestBean())
        NavHostFragment.findNavController(this).navigate(R.id.actionRegisterFirstToSecond, bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call, because the captcha exists only if one was ever required.
        captcha?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the countdown so its callbacks cannot call requireContext or touch views after
        // detach, when requireContext would throw.
        presenter!!.stopSendCodeUtil()
    }

    private fun initCaptcha() {
        val mCaptchaListener: CaptchaListener = object : CaptchaListener {
            override fun onClose(closeType: Captcha.CloseType) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }

            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // Only a non-empty validate token starts a new code request, using the current
                // send type.
                if (!TextUtils.isEmpty(validate)) {
                    presenter!!.getCode(validate, viewModel.getSendCodeType())
                }
            }

            override fun onError(code: Int, msg: String?) {
                // Posted to the main looper and skipped when the fragment no longer has a context;
                // the toast shows the error code and message.
                Handler(Looper.getMainLooper()).post {
                    context?.let {
                        Toast.makeText(it, "验证出错，错误码:${code} 错误信息:$msg", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onReady() {

            }
        }
        captcha = CaptchaManager.createCaptcha(requireContext(), mCaptchaListener)
    }
}
