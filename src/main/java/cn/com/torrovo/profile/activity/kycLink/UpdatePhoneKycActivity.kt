/*
 * Runs the screen for changing the phone number on a KYC-linked account: it collects a new number
 * and a password, checks them, and then asks for a verification code by SMS or WhatsApp. One
 * SignUpRequestBean from the launching intent is shared by this screen's view model and
 * SendCodeViewModel, so fields written through either are seen by both. A send button leads to
 * submitPhoneNumber and then checkUserPasswordApi. If a captcha is requested, its result reruns
 * the password check, and a successful check picks the verify type and calls sendPhoneCodeApi,
 * whose success opens VerifySmsCodeActivity. Area code picks come back through an activity result
 * launcher.
 */
package cn.com.torrovo.profile.activity.kycLink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent

import androidx.activity.viewModels
import androidx.core.view.isVisible

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.profile.viewmodel.UpdatePhoneKycViewModel
import cn.com.torrovo.util.KeyboardUtil

import com.netease.nis.captcha.Captcha

import unnamed.AppConfig
import unnamed.BusinessCode
import unnamed.CaptchaManager
import unnamed.ResourceHelper
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UpdatePhoneKycBinding
import unnamed.clickNoRepeat
import androidx.core.os.bundleOf
import androidx.activity.result.contract.ActivityResultContracts

class UpdatePhoneKycActivity : BaseMvvmActivity<UpdatePhoneKycBinding, UpdatePhoneKycViewModel>() {

    companion object {
        /**
         * The bean may be null; onRestoreData then falls back to a fresh SignUpRequestBean.
         */
        fun start(context: Context, signUpRequestBean: SignUpRequestBean? = null) {
            val intent = Intent(context, UpdatePhoneKycActivity::class.java)
            intent.putExtra("signUpRequestBean", signUpRequestBean)
            context.startActivity(intent)
        }

    }

    private val sendCodeViewModel by viewModels<SendCodeViewModel>()
    /**
     * Only result code 10000 is accepted, so any other result, such as leaving the picker, leaves
     * the area code unchanged.
     */
    private val selectAreaCodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == 10000) {
            result.data?.getParcelableExtra<SelectCountryNumberObjDetail>("select_area_code")?.run {
                viewModel.setAreaCodeData(this)
            }
        }
    }
    /**
     * Kept as a field so onDestroy can destroy the last captcha created by startCaptchaValidation.
     */
    var captcha: Captcha? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean") ?: SignUpRequestBean()
        // The same instance is handed over, so mobile, pwd and sendCodeType written through
        // viewModel are what the send-code requests use.
        sendCodeViewModel.signUpRequestBean = viewModel.signUpRequestBean
    }

    override fun initView() {
        observeLoading(sendCodeViewModel)

        // Both send buttons stay disabled until updateButtonState sees non-blank text in both
        // inputs.
        binding.tvSendByPhone.isEnabled = false
        binding.tvSendByWhatsApp.isEnabled = false
        // When WhatsApp is disabled the button is hidden, though updateButtonState still toggles
        // its enabled state.
        binding.tvSendByWhatsApp.isVisible = AppConfig.isWhatsAppEnabled()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hides the keyboard on touches outside the input and still passes the event to super, so
        // normal touch handling continues.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, currentFocus?.rootView, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInitListener() {
        viewModel.getWithdrawRestrictionMsgSuccessLiveData.observe(this, ::showErrorMessage)
        viewModel.areaCodeLiveData.observe(this, ::updateAreaCodeText)
        sendCodeViewModel.showCaptchaLiveData.observe(this, ::onShowCaptcha)
        sendCodeViewModel.sendCodeSuccessLiveData.observe(this, ::openVerifySmsCode)
        sendCodeViewModel.checkPwdSuccessLiveData.observe(this, ::onCheckPwdSuccess)
    }

    override fun onDestroy() {
        super.onDestroy()
        captcha?.destroy()
    }

    override fun initData2() {
        viewModel.getWithdrawRestrictionMsgApi(1)
        viewModel.setDefaultAreaCode()
        // Tags the shared request as a phone update with the businessId from sendCodeViewModel;
        // the safe calls make this a no-op if the bean is null.
        sendCodeViewModel.signUpRequestBean?.businessCode = BusinessCode.UPDATE_PHONE_NEW
        sendCodeViewModel.signUpRequestBean?.businessId = sendCodeViewModel.businessId
    }

    override fun onAfterInit() {
        binding.headerBar.setEndIconClickListener { openHelpCenter() }
        //选区域
        binding.mobileView.setAreaCodeClickCallback { openAreaCodeSelector() }
        binding.mobileView.setTextChangeCallback { onMobileInputChanged(it) }
        binding.passwordView.setTextChangeCallback { onPhoneInputChanged(it) }
        binding.tvSendByPhone.clickNoRepeat { onSendByPhoneClick() }
        binding.tvSendByWhatsApp.clickNoRepeat { onSendByWhatsAppClick() }
    }

    private fun updateButtonState() {
        // Both fields must hold non-whitespace text: a mobile input of "  " keeps both buttons
        // off. The WhatsApp button also swaps its background drawable to match its state.
        val isEnabled = binding.mobileView.getInputText().isNotBlank() && binding.passwordView.getInputText().isNotBlank()
        binding.tvSendByPhone.isEnabled = isEnabled

        if (isEnabled) {
            binding.tvSendByWhatsApp.setBackgroundResource(R.drawable.shape_cbf25d366_r100)
            binding.tvSendByWhatsApp.isEnabled = true
        } else {
            binding.tvSendByWhatsApp.setBackgroundResource(R.drawable.shape_c3325d366_r100)
            binding.tvSendByWhatsApp.isEnabled = false
        }
    }

    private fun onMobileInputChanged(text: String) {
        updateButtonState()
    }

    private fun onPhoneInputChanged(password: String) {
        updateButtonState()
    }

    private fun onSendByPhoneClick() {
        // The channel is written to the shared bean before submitting, so the later send-code call
        // uses it.
        viewModel.signUpRequestBean?.sendCodeType = SendCodeType.PHONE
        submitPhoneNumber()
    }

    private fun onSendByWhatsAppClick() {
        viewModel.signUpRequestBean?.sendCodeType = SendCodeType.WHATSAPP
        submitPhoneNumber()
    }

    fun submitPhoneNumber() {
        // Falls back to "44" when no country number has been set.
        val areaCode = StringUtils.ifNull(viewModel.signUpRequestBean?.countryNum, "44")
        val phoneNumber = binding.mobileView.getInputText()
        when {
            // For area code 86 the input must be exactly 11 characters, so a 10-character input is
            // rejected. Other codes allow up to 15 characters, so a 16-character input is
            // rejected. A blank input is always rejected.
            phoneNumber.isBlank() || (areaCode == "86" && phoneNumber.length != 11) || (areaCode != "86" && phoneNumber.length > 15) -> {
                ToastUtils.showToast(ResourceHelper.getString(R.string.please_enter_the_number))
            }

            else -> {
                viewModel.signUpRequestBean?.mobile = phoneNumber
                viewModel.signUpRequestBean?.pwd = binding.passwordView.getInputText()
                // The first attempt passes no captcha token. If a captcha is demanded,
                // onCaptchaValidated repeats the call with the token.
                sendCodeViewModel.checkUserPasswordApi(null, true)
            }
        }
    }

    //帮助中心
    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    private fun openVerifySmsCode(success: String?) {
        VerifySmsCodeActivity.launch(this, viewModel.signUpRequestBean)
    }

    private fun openAreaCodeSelector() {
        // Passes the current selection, or "44"/"GB" by default, to the picker.
        selectAreaCodeLauncher.launch(Intent().apply {
            setClass(this@UpdatePhoneKycActivity, NewSelectAreaCodeActivity::class.java)
            putExtras(bundleOf().apply {
                putString("selectAreaCode", StringUtils.ifNull(viewModel.signUpRequestBean?.countryNum, "44"))
                putString("selectCountryCode", StringUtils.ifNull(viewModel.signUpRequestBean?.countryCode, "GB"))
            })
        })
    }

    private fun showErrorMessage(it: String?) {
        // The label is shown only for a non-blank message.
        binding.tvRestrictionMsg.isVisible = it.isNullOrBlank().not()
        binding.tvRestrictionMsg.text = it
    }

    private fun updateAreaCodeText(text: String?) {
        binding.mobileView.setAreaCodeText(text)
    }

    private fun onShowCaptcha(it: String?) {
        startCaptchaValidation()
    }

    private fun onCaptchaValidated(validate: String?) {
        sendCodeViewModel.checkUserPasswordApi(validate, true)
    }

    private fun onCheckPwdSuccess(it: String?) {
        // Wallet eligibility decides which verify type VerifySmsCodeActivity later reads from the
        // shared bean.
        if (SpManager.isEligibleForWallet()) {
            viewModel.signUpRequestBean?.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_NEW_KYC
        }else{
            viewModel.signUpRequestBean?.verifySmsCodeType = VerifySmsCodeActivity.VerifySmsCodeType.UPDATE_PHONE_ASIC
        }
        // The string delivered by checkPwdSuccessLiveData is forwarded as the second argument of
        // the code request.
        sendCodeViewModel.sendPhoneCodeApi("4", it)
    }

    private fun startCaptchaValidation() {
        // A new captcha is created on each request, and onCaptchaValidated receives its validation
        // result.
        captcha = CaptchaManager.createCaptcha(this, ::onCaptchaValidated)
        captcha?.validate()
    }
}
