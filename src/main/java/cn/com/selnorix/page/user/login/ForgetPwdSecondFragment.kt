/*
 * Second step of the forgot-password flow: it shows where a verification code was sent, runs a
 * resend countdown, and submits the six-digit code once it is entered. Navigation arguments are
 * copied into the shared presenter in initParam, and the views are built from those values in
 * initView. Taps choose the delivery channel or request a new code, and the presenter's
 * SendCodeTimer callbacks lock or unlock those controls. When the presenter reports success
 * through onCodeVerified, the same fields plus the returned randStr are bundled for the third
 * step. A captcha can be raised through showCaptcha, and its token is fed back into the code
 * request.
 */
package cn.com.selnorix.page.user.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.common.view.PasswordView
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.forgotPwdSecond.ForgetPwdSecondModel
import cn.com.selnorix.page.user.forgotPwdSecond.ForgotPwdSecondPresenter
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import kotlinx.coroutines.delay
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.ForgetPwdSecondBinding
import unnamed.ForgotPwdSecondView
import unnamed.SendCodeTimer
import unnamed.ThemeManager

class ForgetPwdSecondFragment : BaseMvpFragment<ForgotPwdSecondPresenter, ForgetPwdSecondModel>(),
    ForgotPwdSecondView {
    /**
     * Inflated lazily on first access, so the same binding and root view are reused for the
     * fragment's whole lifetime.
     */
    private val binding by lazy { ForgetPwdSecondBinding.inflate(layoutInflater) }
    var captcha: Captcha?=null
    override fun onClick(v: View){
        super.onClick(v)
        when(v.id){
            R.id.ivLeft->findNavController().navigateUp()
            R.id.ivRight->openActivity(CustomServiceActivity::class.java)
            // Resends over whatever channel smsSendType currently holds; the captcha path in
            // initCaptcha makes the same call with its validate token instead.
            R.id.tvReSendEms->presenter.getVerificationCode("")
            R.id.viewEms->{
                // Switching channel sets the send type before the request, so the presenter uses
                // the new channel; "2" is the WhatsApp choice below.
                presenter.smsSendType = "1"
                // Clearing the input first keeps digits typed for the previous code from being
                // auto-submitted against the new one.
                binding.editTextVerify.clearPassword()
                presenter.getVerificationCode("")
            }
            R.id.viewWhatsApp->{
                presenter.smsSendType = "2"
                binding.editTextVerify.clearPassword()
                presenter.getVerificationCode("")
            }
        }
    }

    /**
     * Each call builds a fresh Captcha through initCaptcha before validate starts it, so the
     * listener always targets this fragment's presenter.
     */
    override fun showCaptcha() {
        initCaptcha()
        captcha?.validate()
    }

    override fun initParam() {
        super.initParam()
        arguments?.let{
            presenter.email = it.getString("email")
            presenter.txId = it.getString("txId")
            presenter.mobile = it.getString("mobile")
            // Falls back to "1" when the argument is absent, the same value the SMS button sets.
            presenter.smsSendType = it.getString("smsSendType","1")
            presenter.countryCode = it.getString("countryCode")
            presenter.code = it.getString("code")
            // Defaults to 0 when absent; the value is only carried through to the next step.
            presenter.handleType = it.getInt("handle_type",0)
        }
    }

    override fun initListener() {
        super.initListener()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.tvReSendEms.setOnClickListener(this)
        binding.viewEms.setOnClickListener(this)
        binding.viewWhatsApp.setOnClickListener(this)
        // onTick greys out and disables the resend text and both channel buttons for each second
        // left; onFinish reverses every one of those changes.
        presenter.initSendCodeUtil(object : SendCodeTimer.SendCodeTimerHelper {
            override fun onFinish() {
                presenter.stopSendCodeUtil()
                binding.tvReSendEms.text = getHostActivity().getString(R.string.resend)
                binding.tvReSendEms.isEnabled = true
                binding.tvReSendEms.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.cd2fc61
                    )
                )
                binding.viewEms.isEnabled = true
                binding.viewWhatsApp.isEnabled = true
                // Only visible channel buttons are repainted, so a hidden one keeps its
                // background.
                if(binding.viewEms.visibility==View.VISIBLE){
                    binding.viewEms.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
                }
                if(binding.viewWhatsApp.visibility==View.VISIBLE){
                    binding.viewWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
                }
            }

            override fun onTick(times: Int) {
                binding.tvReSendEms.setTextColor(ThemeManager.getInstance().getColor(requireContext(),R.attr.color_c1d1d1d_cccffffff))
                // The remaining count is formatted into the resend text, e.g. times = 42 gives the
                // string with "42" in it.
                binding.tvReSendEms.text = getString(R.string.resend_code_in_x_seconds, times.toString())
                binding.tvReSendEms.isEnabled = false
                binding.viewEms.isEnabled = false
                binding.viewWhatsApp.isEnabled = false
                hideExtraViews()
                if(binding.viewEms.visibility==View.VISIBLE){
                    binding.viewEms.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
                }
                if(binding.viewWhatsApp.visibility==View.VISIBLE){
                    binding.viewWhatsApp.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
                }
            }
        })
        // The countdown starts only on the first pass for this presenter; later calls to
        // initListener attach the callbacks without restarting it.
        if (presenter.isFirstCount) {
            presenter.startSendCodeUtil()
            presenter.isFirstCount = false
        }
    }

    override fun initView() {
        super.initView()
        binding.tvTempPwdTips.text = getString(R.string.the_verification_code_has_been_sent_to) + ":"
        // Type "3" shows the email address; any other type shows "+" code, a space, then the
        // mobile, e.g. code "1" and mobile "555" give "+1 555".
        binding.tvAcount.text = if(presenter.smsSendType == "3") presenter.email else "+${presenter.code} ${presenter.mobile}"
        binding.layoutTitle.tvTitle.text = getString(R.string.verification)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        binding.editTextVerify.setMode(PasswordView.Mode.UNDERLINE)
        binding.editTextVerify.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onKeyEnter(password: String, isAllNumber: Boolean) {}

            override fun onPasswordComplete() {
                // Only a full six-character entry is submitted, and type "3" selects email
                // validation over SMS validation.
                if (binding.editTextVerify.getPassword().length == 6) {
                    if(presenter.smsSendType == "3")
                        presenter.validateEmailForgetPwdCode(binding.editTextVerify.getPassword())
                    else
                        presenter.validateSmsForgetPwdCode(binding.editTextVerify.getPassword())
                }
            }

            override fun onPasswordChanged(password: String) {}
        })
        hideExtraViews()
        // show the keyboard for the code input after a short delay
        lifecycleScope.c {
            delay(500)
            binding.editTextVerify.showSoftInput()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return binding.root
    }

    /**
     * Every field read in initParam is forwarded under the same keys, plus randStr, which the
     * third step passes to goEditPwd.
     */
    override fun onCodeVerified(randStr:String) {
        val bundle = Bundle().apply {
            putString("email", presenter.email)
            putString("txId", presenter.txId)
            putString("mobile", presenter.mobile)
            putString("countryCode", presenter.countryCode)
            putString("code", presenter.code)
            putString("smsSendType", presenter.smsSendType)
            putString("randStr", randStr)
            putInt("handle_type", presenter.handleType)
        }
        findNavController().navigate(R.id.action_forget_second_to_third, bundle)
    }

    override fun onPasswordReset() {
        // The inclusive pop also removes the first forgot-password screen, leaving the flow
        // entirely.
        findNavController().popBackStack(R.id.forgetPwdFirstFragment,true)
    }

    private fun hideExtraViews() {
        binding.keyboardView.visibility = View.GONE
        binding.equalLineLayout.visibility = View.GONE
    }

    /**
     * The timer is stopped here because its callbacks call requireContext, which throws once the
     * fragment is no longer attached.
     */
    override fun onDetach() {
        super.onDetach()
        presenter.stopSendCodeUtil()
    }

    override fun showWithdrawRestrictionMsg(desc: String?) {}

    /**
     * The listener only reacts to a non-empty validate value; errors are logged with their code
     * and message.
     */
    fun initCaptcha(){
        val listener= object : CaptchaListener {
            override fun onReady() {}
            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // validate 为二次验证参数
                if(!TextUtils.isEmpty(validate)){
                    presenter.getVerificationCode(validate?:"")
                }
            }
            override fun onError(errorCode: Int, msg: String?) {
                logE("验证出错，错误码:" + errorCode + " 错误信息:" + msg )
            }

            override fun onClose(closeType: Captcha.CloseType) {
                val handler = Handler(Looper.getMainLooper())
                when (closeType) {
                    Captcha.CloseType.VERIFY_SUCCESS_CLOSE -> handler.post {

                    }
                    else -> {}
                }
            }
        }

        captcha = CaptchaManager.getCaptcha(requireContext(),listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here since the captcha is created lazily and may still be null if it was never
        // shown.
        captcha?.destroy()
    }

}
