/*
 * Runs the phone-number step of sign-up. The request read from the intent is handed to both view
 * models, so later form values and the chosen OTP scene reach the send-code call. The send-code
 * button is enabled only while a number is entered and the agreement box is ticked. A click checks
 * the referral field and agreement, then asks SendCodeViewModel for an SMS code. Results come back
 * through LiveData observers set in onInitListener: success opens code verification, an existing
 * account goes to password login, and a captcha request runs sendCode again with the captcha
 * token.
 */
package cn.com.torrovo.page.login.activity

import cn.com.torrovo.common.view.system.setLinkSpan
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.page.login.viewmodel.activity.SignUpAsicViewModel
import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import org.json.JSONObject
import unnamed.ActivityNavigator
import unnamed.ActivityStack
import unnamed.CaptchaManager
import org.greenrobot.eventbus.EventBus
import unnamed.ResourceHelper
import unnamed.SensorsTracker
import unnamed.SignUpBinding
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.clickNoRepeat
import unnamed.ifNull
import androidx.core.os.bundleOf

/**
 * The type parameters let subclasses supply their own binding and view model, as long as they
 * extend SignUpBinding and SignUpAsicViewModel; subclasses can also override isCanSelectCode and
 * getLinkColor.
 */
open class SignUpAsicActivity<VB: SignUpBinding, VM: SignUpAsicViewModel> : BaseMvvmActivity<VB, VM>() {

    private val defaultLinkColor by lazy { ContextCompat.getColor(this, R.color.ce35728) }
    private var captcha: Captcha? = null
    /**
     * Private and never reassigned in this class, so setCanSelectCode gets false unless a subclass
     * overrides isCanSelectCode.
     */
    private var canSelectCode = false
    val sendCodeViewModel: SendCodeViewModel by viewModels()


    override fun onRestoreData(savedInstanceState: Bundle?) {
        // A missing extra falls back to a fresh SignUpRequestBean, so the later ?.run blocks still
        // have a request to fill.
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean") ?: SignUpRequestBean()
        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
        // Only handle_type 1 switches the request to the Telegram flow; the default 0 or any other
        // value leaves thirdHandleType as received.
        val handleType = intent.getIntExtra("handle_type", 0)
        if (handleType == 1) {
            sendCodeViewModel.signUpRequestBean?.thirdHandleType = ThirdHandleType.TELEGRAM
        }
    }

    override fun onAfterInit() {
        binding.mHeaderBar.setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }
        binding.mobileView.setTextChangeCallback { updateSubmitButton() }
        binding.cbReferral.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                binding.referralView.visibility = View.VISIBLE
            } else {
                binding.referralView.visibility = View.GONE
            }
        }
        binding.cbAgreement.setOnCheckedChangeListener { _, _ ->
            // 处理条款勾选状态变化
            updateSubmitButton()
        }
        binding.tvAgreementTip.setOnClickListener { view ->
            binding.cbAgreement.isChecked = !binding.cbAgreement.isChecked
        }
        // The scene is set before sendCode and read by trackGetCodeClick: Telegram gives
        // THIRD_PARTY_REGISTER, anything else ASIC_REGISTER. Tracking fires even when sendCode
        // stops at a validation toast.
        binding.tvSendCode.clickNoRepeat {
            sendCodeViewModel.signUpRequestBean?.run {
                sendCodeType = SendCodeType.PHONE
                otpSensorsScene = if (thirdHandleType == ThirdHandleType.TELEGRAM) {
                    VerifySmsCodeViewModel.OTPSensorsScene.THIRD_PARTY_REGISTER
                } else {
                    VerifySmsCodeViewModel.OTPSensorsScene.ASIC_REGISTER
                }
            }
            sendCode()
            trackGetCodeClick()
        }
    }

    override fun initData2() {
        viewModel.setDefaultAreaCode()
        // Math.random() is in [0, 1), so times 3 truncates to 0..2 and styleType lands in 1..3;
        // for example 0.7 gives 2.1, then 2, then 3.
        viewModel.signUpRequestBean?.run { styleType = (Math.random() * 3).toInt() + 1 }
        EventBus.getDefault().post("logout_guide_clear")
    }

    /**
     * Called from the phone text callback and the agreement listener; a number of only spaces
     * counts as blank and keeps the button disabled.
     */
    private fun updateSubmitButton() {
        val phoneFilled = binding.mobileView.getInputText().isNotBlank()
        val agreementChecked = binding.cbAgreement.isChecked

        // 更新提交按钮状态
        binding.tvSendCode.isEnabled = phoneFilled && agreementChecked
    }

    override fun initView() {
        observeLoading(sendCodeViewModel)
        binding.mobileView.setCanSelectCode(isCanSelectCode())
        // The stored invite code wins over the fix code; with only a fix code, the field and
        // checkbox are disabled so the prefilled value cannot be edited or unticked.
        val inviteCodeRegister = SpManager.getInviteCodeRegister("")
        val fixCode = SpManager.getFixCode().first
        val hasInviteCode = inviteCodeRegister.isNotBlank()
        val hasFixCode = !fixCode.isNullOrEmpty()

        if (hasInviteCode || hasFixCode) {
            binding.cbReferral.isChecked = true
            binding.referralView.visibility = View.VISIBLE

            if (!hasInviteCode) {
                binding.referralView.setEnable(false)
                binding.cbReferral.isEnabled = false
            }
            binding.referralView.setInputText(if (hasInviteCode) inviteCodeRegister else fixCode)
        }

        val cid = SpManager.getCid("")
        val cxd = SpManager.getCxd("")
        val raf = SpManager.getRaf("")
        val accountNum = SpManager.getAgentAccountNum("")

        // Any non-empty cid, cxd, raf or agent account number hides the whole referral block,
        // overriding the prefill above; sendCode then sends an empty referral because referralView
        // is not visible.
        if (cid.isNotEmpty() || cxd.isNotEmpty() || raf.isNotEmpty() || accountNum.isNotEmpty()) {
            binding.cbReferral.visibility = View.GONE
            binding.tvReferral.visibility = View.GONE
            binding.referralView.visibility = View.GONE
        }

        // 获取文本颜色
        val color = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
        binding.tvAgreementTip.text = getString(R.string.by_click_send_you_privacy_policy, getString(R.string.privacy_policy))
        binding.tvAgreementTip.setLinkSpan(
            getString(R.string.privacy_policy),
            color
        ) {
            // The privacy-policy span opens HtmlActivity with a tradeType and the localized title.
            val bundle = Bundle().apply {
                putInt("tradeType", 9)
                putString("title", getString(R.string.privacy_policy))
            }
            startActivityDelayed(HtmlActivity::class.java, bundle)
        }
        updateLoginLink()

        SensorsTracker.track("RegisterPage_View")
    }

    /**
     * Telegram sign-ups get the link-your-account text and open login with handle type 1; all
     * others get the log-in text with handle type 0.
     */
    fun updateLoginLink() {
        val linkColor = getLinkColor()
        val handleType = sendCodeViewModel.signUpRequestBean?.thirdHandleType
        if (handleType == ThirdHandleType.TELEGRAM) {
            binding.tvLogin.text = getString(R.string.already_have_an_account_link_your_account)
            binding.tvLogin.setLinkSpan(
                getString(R.string.link_your_account),
                linkColor,
                underline = false
            ) {
                navigateToLoginPage(1)
            }
        } else {
            binding.tvLogin.text = getString(R.string.already_have_an_account_login)
            binding.tvLogin.setLinkSpan(
                getString(R.string.log_in),
                linkColor,
                underline = false
            ) {
                navigateToLoginPage(0)
            }
        }
    }



    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Runs before normal dispatch and the result of super is returned, so touches still reach
        // the views after the keyboard is hidden.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, event, R.id.bgView)
        return super.dispatchTouchEvent(event)
    }

    override fun onInitListener() {
        binding.mHeaderBar.setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }
        viewModel.areaCodeLiveData.observe(this) {
            binding.mobileView.setAreaCodeText(it)
        }
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this) {
            // Verification gets the same request bean that sendCode filled with the mobile number
            // and REGISTER_ASIC type.
            VerifySmsCodeNewActivityMain.launch(this, sendCodeViewModel.signUpRequestBean)
        }
        sendCodeViewModel.accountExistsLiveData.observe(this) {
            ToastUtils.showToast(it)
            // On an existing account, the message is shown and passed to password login with
            // handle_type 99. Then SignUpActivity and this screen are finished, so back does not
            // return to sign-up.
            bundleOf().apply {
                putInt("handle_type", 99)
                putString("data_msg", it)
                startActivityDelayed(LoginPwdActivity::class.java, this)
            }
            ActivityStack.getInstance().finishActivity(SignUpActivity::class.java)
            finish()
        }
        sendCodeViewModel.showCaptchaLiveData.observe(this) { showCaptcha() }
        sendCodeViewModel.guideRegisterLiveData.observe(this) {
            ActivityNavigator.guideRegister(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The captcha is destroyed only if showCaptcha ever created one.
        captcha?.destroy()
    }

    /**
     * validate is null on the first attempt and holds the captcha token when called back from
     * showCaptcha. The order is fixed: referral check, agreement check, then the mobile number and
     * type are written just before the request.
     */
    private fun sendCode(validate: String? = null) {
        if (binding.referralView.visibility == View.VISIBLE) {
            val inviteCode = binding.referralView.getInputText()
            if (inviteCode.isBlank()) {
                ToastUtils.showToast(getString(R.string.please_enter_who_referred_you))
                return
            }
            // A visible referral field must be non-blank; when hidden, referral is reset to an
            // empty string so a stale value is not sent.
            sendCodeViewModel.signUpRequestBean?.referral = inviteCode
        } else {
            sendCodeViewModel.signUpRequestBean?.referral = ""
        }

        // 检查协议是否勾选
        if (!binding.cbAgreement.isChecked) {
            ToastUtils.showToast(ResourceHelper.getString(R.string.please_read_and_registration_agreement))
            return
        }
        sendCodeViewModel.signUpRequestBean?.run {
            mobile = binding.mobileView.getInputText()
            verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.REGISTER_ASIC
        }
        sendCodeViewModel.asicGetTelRegisterSmsApi(validate)
    }

    private fun showCaptcha() {
        // Each captcha request builds a new Captcha whose callback re-runs sendCode, which reads
        // the current form again instead of reusing earlier values.
        captcha = CaptchaManager.createCaptcha(this) { validate -> sendCode(validate) }
        captcha?.validate()
    }

    fun trackGetCodeClick() {
        val jsonObject = JSONObject()
        jsonObject.put(
            "button_name",
            VerifySmsCodeViewModel.OTPSensorsButtonName.GET_VERIFICATION_CODE.value
        )
        jsonObject.put(
            "Scenario",
            sendCodeViewModel.signUpRequestBean?.otpSensorsScene?.value.ifNull()
        )
        SensorsTracker.track("OTP_Flow_Click", jsonObject)
    }



    fun navigateToLoginPage(handleType: Int) {
        val bundle = bundleOf().apply{
            putInt("handle_type", handleType)
        }
        // The login screen is started before both sign-up screens finish, which keeps the back
        // stack free of sign-up pages.
        startActivityDelayed(LoginPwdActivity::class.java, bundle)
        ActivityStack.getInstance().finishActivity(SignUpActivity::class.java)
        finish()
    }


    open fun isCanSelectCode() = canSelectCode

    open fun getLinkColor() = defaultLinkColor
}
