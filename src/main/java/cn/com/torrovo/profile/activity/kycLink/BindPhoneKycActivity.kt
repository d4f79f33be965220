/*
 * Collects a phone number for a KYC flow and sends an SMS code to it before moving on to the
 * verify-code screen. The SignUpRequestBean from the launching intent is stored in this page's
 * view model, and the same object is handed to SendCodeViewModel, so fields written on one are
 * seen by the other. The next button calls sendPhoneCode, which picks a send-code type from the
 * bean's verifySmsCodeType. If SendCodeViewModel asks for a captcha, the captcha result calls
 * sendPhoneCode again with the validation token. A success event tags the bean and opens
 * VerifySmsCodeNewActivityMain.
 */
package cn.com.torrovo.profile.activity.kycLink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivityMain
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.profile.viewmodel.BindPhoneKycViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.netease.nis.captcha.Captcha
import unnamed.ActivityBindPhoneKycBinding
import unnamed.BusinessCode
import unnamed.CaptchaManager
import unnamed.ifNull
import unnamed.setOnSafeClickListener
import androidx.core.os.bundleOf

class BindPhoneKycActivity :
    BaseMvvmActivity<ActivityBindPhoneKycBinding, BindPhoneKycViewModel>() {

    companion object {
        /**
         * The bean may be null; it is stored under "signUpRequestBean", the key that onRestoreData
         * and onNewIntent read back.
         */
        fun start(context: Context, signUpRequestBean: SignUpRequestBean?) {
            val intent = Intent(context, BindPhoneKycActivity::class.java)
            val bundle = bundleOf()
            bundle.putParcelable("signUpRequestBean", signUpRequestBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Its signUpRequestBean is the same object as the page view model's, so mobile and business
     * fields set on either side reach the send-code request.
     */
    private val sendCodeViewModel: SendCodeViewModel by viewModels()

    /**
     * Held so that onDestroy can release it; each showCaptcha call replaces it with a new
     * instance.
     */
    private var captcha: Captcha? = null

    private fun updateSubmitState() {
        // Only checks that the field is not blank; the number's format is not checked before
        // sending.
        binding.nextButton.isEnabled = !binding.phoneInputView.getInputText().isBlank()
    }

    private fun onAreaCodeChanged(areaCode: String?) {
        binding.phoneInputView.setAreaCodeText(areaCode)
    }

    /**
     * The posted value is ignored, so every emission opens the captcha.
     */
    private fun onShowCaptchaChanged(needCaptcha: String?) {
        showCaptcha()
    }

    private fun onSendCodeSuccess(phone: String?) {
        // Marks the shared bean with its source page before passing it on; the sent phone value is
        // not used.
        viewModel.signUpRequestBean?.fromPage = "from_page_bind_phone"
        VerifySmsCodeNewActivityMain.launch(this, viewModel.signUpRequestBean)
    }

    @JvmName("sendCodeViewModelOf")
    private fun getSendCodeViewModel(): SendCodeViewModel {
        return sendCodeViewModel
    }

    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    private fun openAreaCodeSelector() {
        val intent = Intent()
        intent.setClass(this, NewSelectAreaCodeActivity::class.java)
        val bundleFactory = bundleOf()
        // ifNull supplies "44" and "GB" when the bean has no country number or code, so the
        // selector always opens with a preselection.
        bundleFactory.putString("selectAreaCode", (viewModel.signUpRequestBean?.countryNum.ifNull("44")))
        bundleFactory.putString("selectCountryCode", (viewModel.signUpRequestBean?.countryCode.ifNull("GB")))
        intent.putExtras(bundleFactory)
        selectAreaLauncher.launch(intent)
    }

    private fun onPhoneInputChanged(value: String?) {
        updateSubmitState()
    }

    private fun onNextClick(view: View) {
        sendPhoneCode()
    }

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started.
     */
    private val selectAreaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleAreaCodeResult(it)
    }

    private fun handleAreaCodeResult(result: ActivityResult) {
        // Only result code 10000 counts as a selection, so a cancel or back press leaves the area
        // code unchanged; a missing extra is also ignored.
        if (result.resultCode == 10000) {
            val selectData: SelectCountryNumberObjDetail? = result.data?.getParcelableExtra("select_area_code")
            selectData?.let {
                viewModel.setAreaCodeData(it)
            }
        }
    }

    /**
     * The first call from the next button passes no token; a later call from onCaptchaValidated
     * passes the captcha token for the same request.
     */
    private fun sendPhoneCode(captchaValidate: String? = null) {
        // Writes into the bean shared with SendCodeViewModel, so the request reads this mobile and
        // type.
        viewModel.signUpRequestBean?.apply {
            mobile = binding.phoneInputView.getInputText()
            sendCodeType = SendCodeType.PHONE
        }
        // The send-code type differs between verifying and binding a phone
        when(viewModel.signUpRequestBean?.verifySmsCodeType) {
            VerifySmsCodeActivity.VerifySmsCodeType.VERIFY_PHONE_KYC -> {
                getSendCodeViewModel().sendPhoneCodeApi("25", captchaValidate)
            }

            VerifySmsCodeActivity.VerifySmsCodeType.BIND_PHONE_KYC -> {
                getSendCodeViewModel().sendPhoneCodeApi("26", captchaValidate)
            }
            else -> {}
        }
    }

    private fun onCaptchaValidated(validate: String?) {
        sendPhoneCode(validate)
    }

    private fun showCaptcha() {
        // The callback loops back into sendPhoneCode, which resends the code request with the
        // validation token.
        captcha = CaptchaManager.createCaptcha(this) { validate ->
            onCaptchaValidated(validate)
        }
        captcha?.validate()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean")
        // Shares the same bean object rather than a copy, which the rest of the page relies on.
        getSendCodeViewModel().signUpRequestBean = viewModel.signUpRequestBean
    }


    override fun initView() {
        observeLoading(getSendCodeViewModel())
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Hides the keyboard on a touch outside the input, then the touch is dispatched as usual.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, currentFocus?.rootView, event, R.id.bgView)
        return super.dispatchTouchEvent(event)
    }

    override fun onInitListener() {
        viewModel.areaCodeLiveData.observe(this) {
            onAreaCodeChanged(it)
        }

        getSendCodeViewModel().showCaptchaLiveData.observe(this) {
            onShowCaptchaChanged(it)
        }

        getSendCodeViewModel().sendCodeSuccessLiveData.observe(this) {
            onSendCodeSuccess(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captcha?.destroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A reused instance takes the new bean, passes it on to SendCodeViewModel as well and
        // clears the old number.
        viewModel.signUpRequestBean = intent?.getParcelableExtra("signUpRequestBean")
        getSendCodeViewModel().signUpRequestBean = viewModel.signUpRequestBean
        binding.phoneInputView.clearInput()
    }

    override fun initData2() {
        viewModel.initAreaCode()
        // Only the verify case sets a business code and business id; since the bean is shared, the
        // page view model sees them too.
        if (viewModel.signUpRequestBean?.verifySmsCodeType == VerifySmsCodeActivity.VerifySmsCodeType.VERIFY_PHONE_KYC){
            getSendCodeViewModel().signUpRequestBean?.businessCode = BusinessCode.UPDATE_PHONE_NEW
            getSendCodeViewModel().signUpRequestBean?.businessId = getSendCodeViewModel().businessId
        }
    }

    override fun onAfterInit() {
        binding.titleBar.setEndIconClickListener {
            openHelpCenter()
        }
        binding.phoneInputView.setAreaCodeClickCallback {
            openAreaCodeSelector()
        }
        binding.phoneInputView.setTextChangeCallback {
            onPhoneInputChanged(it)
        }
        binding.nextButton.setOnSafeClickListener {
            onNextClick(it)
        }
    }
}
