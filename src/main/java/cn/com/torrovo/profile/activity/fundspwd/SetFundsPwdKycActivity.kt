/*
 * Collects a funds password and submits it directly through SetFundsPwdKycViewModel, either
 * setting a new one or resetting a forgotten one. No code is sent from this screen. onRestoreData
 * stores the request bean from the intent, and initView picks labels by its fromPage. Edits in
 * either field rerun the rule check that gates the confirm button. A click copies the password
 * into the bean and calls the matching API. Two LiveData observers handle the results: they post
 * EventBus notices and close the verification screens still on the activity stack before
 * finishing.
 */
package cn.com.torrovo.profile.activity.fundspwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.activity.VerifyEmailCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeActivity
import cn.com.torrovo.page.login.activity.VerifySmsCodeNewActivity
import cn.com.torrovo.profile.viewmodel.SetFundsPwdKycViewModel
import cn.com.torrovo.util.KeyboardUtil
import unnamed.ActivitySetFundsPwdKycBinding
import unnamed.ActivityStack
import unnamed.EmailValidator
import org.greenrobot.eventbus.EventBus
import unnamed.ViewClickUtils

class SetFundsPwdKycActivity : BaseMvvmActivity<ActivitySetFundsPwdKycBinding, SetFundsPwdKycViewModel>() {
    
    companion object {
        /**
         * The extra key must match the one read in onRestoreData.
         */
        fun launch(context: Context, signUpRequestBean: SignUpRequestBean?) {
            context.startActivity(Intent(context, SetFundsPwdKycActivity::class.java).apply {
                putExtra("signUpRequestBean", signUpRequestBean)
            })
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // After this line the bean is never null, even if the launcher passed none.
        viewModel.signUpRequestBean =
            intent.getParcelableExtra<SignUpRequestBean>("signUpRequestBean") ?: SignUpRequestBean()
    }

    override fun initView() {
        // Only this exact fromPage string selects the reset labels. The confirm button text also
        // follows the chosen path.
        if (viewModel.signUpRequestBean?.fromPage == "from_page_forget_funds_pwd") {
            binding.viewHeader.setTitle(getString(R.string.forgot_funds_password))
            binding.tvPasswordHint.text = getString(R.string.reset_new_funds_password)
            binding.etPassword.setHintText(getString(R.string.reset_new_funds_password))
            binding.tvConfirmPasswordHint.text = getString(R.string.confirm_new_funds_password)
            binding.etConfirmPassword.setHintText(getString(R.string.confirm_new_funds_password))
            binding.btnConfirm.text = getString(R.string.reset_new_funds_password)
        } else {
            binding.viewHeader.setTitle(getString(R.string.set_funds_password))
            binding.tvPasswordHint.text = getString(R.string.funds_password)
            binding.etPassword.setHintText(getString(R.string.set_a_8_to_16_digit_funds_password))
            binding.tvConfirmPasswordHint.text = getString(R.string.confirm_your_funds_password)
            binding.etConfirmPassword.setHintText(getString(R.string.confirm_your_funds_password))
            binding.btnConfirm.text = getString(R.string.set_funds_password)
        }

        // This hard-coded character list is kept separately from EmailValidator.hasSpecialChar.
        binding.layoutPasswordRule.tvRuleSpecialChar.text =
            getString(R.string.at_least_1_following_characters) + "!@#$%^&*.()"
    }

    override fun onAfterInit() {
        // 输入监听
        binding.etPassword.setTextChangeCallback { refreshSubmitState() }
        // The confirm field also reruns the check because the confirm rule compares the two
        // fields.
        binding.etConfirmPassword.setTextChangeCallback { refreshSubmitState() }
        
        ViewClickUtils.clickNoRepeat(binding.btnConfirm) {
            // The password is read at click time. forgetFundsPwdApi takes no arguments, so it
            // depends on the bean filled here.
            viewModel.signUpRequestBean?.fundsPwd = binding.etPassword.getInputText()
            if (viewModel.signUpRequestBean?.fromPage == "from_page_forget_funds_pwd") {
                viewModel.forgetFundsPwdApi()
            } else {
                viewModel.setFundsPwdApi("0")
            }
        }
    }

    override fun onInitListener() {
        // Only a result of "0" is acted on. Any other value is ignored by this observer.
        viewModel.setFundsPwdSuccessLiveData.observe(this) { resultType ->
            if (resultType == "0") {
                EventBus.getDefault().post("notice_security_refresh")
                // Subscribers receive the key together with the funds password held in the bean.
                EventBus.getDefault().post(DataEvent("security_pwd_add_success", viewModel.signUpRequestBean?.fundsPwd))

                // Closing the verification screens means that finishing this screen does not
                // return to them.
                ActivityStack.getInstance().finishActivity(VerifySmsCodeActivity::class.java)
                ActivityStack.getInstance().finishActivity(VerifySmsCodeNewActivity::class.java)
                ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
                finish()
            }
        }
        
        // The reset path posts only the refresh notice, with no password event. It also closes
        // ChangeFundsPwdActivity.
        viewModel.refreshFundsPwdSuccessLiveData.observe(this) {
            EventBus.getDefault().post("notice_security_refresh")

            ActivityStack.getInstance().finishActivity(VerifySmsCodeActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifySmsCodeNewActivity::class.java)
            ActivityStack.getInstance().finishActivity(VerifyEmailCodeActivity::class.java)
            ActivityStack.getInstance().finishActivity(ChangeFundsPwdActivity::class.java)
            finish()
        }
    }

    /**
     * These are the same five rules as the send-code screen, but here they only gate btnConfirm.
     */
    private fun refreshSubmitState() {
        val text = binding.etPassword.getInputText()
        binding.layoutPasswordRule.tvRuleCharacterNumber.isSelected = text.length in 8..16
        binding.layoutPasswordRule.tvRuleNumber.isSelected = EmailValidator.hasNumber(text)
        binding.layoutPasswordRule.tvRuleUpperCase.isSelected = EmailValidator.hasUpperCase(text)
        binding.layoutPasswordRule.tvRuleSpecialChar.isSelected = EmailValidator.hasSpecialChar(text)
        binding.layoutPasswordRule.tvRuleConfirm.isSelected =
            text.isNotBlank() && binding.etConfirmPassword.getInputText() == text
        
        // For example, "Abcdefg1!" typed twice passes all five rules. "Abcdefg1" has no special
        // character and keeps the button disabled.
        val isValid = binding.layoutPasswordRule.tvRuleCharacterNumber.isSelected &&
                binding.layoutPasswordRule.tvRuleNumber.isSelected &&
                binding.layoutPasswordRule.tvRuleUpperCase.isSelected &&
                binding.layoutPasswordRule.tvRuleSpecialChar.isSelected &&
                binding.layoutPasswordRule.tvRuleConfirm.isSelected
        
        // Before the first edit, the button's enabled state comes from the layout.
        binding.btnConfirm.isEnabled = isValid
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard is hidden for touches outside the input, and the event is still passed on
        // to super.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }
}
