/*
 * Adapts the password step of sign-up to two modes chosen by the request's jumpAsicModel(). In
 * ASIC mode it shows the ASIC title, agreement, declaration, tip and confirm controls, hides the
 * plain agreement box and leaves password checks to the base class. Otherwise it hides the ASIC
 * controls and shows the plain box. It also works out the password rule marks itself and enables
 * Next only when all rules pass, the box is ticked and both names and the email are filled.
 */
package cn.com.torrovo.page.login.activity

import android.view.View
import cn.com.torrovo.page.login.viewmodel.activity.SignUpAsicPwdViewModel
import unnamed.EmailValidator
import unnamed.ActivitySignUpAsicPwdBinding

class SignUpAsicPwdActivity: SignUpAsicPwdActivityMain<ActivitySignUpAsicPwdBinding, SignUpAsicPwdViewModel>() {

    override fun initView() {
        // Base setup runs first, so the visibility changes below take effect after it.
        super.initView()
        val mBinding = binding
        if (viewModel.signUpRequestBean?.jumpAsicModel() == true) {
            mBinding.tvAsicTitle.visibility = View.VISIBLE
            mBinding.cbAsicAgreement.visibility = View.VISIBLE
            mBinding.tvAsicAgreement.visibility = View.VISIBLE
            mBinding.cbAsicDeclaration.visibility = View.VISIBLE
            mBinding.tvAsicDeclaration.visibility = View.VISIBLE
            mBinding.tvAsicTip.visibility = View.VISIBLE
            mBinding.cbAsicConfirm.visibility = View.VISIBLE
            mBinding.cbAgreement.visibility = View.GONE
        } else {
            mBinding.tvAsicTitle.visibility = View.GONE
            mBinding.cbAsicAgreement.visibility = View.GONE
            mBinding.tvAsicAgreement.visibility = View.GONE
            mBinding.cbAsicDeclaration.visibility = View.GONE
            mBinding.tvAsicDeclaration.visibility = View.GONE
            mBinding.tvAsicTip.visibility = View.GONE
            mBinding.cbAsicConfirm.visibility = View.GONE
            mBinding.cbAgreement.visibility = View.VISIBLE
        }
    }

    /**
     * Outside ASIC mode the length range is inclusive: "abc123!x" (8 chars) passes every rule.
     * Next also needs cbAgreement checked and, as in the base rules, both names and the email filled.
     */
    override fun refreshPasswordRules() {
        if (viewModel.signUpRequestBean?.jumpAsicModel() == true) {
            // ASIC mode hands the whole check, including the Next button state, to the base rules.
            super.refreshPasswordRules()
        } else {
            val mBinding = binding
            val password = mBinding.passwordView.getInputText()
            // Each rule label's selected state is both its on-screen tick and its pass flag, and
            // allSelected reads those flags back.
            mBinding.layoutPasswordRules.tvRuleLength.isSelected = password.length in 8..16
            mBinding.layoutPasswordRules.tvRuleLetters.isSelected = EmailValidator.hasLetter(password)
            mBinding.layoutPasswordRules.tvRuleDigits.isSelected = EmailValidator.hasNumber(password)
            mBinding.layoutPasswordRules.tvRuleSymbols.isSelected = EmailValidator.hasSpecialChar(password)

            val allSelected = mBinding.layoutPasswordRules.tvRuleLength.isSelected &&
                    mBinding.layoutPasswordRules.tvRuleLetters.isSelected &&
                    mBinding.layoutPasswordRules.tvRuleDigits.isSelected &&
                    mBinding.layoutPasswordRules.tvRuleSymbols.isSelected

            binding.tvNext.isEnabled = allSelected && mBinding.cbAgreement.isChecked &&
                    mBinding.etFirstName.getInputText().isNotBlank() &&
                    mBinding.etLastName.getInputText().isNotBlank() &&
                    mBinding.etEmail.getInputText().isNotBlank()
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Setting this listener replaces any earlier one on cbAgreement, so ticking or unticking
        // it re-runs the rule check and updates Next.
        binding.cbAgreement.setOnCheckedChangeListener { buttonView, isChecked ->
            refreshPasswordRules()
        }
    }



}
