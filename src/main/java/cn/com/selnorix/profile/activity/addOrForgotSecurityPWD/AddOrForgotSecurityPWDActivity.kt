/*
 * Lets the user set a new funds password or reset a forgotten one, then requests an SMS code
 * before moving on to a verification screen. As either input changes, updateFormState marks each
 * password rule on or off, and updateSubmitButton combines the five rules into formValid, which
 * gates both send buttons. A send tap asks the presenter for a code. The presenter then calls back
 * either navigateToVerification, which carries the password and intent extras onward, or
 * validateCaptcha, whose successful check sends the request again with the captcha token.
 */
package cn.com.selnorix.profile.activity.addOrForgotSecurityPWD

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.page.WithdrawalBundleBean
import cn.com.selnorix.page.user.login.VerificationActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import unnamed.ActivityAddOrForgotSecurityPwdBinding
import unnamed.AddOrForgotSecurityPWDView
import unnamed.ChangePwdRequest
import unnamed.CaptchaManager
import unnamed.EmailValidator
import unnamed.UserSession

class AddOrForgotSecurityPWDActivity :
    BaseFrameActivity<AddOrForgotSecurityPWDPresenter, AddOrForgotSecurityPWDModel>(),
    AddOrForgotSecurityPWDView {

    private val binding by lazy { ActivityAddOrForgotSecurityPwdBinding.inflate(layoutInflater) }

    /**
     * 0 selects the set-password wording and SMS type "5"; any other value selects the
     * forgot-password wording and type "6".
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * A missing extra becomes an empty string; it goes to the presenter in initData and on to the
     * verification request.
     */
    private val state: String by lazy { intent.getStringExtra("state") ?: "" }
    private val withdrawalType by lazy { intent.getIntExtra("withdrawal_type", 0) }
    /**
     * The safe cast gives null when the extra is absent or of another class, and the verification
     * request then carries no withdrawal data.
     */
    private val withdrawData by lazy { intent.getSerializableExtra("withdraw_data") as? WithdrawalBundleBean }

    /**
     * True only while all five rule views are selected; recomputed after each text change and
     * checked by both send buttons.
     */
    private var formValid = false
    private var captcha: Captcha? = null

    /**
     * Runs after every edit to either field. Each rule view's selected flag stores that rule's
     * result, and updateSubmitButton reads the flags back instead of recomputing them. Example:
     * "abcdefg" has length 7, so lengthRule is deselected and formValid ends false whatever the
     * other rules say.
     */
    fun updateFormState() {
        val passwordText = binding.passwordInput.text
        val confirmPasswordText = binding.confirmPasswordInput.text

        // 更新各密码规则的选中状态
        val isPasswordLengthValid = passwordText.length in 8..16
        binding.passwordRules.lengthRule.isSelected = isPasswordLengthValid

        val isAlphabeticValid = EmailValidator.isAlphabetic(passwordText)
        binding.passwordRules.letterRule.isSelected = isAlphabeticValid

        binding.passwordRules.iconRule.isSelected = EmailValidator.isIcons(passwordText)
        binding.passwordRules.specialCharRule.isSelected = EmailValidator.isSpecialIcon(passwordText)

        // 确认密码与密码一致性的验证
        val isPasswordsMatch = passwordText.isNotEmpty() && passwordText.toString() == confirmPasswordText.toString()
        binding.passwordRules.matchRule.isSelected = isPasswordsMatch

        // 更新按钮状态
        updateSubmitButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
        captcha?.destroy()
    }

    override fun initData() {
        super.initData()
        presenter?.sourceState = state
    }

    override fun setupViews() {
        super.setupViews()
        // 返回按钮
        binding.titleBar.backButton.setOnClickListener {
            finish()
        }
        // 标题
        binding.titleBar.titleText.text =
            if (type == 0) {
                getString(R.string.set_funds_password)
            } else {
                getString(R.string.forgot_funds_password)
            }
        // 设置表单标题
        binding.passwordTitle.text =
            if (type == 0) {
                resources.getString(R.string.funds_password)
            } else {
                getString(R.string.reset_new_funds_password)
            }
        // 设置密码输入框提示
        binding.passwordInput.hint =
            if (type == 0) {
                getString(R.string.set_a_8_to_16_digit_funds_password)
            } else {
                getString(R.string.reset_new_funds_password)
            }
        // 设置确认密码标题
        binding.confirmPasswordTitle.text =
            if (type == 0) {
                getString(R.string.confirm_your_funds_password)
            } else {
                getString(R.string.confirm_new_funds_password)
            }
        binding.confirmPasswordInput.hint =
            if (type == 0) {
                getString(R.string.confirm_your_funds_password)
            } else {
                getString(R.string.confirm_new_funds_password)
            }

        // 特殊字符规则文案
        binding.passwordRules.specialCharRule.text = "${getString(R.string.at_least_1_following_characters)} !@#$%^&*.()"

        // 初始化电话号码显示
        binding.phoneText.text = UserSession.getUserTel()
        // A leading plus is added, so an area code of 86 shows as +86.
        binding.areaCodeText.text = "+${UserSession.getAreaCode()}"

        // 密码输入监听
        binding.passwordInput.setAfterTextChangedListener {
            // Null text is ignored; any other change re-runs the rule checks.
            if (it != null) {
                updateFormState()
            }
        }

        binding.confirmPasswordInput.setAfterTextChangedListener {
            if (it != null) {
                updateFormState()
            }
        }

        // 发送验证码（方式 1）
        binding.sendButton.setOnClickListener {
            // Taps do nothing until every rule passes. The two buttons differ only in the
            // smsSendType they set, which goes into the request and later becomes codeCheckType on
            // the verification screen. This first request passes an empty validate code, so no
            // captcha fields are added.
            if (formValid) {
                presenter?.smsSendType = "1"
                presenter?.getBindingTelSMS(
                    UserSession.getUserTel(),
                    UserSession.getPhoneCountryCode(),
                    UserSession.getAreaCode(),
                    if (type == 0) "5" else "6",
                    ""
                )
            }
        }
        // 发送验证码（方式 2）
        binding.altSendButton.setOnClickListener {
            if (formValid) {
                presenter?.smsSendType = "2"
                presenter?.getBindingTelSMS(
                    UserSession.getUserTel(),
                    UserSession.getPhoneCountryCode(),
                    UserSession.getAreaCode(),
                    if (type == 0) "5" else "6",
                    ""
                )
            }
        }
        // 隐藏该布局
        binding.extraLayout.visibility = View.GONE
    }

    /**
     * Reads the flags set by updateFormState, so it must run after them. Besides storing
     * formValid, it switches the send buttons' text colour and backgrounds between enabled and
     * disabled styles.
     */
    private fun updateSubmitButton() {
        formValid = binding.passwordRules.lengthRule.isSelected && binding.passwordRules.letterRule.isSelected &&
                binding.passwordRules.iconRule.isSelected && binding.passwordRules.specialCharRule.isSelected &&
                binding.passwordRules.matchRule.isSelected

        if (formValid) {
            binding.sendButton.setTextColor(ContextCompat.getColor(context, R.color.c1d1d1d))
            binding.sendButton.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.altSendButton.setBackgroundResource(R.drawable.shape_cbf25d366_r10)
        } else {
            binding.sendButton.setTextColor(ContextCompat.getColor(context, R.color.cffffff))
            binding.sendButton.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.altSendButton.setBackgroundResource(R.drawable.shape_c4d25d366_r10)
        }
    }

    private fun initCaptcha() {
        captcha = CaptchaManager.createCaptcha(
            this,
            object : CaptchaListener {
                override fun onClose(closeType: Captcha.CloseType) {
                    if (closeType === Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                        Handler(Looper.getMainLooper()).post {
                        }
                    }
                }

                override fun onError(code: Int, message: String?) {
                    runOnUiThread {
                        Toast.makeText(
                            this@AddOrForgotSecurityPWDActivity,
                            "验证出错，错误码:$code 错误信息:$message",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onValidate(result: String?, validate: String?, message: String?) {
                    // An empty token means no retry. Otherwise the request is repeated with the
                    // token, which makes the presenter add the recaptcha and stored smsCodeId
                    // fields. smsSendType keeps the value from the last button tap, and the number
                    // is read from phoneText as filled in setupViews.
                    if (!TextUtils.isEmpty(validate)) {
                        presenter?.getBindingTelSMS(
                            binding.phoneText.text.toString().trim(),
                            UserSession.getPhoneCountryCode(),
                            UserSession.getAreaCode(),
                            if (type == 0) "5" else "6",
                            validate
                        )
                    }
                }

                override fun onReady() {
                }
            }
        )
    }

    /**
     * The presenter calls this when the server asks for a captcha; it builds a fresh captcha and
     * starts the check.
     */
    override fun validateCaptcha() {
        initCaptcha()
        captcha?.validate()
    }

    override fun navigateToVerification() {
        // Opens code entry with the typed password, the user's phone details, step 1, and the
        // type, state and withdrawal extras this activity was started with.
        VerificationActivity.start(
            this@AddOrForgotSecurityPWDActivity,
            verificationTitle = "sceurity_pwd",
            codeCheckType = presenter.smsSendType,
            ChangePwdRequest(
                password = binding.passwordInput.text.toString(),
                userTel = UserSession.getUserTel(),
                areaCode = UserSession.getAreaCode(),
                code = UserSession.getPhoneCountryCode(),
                step = 1,
                type = type,
                sourceState = state,
                withdrawalType = withdrawalType,
                withdrawData = withdrawData
            )
        )
    }

    companion object {
        /**
         * Stores each argument under the key its lazy property reads. A null withdrawalType is
         * stored as a null extra, which getIntExtra reads back as 0.
         */
        fun start(
            context: Context,
            type: Int,
            state: String,
            withdrawalType: Int? = null,
            withdrawData: WithdrawalBundleBean? = null
        ) {
            val intent = Intent(context, AddOrForgotSecurityPWDActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("state", state)
            intent.putExtra("withdrawal_type", withdrawalType)
            intent.putExtra("withdraw_data", withdrawData)
            context.startActivity(intent)
        }
    }
}
