/*
 * Lets a signed-in user choose a new login password and request an SMS code before moving on to
 * code entry. Text watchers on both password fields re-run the rule checks, which tick the rule
 * views and set formValid, and the send buttons only call the presenter while formValid is true.
 * The presenter answers through ChangePwdView. A captcha request builds and shows a Captcha, whose
 * token is sent back with a second code request. A success opens VerificationActivity with the new
 * password and the phone data.
 */
package cn.com.selnorix.profile.activity.changeLoginPWD

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.page.user.forgotPwdSecond.ForgetPwdSecondModel
import cn.com.selnorix.page.user.login.VerificationActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import unnamed.ActivityChangeLoginPwdBinding
import unnamed.AppComponent
import unnamed.CaptchaManager
import unnamed.ChangePwdRequest
import unnamed.ChangePwdView
import unnamed.EmailValidator
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.noRepeat

class ChangeLoginPWDActivity : BaseFrameActivity<ChangeLoginPWDPresenter, ForgetPwdSecondModel>(), ChangePwdView {

    private val binding by lazy { ActivityChangeLoginPwdBinding.inflate(layoutInflater) }
    private val userInfo by lazy { AppComponent.getInstance().getUserInfo() }
    private var captcha: Captcha? = null
    /**
     * Holds the last result of updateSubmitButton; both send-code handlers read it and ignore taps
     * while any password rule fails.
     */
    private var formValid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
        // Releases the captcha widget if startCaptchaValidation created one; stays null otherwise.
        captcha?.destroy()
    }

    override fun requestRestrictionMsg() {
        // Asks for restriction text of type 2; a non-blank reply is shown through
        // showErrorMessage.
        mPresenter.getWithdrawRestrictionMsg(2)
    }

    override fun loadUserInfo() {
        super.loadUserInfo()
        // Copies the phone details from the session into the presenter, which checks telNum before
        // any request; onCodeVerified later packs these fields into ChangePwdRequest.
        mPresenter.telCode = UserSession.getTelCode()
        mPresenter.telNum = UserSession.getTelNum()
        mPresenter.countryCode = UserSession.getCountryCode()
    }

    override fun initViews() {
        super.initViews()
        binding.titleBar.titleText.text = getString(R.string.change_log_in_password)
        binding.titleBar.backButton.setOnClickListener {
            finish()
        }

        binding.passwordInput.hint = getString(R.string.password) + " " + getString(R.string._8_16_characters)
        binding.confirmPasswordInput.hint = getString(R.string.re_enter_password)
        // Reads the presenter's telCode, so it shows the session value only if loadUserInfo ran
        // before this.
        binding.areaCodeText.text = "+" + mPresenter.telCode
        binding.phoneText.text = UserSession.getTelNum()

        binding.passwordRules.specialCharRule.text = java.lang.StringBuilder()
            .append(getString(R.string.at_least_1_following_characters))
            .append(" !@#$%^&*.()")

        // Both fields re-check all rules because the match rule depends on each of them.
        binding.passwordInput.addAfterTextChanged {
            refreshFormState()
        }
        binding.confirmPasswordInput.addAfterTextChanged {
            refreshFormState()
        }

        binding.sendCodeButton.clickNoRepeat {
            noRepeat {
                if (!formValid) {
                    return@noRepeat
                }
                mPresenter.smsSendType = "1"
                // An empty token makes the presenter leave out the captcha fields, so this first
                // request carries only the phone data and smsSendType.
                mPresenter.getVerificationCode("")
            }
        }

        binding.sendCodeAltButton.clickNoRepeat {
            noRepeat {
                if (!formValid) {
                    return@noRepeat
                }
                // Same request as above with send type 2; the button is hidden below, so this path
                // is reached only if it is made visible.
                mPresenter.smsSendType = "2"
                mPresenter.getVerificationCode("")
            }
        }

        binding.sendCodeAltButton.setVisibility(View.GONE)
    }

    override fun showErrorMessage(msg: String?) {
        // Blank or null text is ignored, leaving the restriction line as it was.
        if (!msg.isNullOrBlank()) {
            binding.restrictionText.setVisibility(View.VISIBLE)
            binding.restrictionText.setText(msg)
        }
    }

    override fun startCaptchaValidation() {
        // A fresh Captcha with its listener is built before every validation.
        initCaptcha()
        captcha?.validate()
    }

    private fun initCaptcha() {
        val captchaListener = object : CaptchaListener {
            override fun onReady() {}

            override fun onValidate(result: String?, validate: String?, message: String?) {
                // Sends the validate token back as a second code request, which the presenter
                // pairs with the smsCodeId saved from the captcha reply; an empty token sends
                // nothing.
                if (!TextUtils.isEmpty(validate)) {
                    mPresenter.getVerificationCode(validate)
                }
            }

            override fun onClose(closeType: Captcha.CloseType?) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }

            override fun onError(code: Int, errMsg: String?) {
                // Builds a message from the error code and errMsg.
                val errorText = StringBuilder()
                    .append("验证出错，错误码:")
                    .append(code)
                    .append(" 错误信息:")
                    .append(errMsg)
                    .toString()
                // Posted to the UI thread so the toast is shown from the main thread, whatever
                // thread reports the error.
                runOnUiThread { Toast.makeText(this@ChangeLoginPWDActivity, errorText, Toast.LENGTH_SHORT).show() }
            }
        }
        captcha = CaptchaManager.createCaptcha(this, captchaListener)
    }

    override fun onCodeVerified() {
        // Called once the presenter sees the success result; passes the current password text, the
        // presenter's phone fields, type 0 and the send type last used to the code entry screen.
        VerificationActivity.start(
            this,
            "change_pwd",
            mPresenter.smsSendType,
            ChangePwdRequest(
                userPass = binding.passwordInput.text,
                phoneNumber = mPresenter.telNum,
                countryCode = mPresenter.countryCode,
                areaCode = mPresenter.telCode,
                type = 0
            )
        )
    }

    private fun refreshFormState() {
        val password = binding.passwordInput.text
        val email = EmailValidator
        // Example: 'abc1234' has 7 characters and fails the length rule, 'abc12345' has 8 and
        // passes, and 17 or more characters fail again.
        binding.passwordRules.lengthRule.isSelected = password.length in 8..16
        binding.passwordRules.digitRule.isSelected = email.hasDigit(password)
        binding.passwordRules.letterRule.isSelected = email.hasLetter(password)
        binding.passwordRules.specialCharRule.isSelected = email.hasSpecialChar(password)
        // A blank password never counts as matching, so two empty fields leave this rule unticked.
        binding.passwordRules.matchRule.isSelected = password.isBlank().not() && binding.confirmPasswordInput.text.toString() == password.toString()
        updateSubmitButton()
    }

    private fun updateSubmitButton() {
        // All five rule views must be selected; their selected state is the only input here.
        val canSubmit = binding.passwordRules.lengthRule.isSelected &&
            binding.passwordRules.digitRule.isSelected &&
                binding.passwordRules.letterRule.isSelected &&
                binding.passwordRules.specialCharRule.isSelected &&
                binding.passwordRules.matchRule.isSelected

        formValid = canSubmit

        if (canSubmit) {
            // Uses the active colours when every rule passes; the else branch restores the dimmed
            // look.
            binding.sendCodeButton.setTextColor(ContextCompat.getColor(mContext, R.color.c1d1d1d))
            binding.sendCodeButton.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.sendCodeAltButton.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
        } else {
            binding.sendCodeButton.setTextColor(ContextCompat.getColor(mContext, R.color.cffffff))
            binding.sendCodeButton.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.sendCodeAltButton.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
        }
    }
}
