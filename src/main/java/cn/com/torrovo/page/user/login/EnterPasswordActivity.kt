/*
 * Collects a password, sends it to the shared login presenter, and reacts to the presenter's
 * replies through the LoginPwdView callbacks. Typing updates the clear icon and the look of the
 * Next button. Tapping Next calls thirdLoginTelegramApi with an empty validate value. If the
 * presenter then calls showSecurityCheck, a captcha is shown, and its validate token is sent in a
 * second call with the field's current text. Of the view callbacks, only navigateToVerifyCode,
 * showSecurityCheck and showPendingApproval act. The captcha is kept in a field so onDestroy can
 * release it.
 */
package cn.com.torrovo.page.user.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.data.profile.TelegramGetBotIdObjBean
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdModel
import cn.com.torrovo.page.user.loginPwd.LoginPwdPresenter
import cn.com.torrovo.page.user.loginPwd.LoginPwdView
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import unnamed.EnterPasswordBinding
import unnamed.ActivityNavigator
import unnamed.CaptchaManager
import unnamed.ThemeUtils
import unnamed.clickEnd
import unnamed.clickNoRepeat

class EnterPasswordActivity: BaseFrameActivity<LoginPwdPresenter,LoginPwdModel>(), LoginPwdView {
    /**
     * Inflated once, on first access. onCreate passes its root to setContentView, and every
     * listener reads this same instance.
     */
    private val binding by lazy { EnterPasswordBinding.inflate(layoutInflater) }

    /**
     * Theme text colours for Next, each resolved once by refreshInputState. This one is used while
     * the field is blank, and activeTextColor once it holds non-blank text.
     */
    private val hintTextColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff)
    }

    private val activeTextColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e)
    }

    override fun navigateToVerifyCode(
        email: String?,
        pwd: String?,
        txId: String?,
        type: String?
    ) {
        // Extras for LoginPwdActivity. smsSendType is fixed at "3", isFrom at 2 and
        // firstEmailLogin at true. The password typed here travels as pwd, next to the email and
        // txId supplied by the presenter.
        val bundle = Bundle().apply {
            putString("email", email)
            putString("txId", txId)
            putString("smsSendType", "3")
            putString("pwd", pwd)
            putBoolean("firstEmailLogin", true)
            putInt("isFrom", 2)
            putInt("handle_type", presenter.handleType)
        }

        val intent = Intent(this@EnterPasswordActivity, LoginPwdActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun initView() {
        binding.etPassword.hint = getString(R.string.password) + " " + getString(R.string._8_16_characters)
    }

    override fun initListener() {
        // Gaining focus shows the clear icon only if the field already has non-blank text. Losing
        // focus always hides it and keeps its layout space.
        binding.etPassword.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.ivClear.visibility =
                    if (binding.etPassword.text.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
            } else {
                binding.ivClear.visibility = View.INVISIBLE
            }
        }

        binding.etPassword.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Uses GONE, so the icon's space collapses while the field is blank. The same
                // blank test then restyles Next.
                binding.ivClear.visibility =
                    if (s.isNullOrBlank()) View.GONE else View.VISIBLE
                refreshInputState()
            }
        })

        binding.ivClear.setOnClickListener {
            // Clearing fires afterTextChanged above, which hides the icon and dims Next.
            binding.etPassword.text.clear()
        }

        binding.ivPasswordToggle.setOnClickListener {
            // Compares against the shared singleton. Visible text switches back to masked with the
            // hide icon. Any other state, including no transformation, reveals the text.
            if (binding.etPassword.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                binding.ivPasswordToggle.setImageResource(R.drawable.draw_bitmap2_password_hide_c731e1e1e_c61ffffff)
                binding.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                binding.ivPasswordToggle.setImageResource(R.drawable.draw_bitmap2_password_show_c731e1e1e_c61ffffff)
                binding.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            binding.etPassword.clickEnd()
        }

        // The first attempt sends an empty captcha token. A retry carrying a token comes only from
        // showCaptcha's onValidate.
        binding.tvNext.clickNoRepeat(block ={
            presenter.thirdLoginTelegramApi("", binding.etPassword.text.toString())
        })

    }

    override fun navigateToSmsVerify(
        userTel: String?,
        mobile: String?,
        countryCode: String?,
        code: String?,
        pwd: String?
    ) {

    }

    override fun showSecurityCheck() {
        showCaptcha()
    }
    override fun startPasskeyVerify(jsonData: String?, passkeyId: String?) {

    }

    override fun showVerificationRequired(email: String?, pwd: String?, bizType: String?) {

    }

    override fun showTelegramBotId(bean: TelegramGetBotIdObjBean?) {

    }

    /**
     * Replaced by each showCaptcha call and released in onDestroy.
     */
    var captcha: Captcha? = null

    fun showCaptcha() {
        val listener = object : CaptchaListener {
            override fun onReady() {
            }

            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // Rereads the field, so an edit made while the captcha was open is what gets sent.
                presenter.thirdLoginTelegramApi(validate, binding.etPassword.text.toString())
            }

            override fun onClose(type: Captcha.CloseType?) {
            }

            override fun onError(type: Int, msg: String?) {
            }
        }

        // Validation starts right after creation, and results arrive through the listener above.
        captcha = CaptchaManager.createCaptcha(this, listener)
        captcha?.validate()
    }

    override fun showPendingApproval() {
        ActivityNavigator.navigate(this)
    }

    override fun showTelegramBind() {
    }

    override fun showNeedPassword() {
    }

    override fun showAccountFrozen() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        // Released before super.onDestroy, and nulled so the field holds no dead instance.
        captcha?.destroy()
        captcha = null
        super.onDestroy()
    }

    /**
     * Both styles key off the same blank check. For example, "   " counts as blank, so Next keeps
     * the dim background and the hint colour.
     */
    private fun refreshInputState() {
        binding.tvNext.setBackgroundResource(
            if (binding.etPassword.text.isNullOrBlank()) {
                R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100
            } else {
                R.drawable.draw_shape_c1e1e1e_cebffffff_r100
            }
        )

        binding.tvNext.setTextColor(
            if (binding.etPassword.text.isNullOrBlank()) {
                hintTextColor
            } else {
                activeTextColor
            }
        )
    }
}
