/*
 * Runs the second step of binding a phone number: it shows the number, takes a six-digit code in a
 * PasswordView and submits it through presenter.bindEmailApi. The presenter holds the state that
 * is shared across the step, namely the number data, the send type and the resend countdown.
 * SendCodeViewModel holds the request bean with the chosen channel and the list of channels
 * fetched from the server. initData copies the arguments into the presenter, and initView and the
 * click handlers later read those presenter fields. Picking another channel in the bottom dialog,
 * or finishing a captcha, sends a new code through getCodeApi.
 */
package cn.com.torrovo.page.user.loginBind

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.common.view.popup.BottomSendSmsSwitchMethodDialog
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import com.netease.nis.captcha.Captcha
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CaptchaManager
import unnamed.CountdownFormatter
import unnamed.FragmentLoginBindSecondBinding
import unnamed.LoginBindSecondView
import unnamed.LoginBindView
import unnamed.SendCodeUtil
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.ViewClickUtils

@SuppressLint("SetTextI18n")
open class LoginBindSecondFragmentMain<VB : LoginBindSecondPresenter, VM : LoginBindModel> : BaseFrameFragment<VB, VM>(), LoginBindSecondView, LoginBindView, PasswordView.PasswordListener {

    /**
     * Inflated lazily once per fragment instance, so onCreateView returns the same root view every
     * time it is called.
     */
    private val viewBinding by lazy {
        FragmentLoginBindSecondBinding.inflate(layoutInflater)
    }
    /**
     * Replaced on every showCaptcha call and destroyed in onDestroy.
     */
    private var captcha: Captcha? = null

    private val disabledTextColor: Int by lazy {
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff)
    }
    /**
     * Open so subclasses can supply their own color; it is used for the enabled resend text and is
     * passed to the countdown formatter.
     */
    open val enabledTextColor: Int by lazy { requireContext().getColor(R.color.ce35728) }

    private val countdownHelper by lazy {
        CountdownFormatter(enabledTextColor)
    }

    /**
     * Set to true only when the user picks a channel that differs from the current one; nothing in
     * this class clears it or reads it.
     */
    var smsTypeChanged: Boolean = false

    /**
     * Stops the channel observer from acting on values that arrive without a tap on "did not
     * receive", such as a value redelivered when the observer re-registers.
     */
    private var channelsRequested = false

    /**
     * Picks the hint text from the bean's send type; a null bean, a null type or any type not
     * listed falls back to the phone text.
     */
    private fun updateSentHint() {
        viewBinding.tvSentHint.text = when (sendCodeViewModel.signUpRequestBean?.sendCodeType) {
            SendCodeType.WHATSAPP -> getString(R.string.the_verification_code_has_sent_whatsapp)
            SendCodeType.ZALO -> getString(R.string.the_verification_code_has_sent_zalo)
            SendCodeType.VOICE -> getString(R.string.the_verification_code_has_sent_voice_call)
            else -> getString(R.string.the_verification_code_has_sent_phone)
        }
    }

    private val sendCodeViewModel by viewModels<SendCodeViewModel>()

    private val sendMethodDialog by lazy {
        BottomSendSmsSwitchMethodDialog.Builder(requireActivity())
            .setTitle(getString(R.string.try_another_method))
            .build()
    }

    private fun showSendMethodDialog() {
        // A null or empty channel list yields a one-item list holding "SMS", so the dialog always
        // has at least one entry.
        val list = sendCodeViewModel.getSmsChannelsLiveData.value?.takeIf { it.isNotEmpty() }
            ?.map { item -> StringUtils.ifNull(item?.channel) }
            ?: arrayListOf("SMS")
        sendMethodDialog.onItemClick = onItemClick@{
            // Choosing the type that is already active only closes the dialog, so no new code is
            // sent.
            if (presenter.smsSendType == it.sendCodeType.value) {
                sendMethodDialog.dismissDialog()
                return@onItemClick
            }
            this.smsTypeChanged = true

            // Clears any digits typed for the previous channel before the new code is requested.
            viewBinding.passwordView.clearInput()

            // The new type is stored in both the presenter and the bean before the hint is
            // refreshed, because updateSentHint reads the bean.
            presenter.smsSendType = it.sendCodeType.value
            sendCodeViewModel.signUpRequestBean?.sendCodeType = it.sendCodeType

            updateSentHint()

            // Trimmed number, or the raw one when trimming leaves nothing
            presenter.getCodeApi(
                presenter.areaCodeData?.mobile?.trim()?.ifEmpty { presenter.areaCodeData?.mobile },
                ""
            )

            // The tracking label comes from the newly chosen type, so switching to VOICE records
            // SEND_VOICE_CALL.
            presenter.sensorsTrackOtpFlow(
                when (sendCodeViewModel.signUpRequestBean?.sendCodeType) {
                    SendCodeType.WHATSAPP -> VerifySmsCodeViewModel.OTPSensorsButtonName.SEND_WHATSAPP.value
                    SendCodeType.ZALO -> VerifySmsCodeViewModel.OTPSensorsButtonName.SEND_ZALO.value
                    SendCodeType.VOICE -> VerifySmsCodeViewModel.OTPSensorsButtonName.SEND_VOICE_CALL.value
                    else -> VerifySmsCodeViewModel.OTPSensorsButtonName.SEND_SMS.value
                }
            )

            sendMethodDialog.dismissDialog()
        }
        sendMethodDialog.setData(list)
        sendMethodDialog.showDialog()
    }

    /**
     * Receives the captcha result and passes it as the second argument of the code request, for
     * the same number.
     */
    private fun onCaptchaResult(it: String) {
        // Trimmed number, or the raw one when trimming leaves nothing
        presenter.getCodeApi(
            presenter.areaCodeData?.mobile?.trim()?.ifEmpty { presenter.areaCodeData?.mobile },
            it
        )
    }

    override fun initListener() {
        viewBinding.headerBar.setBackClickListener {
            navigateBackOrFinish()
        }.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
        // Taps on resend are throttled to one per 1000 ms, and resend goes through phoneIsUsedApi
        // rather than calling getCodeApi directly.
        ViewClickUtils.clickNoRepeat(viewBinding.tvResend, 1000) {
            presenter.phoneIsUsedApi(presenter.areaCodeData?.mobile)
            presenter.sensorsTrackOtpFlow(
                when (sendCodeViewModel.signUpRequestBean?.sendCodeType) {
                    SendCodeType.WHATSAPP -> VerifySmsCodeViewModel.OTPSensorsButtonName.RESEND_WHATSAPP.value
                    SendCodeType.ZALO -> VerifySmsCodeViewModel.OTPSensorsButtonName.RESEND_ZALO.value
                    SendCodeType.VOICE -> VerifySmsCodeViewModel.OTPSensorsButtonName.RESEND_VOICE_CALL.value
                    else -> VerifySmsCodeViewModel.OTPSensorsButtonName.RESEND_SMS.value
                }
            )
        }

        // Loading stays visible until the channel observer fires and calls hideLoading.
        ViewClickUtils.clickNoRepeat(viewBinding.tvNotReceive) {
            viewBinding.passwordView.hideKeyboard()
            showLoading()
            channelsRequested = true
            sendCodeViewModel.getSmsChannelsApi()
            presenter.sensorsTrackOtpFlow(VerifySmsCodeViewModel.OTPSensorsButtonName.DID_NOT_RECEIVE_THE_OTP.value)
        }

        // Each callback returns early when the host activity is gone, finishing or destroyed, or
        // when the fragment is detached, because ticks can arrive after the screen has closed.
        presenter.initSendCodeUtil(object : SendCodeUtil.SendCodeListener {
            override fun onFinish() {
                if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true || isAdded.not()) {
                    return
                }
                viewBinding.tvResend.text = getString(R.string.resend)
                viewBinding.tvResend.isEnabled = true
                viewBinding.tvResend.setTextColor(enabledTextColor)
                viewBinding.tvNotReceive.visibility = View.VISIBLE
            }

            // For a tick of 42, the resource is filled with "42", and the formatter receives both
            // the full sentence and "42" to style the number.
            override fun onCountdownTick(second: Int) {
                if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true || isAdded.not()) {
                    return
                }
                val str = second.toString()
                val tempStr = getString(R.string.resend_code_in_x_seconds, str)
                viewBinding.tvResend.setTextColor(disabledTextColor)
                viewBinding.tvResend.text = countdownHelper.format(tempStr, str)
                viewBinding.tvResend.isEnabled = false
                viewBinding.tvNotReceive.visibility = View.GONE
            }

        })

        // isFirstCount ensures the countdown starts only on the first call to initListener for
        // this presenter.
        if (presenter.isFirstCount) {
            presenter.startSendCodeUtil()
            presenter.isFirstCount = false
        }

        // Old observers are removed first so a repeated call does not register a second callback,
        // and a second callback would open the dialog twice.
        sendCodeViewModel.getSmsChannelsLiveData.removeObservers(this)
        sendCodeViewModel.getSmsChannelsLiveData.observe(this) {
            if (!channelsRequested) return@observe
            channelsRequested = false
            hideLoading()
            showSendMethodDialog()
        }
    }

    /**
     * When the arguments have no smsSendType, the send type defaults to "1".
     */
    override fun initData() {
        super.initData()
        arguments?.let { bundle ->
            presenter.areaCodeData = bundle.getSerializable("bind_data_bean") as SelectCountryNumberObjDetail?
            presenter.smsSendType = bundle.getString("smsSendType") ?: "1"
            presenter.needLoginUrl = bundle.getString("param_need_login_url", "")
        }
    }

    override fun initView() {
        super.initView()

        viewBinding.passwordView.setPasswordListener(this)

        updateSentHint()

        viewBinding.tvPhone.text =
            "+${presenter.areaCodeData?.countryNum} ${presenter.areaCodeData?.mobile}"

        viewBinding.tvSentHint.text =
            "${getString(R.string.the_verification_code_has_been_sent_to)}:"

        // Waits until the fragment is resumed and then 500 ms more, so the keyboard opens once the
        // view is on screen.
        lifecycleScope.launchWhenResumed {
            delay(500L)
            viewBinding.passwordView.showKeyboard()

            // The builder starts empty, so start is 0 and the underline covers the whole "did not
            // receive" text.
            viewBinding.tvNotReceive.text = SpannableStringBuilder()
                .apply {
                    val span = UnderlineSpan()
                    val start = this.length
                    append(getString(R.string.did_not_receive_the_otp))
                    setSpan(span, start, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                .let {
                    SpannedString(it)
                }


            // The bean gets only the country fields here, so its send type stays unset until a
            // channel is picked in the dialog.
            sendCodeViewModel.signUpRequestBean =
                SignUpRequestBean(
                    countryCode = presenter.areaCodeData?.countryCode,
                    countryNum = presenter.areaCodeData?.countryNum,
                )

            // Opens the keyboard again after 500 ms every time the fragment returns to RESUMED;
            // the first run overlaps the call made just above.
            lifecycleScope.launch {
                // 在生命周期的RESUMED状态下执行代码块，
                // 当生命周期进入PAUSED状态时，它会暂停执行，并在下次进入RESUMED状态时恢复。
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    delay(500L)
                    viewBinding.passwordView.showKeyboard()
                }
            }

            presenter.sensorsTrackOtpView()
        }
    }

    override fun onPasswordComplete() {
        val psw = viewBinding.passwordView.password
        // The code is submitted only at six characters, together with the stored mobile number.
        if (psw.length == 6) {
            presenter.bindEmailApi(
                presenter.areaCodeData?.mobile,
                psw
            )
            viewBinding.passwordView.hideKeyboard()
            presenter.sensorsTrackOtpFlow(VerifySmsCodeViewModel.OTPSensorsButtonName.SUBMIT.value)
        }
    }

    override fun onInputStart() {
    }

    override fun onPasswordChanged(changeText: String?) {
    }

    override fun onPasswordInput(password: String?, isComplete: Boolean) {
    }

    override fun onPasswordCleared() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        captcha?.destroy()
    }

    /**
     * Stops the countdown so that no ticks reach a fragment that is no longer attached.
     */
    override fun onDetach() {
        super.onDetach()
        presenter.stopSendCodeUtil()
    }

    /**
     * Builds a new captcha each time; its result goes to onCaptchaResult, which requests a new
     * code.
     */
    override fun showCaptcha() {
        captcha = CaptchaManager.createCaptcha(requireContext()) {
            onCaptchaResult(it)
        }
        captcha?.validate()
    }

    // The shared presenter asks for a captcha under the first step's name.
    override fun validateCaptcha() = showCaptcha()

    // A new code was sent from this step: count down before the next resend.
    override fun navigateToSecondStep() = presenter.startSendCodeUtil()

    /**
     * Uses the same format as initView; countryNum 84 and mobile 912345 show as "+84 912345".
     */
    override fun updateAreaCodeText() {
        viewBinding.tvPhone.text =
            "+${presenter.areaCodeData?.countryNum} ${presenter.areaCodeData?.mobile}"
    }

    /**
     * Pops the navigation back stack, and finishes the host activity when there is nothing left to
     * pop.
     */
    open fun navigateBackOrFinish() {
        if (!NavHostFragment.findNavController(this).popBackStack()) {
            activity?.finish()
        }
    }

    companion object
}
