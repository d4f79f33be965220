/*
 * Runs the code-entry step of the login-bind flow: the user types a six-digit code sent to a phone
 * number, and the presenter binds with it. initParam copies the fragment arguments into the
 * presenter, initView shows the number and opens the keyboard, and initListener wires the clicks
 * and the resend countdown. The resend controls call presenter.phoneIsUsed. When the presenter
 * calls startCaptchaValidate, a new captcha is built, and a successful validation calls
 * presenter.getCode. Entering all six digits calls presenter.bindEmail.
 */
package cn.com.selnorix.page.user.loginBind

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
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import cn.com.selnorix.R
import cn.com.selnorix.common.view.PasswordView
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import kotlinx.coroutines.delay
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.LoginBindSecondBinding
import unnamed.LoginBindSecondView
import unnamed.SendCodeTimer
import unnamed.ThemeManager

@SuppressLint("SetTextI18n")
class LoginBindSecondFragment : BaseMvpFragment<LoginBindSecondPresenter, LoginBindModel>(), LoginBindSecondView, PasswordView.PasswordListener {

    /**
     * Replaced on every showCaptcha call, after the previous instance is destroyed; it is
     * destroyed again in onDestroy.
     */
    private var captcha: Captcha? = null

    /**
     * Inflated once per fragment instance, on first access, which is normally onCreateView.
     */
    private val binding: LoginBindSecondBinding by lazy{
        LoginBindSecondBinding.inflate(layoutInflater)
    }

    override fun passwordChange(changeText: String) { }

    override fun onCodeSent() { }

    override fun keyEnterPress(password: String, isComplete: Boolean) { }

    override fun passwordComplete() {
        val pinCode = binding.passwordView.getPassword()
        // A code is submitted only at exactly six digits. If areaCodeData is missing, the mobile
        // passed is null.
        if (pinCode.length == 6) {
            val areaCodeData = presenter.areaCodeData
            presenter. bindEmail(areaCodeData?.mobile, pinCode)
        }
    }

    override fun startCaptchaValidate() {
        // showCaptcha has to run first so that captcha holds a fresh instance before validate is
        // called on it.
        showCaptcha()
        captcha?.validate()
    }

    override fun onBindSuccess() {
    }

    override fun refreshCustomerService() {
    }

    override fun initListener() {
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.tvReSendEms.setOnClickListener(this)
        binding.tvSendEms.setOnClickListener(this)
        binding.llWhatsApp.setOnClickListener(this)
        // onTick locks every send control and shows the seconds left, and onFinish unlocks them. A
        // background is swapped only on a control that is currently visible.
        presenter.initSendCodeUtil(object : SendCodeTimer.SendCodeTimerHelper{
            override fun onTick(millisUntilFinished: Int) {
                binding.tvReSendEms.setTextColor(
                    ThemeManager.getInstance().getAttrColor(
                        requireContext(),
                        R.attr.color_c1d1d1d_cccffffff
                    )
                )
                binding. tvReSendEms.text = getString(
                    R.string.resend_code_in_x_seconds,
                    millisUntilFinished.toString()
                )
                binding. tvReSendEms.isEnabled = false
                binding. tvSendEms.isEnabled = false
                binding. llWhatsApp.isEnabled = false
                // Each tick hides the WhatsApp option and the "or" separator.
                hideExtraViews()
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
                }
            }

            override fun onFinish() {
                binding. tvReSendEms.text = mContext.getString(R.string.resend)
                binding. tvReSendEms.isEnabled = true
                binding. tvReSendEms.setTextColor(ContextCompat.getColor(mContext, R.color.cd2fc61))
                binding. tvSendEms.isEnabled = true
                binding. llWhatsApp.isEnabled = true
                if (binding.tvSendEms.visibility == View.VISIBLE) {
                    binding.tvSendEms.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
                }
                if (binding.llWhatsApp.visibility == View.VISIBLE) {
                    binding.llWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
                }
            }

        })
        // The countdown starts only while isFirstCount is true, and the flag is then cleared, so a
        // later initListener call does not restart it.
        if (presenter.isFirstCount) {
            presenter.startSendCodeUtil()
            presenter.isFirstCount = false
        }
    }

    override fun initParam() {
        super.initParam()
        // Nothing is copied when arguments are null. If "smsSendType" is absent, the type defaults
        // to "1".
        arguments?.let {
            presenter.areaCodeData = it.getSerializable("bind_data_bean") as SelectCountryNumberObjDetail?
            presenter.smsSendType = it.getString("smsSendType") ?: "1"
        }
    }

    override fun initView() {
        super.initView()
        binding. passwordView.setMode(PasswordView.Mode.UNDERLINE)
        binding.passwordView.setPasswordListener(this)

        // For example, countryNum 44 with mobile 7000 is shown as "+44 7000".
        binding. tvPhone.text = "+${presenter.areaCodeData?.countryNum} ${presenter.areaCodeData?.mobile}"

        binding.layoutTitle.tvTitle.text = getString(R.string.verification)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE

        binding.tvCodeSentTip.text = "${getString(R.string.the_verification_code_has_been_sent_to)}:"

        // Both channel choices and their separator start hidden.
        binding. tvSendEms.visibility = View.GONE
        binding. llWhatsApp.visibility = View.GONE
        binding.tvOr.visibility = View.GONE

        setupViews()

        presenter.initFacebookInfo()
        // Open the keyboard for the code input shortly after the screen is shown
        lifecycleScope.launchWhenStarted {
            delay(500)
            binding.passwordView.openKeyboard()
        }
    }

    private fun hideExtraViews() {
        binding. llWhatsApp.visibility = View.GONE
        binding. tvOr.visibility = View.GONE
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivRight -> {
                openActivity(CustomServiceActivity::class.java)
            }

            R.id.ivLeft -> {
                backOrFinish()
            }

            R.id.tvReSendEms -> {
                // A resend keeps the smsSendType already chosen.
                val areaCodeData = presenter.areaCodeData
                // 1 - 短信, 2 - whatsapp
                presenter. phoneIsUsed( areaCodeData?.mobile)
            }

            R.id.tvSendEms -> {
                // Setting the channel and then clearing the input means no digits typed earlier
                // can be submitted along with the newly requested code.
                presenter. smsSendType = "1"
                binding.passwordView.clearPassword()
                val areaCodeData = presenter.areaCodeData
                presenter. phoneIsUsed( areaCodeData?.mobile)
            }

            R.id.llWhatsApp -> {
                // Same flow as the SMS button, but with the WhatsApp channel.
                presenter. smsSendType = "2"
                binding.passwordView.clearPassword()
                val areaCodeData = presenter.areaCodeData
                presenter.phoneIsUsed(areaCodeData?.mobile)
            }
        }
    }

    fun backOrFinish() {
        // Pops this fragment off the navigation stack. If there is nothing to pop, the hosting
        // activity is finished.
        if (!NavHostFragment.findNavController(this).popBackStack()) {
            activity?.finish()
        }
    }

    private fun showCaptcha() {
        val captchaListener = object : CaptchaListener {
            override fun onClose(closeType: Captcha.CloseType) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }

            override fun onValidate(result: String?, validate: String?, message: String?) {
                // getCode runs only when a non-empty validate token is returned. The mobile is
                // trimmed, and if the trim leaves nothing, the untrimmed value is used: " 12 "
                // becomes "12", while "  " stays "  ".
                if (!TextUtils.isEmpty(validate)){
                    val phone = presenter.areaCodeData?.mobile?.trim()?.ifEmpty {
                        presenter.areaCodeData?.mobile
                    }
                    presenter  .getCode(phone, validate)
                }
            }

            override fun onError(errorCode: Int, msg: String?) {
                // The toast is shown only while the fragment is attached to a context.
                context?.let {
                    Toast.makeText(it, "验证出错，错误码:$errorCode 错误信息:$msg", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onReady() {

            }
        }
        // The previous captcha is destroyed before the new one, tied to the current listener,
        // takes its place.
        captcha?.destroy()
        captcha = CaptchaManager.createCaptcha(
                requireContext(),
                captchaListener
            )
    }

    private fun setupViews() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last captcha created by showCaptcha.
        captcha?.destroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Returns the root of the lazily created binding, so every binding access in the other
        // methods refers to this view tree.
        return binding.root
    }
}
