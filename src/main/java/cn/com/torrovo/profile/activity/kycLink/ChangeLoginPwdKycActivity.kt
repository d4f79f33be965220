/*
 * Lets the user change their login password, with rule indicators checked live as they type. Every
 * change to the current, new or confirm field runs updatePasswordState. That method sets each rule
 * view's selected state, reads those flags back and enables submit only when all rules pass and a
 * current password is present. Submit sends the current and new passwords through
 * changeLoginPwdApi. On startup the page asks for a restriction message, which
 * observeWithdrawRestriction shows when it is not blank.
 */
package cn.com.torrovo.profile.activity.kycLink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import cn.com.torrovo.profile.viewmodel.ChangeLoginPwdKycViewModel
import cn.com.torrovo.util.KeyboardUtil
import unnamed.ActivityChangeLoginPwdKycBinding
import unnamed.EmailValidator
import unnamed.setOnSafeClickListener
import androidx.core.os.bundleOf

class ChangeLoginPwdKycActivity : BaseMvvmActivity<ActivityChangeLoginPwdKycBinding, ChangeLoginPwdKycViewModel>() {

    companion object {
        fun start(context: Context, signUpRequestBean: SignUpRequestBean?) {
            val intent = Intent(context, ChangeLoginPwdKycActivity::class.java)
            val bundle = bundleOf()
            bundle.putParcelable("signUpRequestBean", signUpRequestBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Here it only drives the loading indicator and holds the shared bean; this page sends no
     * codes through it.
     */
    private val sendCodeViewModel: SendCodeViewModel by viewModels()

    private fun updatePasswordState() {
        val password = binding.newPasswordView.getInputText()

        // The range is inclusive: "Abc1!" with 5 characters fails, and lengths 8 and 16 both pass.
        binding.passwordRulesLayout.lengthRuleView.isSelected = password.length in 8..16
        binding.passwordRulesLayout.digitRuleView.isSelected = EmailValidator.hasNumber(password)
        binding.passwordRulesLayout.caseRuleView.isSelected = EmailValidator.hasUpperAndLowerCase(password)
        binding.passwordRulesLayout.specialCharRuleView.isSelected = EmailValidator.hasSpecialChar(password)
        // The blank check stops an empty new and confirm pair from counting as a match.
        binding.passwordRulesLayout.matchRuleView.isSelected = password.isNotBlank() && binding.confirmPasswordView.getInputText() == password

        // The selected flags double as rule results, so every flag above must be set before they
        // are combined here.
        val isValid = binding.passwordRulesLayout.lengthRuleView.isSelected &&
                binding.passwordRulesLayout.digitRuleView.isSelected &&
                binding.passwordRulesLayout.caseRuleView.isSelected &&
                binding.passwordRulesLayout.specialCharRuleView.isSelected &&
                binding.passwordRulesLayout.matchRuleView.isSelected

        // The current password only needs to be non-blank; it is not checked against any rule.
        binding.submitButton.isEnabled = isValid && !binding.currentPasswordView.getInputText().isBlank()
    }

    private fun onWithdrawRestrictionMsg(msg: String?) {
        // A null or blank message hides the view.
        binding.restrictionMessageView.visibility = if (msg.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.restrictionMessageView.text = msg
    }

    @JvmName("sendCodeViewModelOf")
    private fun getSendCodeViewModel(): SendCodeViewModel {
        return sendCodeViewModel
    }

    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    private fun onCurrentPwdChanged(value: String?) {
        updatePasswordState()
    }

    private fun onNewPwdChanged(value: String?) {
        updatePasswordState()
    }

    private fun onConfirmPwdChanged(value: String?) {
        updatePasswordState()
    }

    private fun onChangeClick(view: View) {
        // The confirm field is never sent; it only gates the button through the match rule.
        viewModel.changeLoginPwdApi(binding.currentPasswordView.getInputText(), binding.newPasswordView.getInputText())
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.signUpRequestBean = intent.getParcelableExtra("signUpRequestBean")
        getSendCodeViewModel().signUpRequestBean = viewModel.signUpRequestBean
    }


    override fun initView() {
        observeLoading(getSendCodeViewModel())
        binding.newPasswordView.setHintText(
            getString(R.string.password) + " " + getString(R.string._8_16_characters)
        )

        // This list is display text only; the check itself is done by
        // EmailValidator.hasSpecialChar.
        binding.passwordRulesLayout.specialCharRuleView.text = getString(R.string.at_least_1_following_characters) + "!@#$%^&*.()"
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, currentFocus?.rootView, event, R.id.bgView)
        return super.dispatchTouchEvent(event)
    }

    override fun onInitListener() {
        viewModel.getWithdrawRestrictionMsgSuccessLiveData.observe(this) {
            onWithdrawRestrictionMsg(it)
        }
    }

    override fun initData2() {
        // Requested once during init; the reply arrives through
        // getWithdrawRestrictionMsgSuccessLiveData, which is observed in onInitListener.
        viewModel.getWithdrawRestrictionMsgApi(2)
    }

    override fun onAfterInit() {
        binding.titleBar.setEndIconClickListener {
            openHelpCenter()
        }
        // All three fields re-run the same full check, so editing confirm or current also updates
        // the button.
        binding.currentPasswordView.setTextChangeCallback {
            onCurrentPwdChanged(it)
        }
        binding.newPasswordView.setTextChangeCallback {
            onNewPwdChanged(it)
        }
        binding.confirmPasswordView.setTextChangeCallback {
            onConfirmPwdChanged(it)
        }
        binding.submitButton.setOnSafeClickListener {
            onChangeClick(it)
        }
    }
}
