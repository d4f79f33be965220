/*
 * Lets the user change the funds password. Each edit of either new-password field runs
 * validateInputs, which sets five rule indicators, and updateSubmitButton then derives isFormValid
 * from them. Tapping OK goes through submitWithDebounce to submitUpdate, which sends the token,
 * operation type "1" and the three field texts to ChangeSecurityPWDPresenter. When the presenter
 * reports success through onUpdateSuccess, the activity finishes. The forgot link opens
 * AddOrForgotSecurityPWDActivity instead.
 */
package cn.com.selnorix.profile.activity.changeSecurityPWD

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.profile.activity.addOrForgotSecurityPWD.AddOrForgotSecurityPWDActivity
import com.blankj.utilcode.util.KeyboardUtils
import unnamed.AccountSetting
import unnamed.ActivityChangeSecurityPwdBinding
import unnamed.AppComponent
import unnamed.ChangeSecurityPWDView
import unnamed.EmailValidator
import unnamed.UserSession
import unnamed.submitWithDebounce

class ChangeSecurityPWDActivity : BaseFrameActivity<ChangeSecurityPWDPresenter, ChangeSecurityPWDModel>(), ChangeSecurityPWDView {

    /**
     * Lazy, so the first access inflates the layout, and every later access returns that same
     * instance.
     */
    val binding: ActivityChangeSecurityPwdBinding by lazy { inflateBinding(this) }
    /**
     * Holds the last result of updateSubmitButton. It is false until a text change passes all five
     * checks, so OK does nothing on a fresh screen.
     */
    private var isFormValid = false
    private val appSession: AccountSetting by lazy { createHelper() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> finish()
            R.id.tvForgotSecurityCode -> AddOrForgotSecurityPWDActivity.start(this, 1, "setup")
            R.id.tvOk -> submitWithDebounce { submitUpdate() }
        }
    }

    override fun onUpdateSuccess() {
        finish()
    }

    override fun initView() {
        super.initView()

        // Setup title
        binding.includeTitle.tvTitle.text = getString(R.string.change_funds_password)

        // Setup back button
        binding.includeTitle.ivLeft.setOnClickListener(this)

        // Setup forgot security code button
        binding.tvForgotSecurityCode.setOnClickListener(this)

        // Setup OK button
        binding.tvOk.setOnClickListener(this)

        // Set up detail text
        binding.formCreate.tvCreateDetail.text =
            "${getString(R.string.at_least_1_following_characters)} !@#$%^&*.()"

        // Set up text change listeners
        binding.etNewPwd.setOnTextChanged { validateInputs() }
        binding.etNewPwdAgain.setOnTextChanged { validateInputs() }
    }

    private fun validateInputs() {
        val newPwd = binding.etNewPwd.text

        // Update UI indicators
        binding.formCreate.tvNumber8.isSelected = newPwd.length in 8..16
        binding.formCreate.tvLetter.isSelected = EmailValidator.checkLetter(newPwd)
        binding.formCreate.tvSpecial.isSelected = EmailValidator.checkSpecial(newPwd)
        binding.formCreate.tvCreateDetail.isSelected = EmailValidator.checkSymbols(newPwd)
        // A blank first field fails even when both fields match, so two empty fields never count
        // as confirmed. No trimming is done, so "abc" against "abc " fails.
        binding.formCreate.tvConfirmTransaction.isSelected =
            !newPwd.isBlank() && newPwd == binding.etNewPwdAgain.text

        // Update confirm button state
        updateSubmitButton()
    }

    private fun updateSubmitButton() {
        val isValid = binding.formCreate.tvNumber8.isSelected &&
                binding.formCreate.tvLetter.isSelected &&
                binding.formCreate.tvSpecial.isSelected &&
                binding.formCreate.tvCreateDetail.isSelected &&
                binding.formCreate.tvConfirmTransaction.isSelected

        isFormValid = isValid

        // The button stays clickable in both styles. Only its background and text colour change,
        // so the real gate is the isFormValid check in submitUpdate.
        if (isValid) {
            binding.tvOk.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvOk.setTextColor(ContextCompat.getColor(mContext, R.color.c1d1d1d))
        } else {
            binding.tvOk.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvOk.setTextColor(ContextCompat.getColor(mContext, R.color.cffffff))
        }
    }

    private fun submitUpdate() {
        // Ignores taps while any rule fails.
        if (!isFormValid) return

        // The old password is sent as typed. The presenter turns any null argument into an empty
        // string before the request goes out.
        mPresenter?.updateFundPWD(
            UserSession.getUserToken(),
            "1", // operation type
            binding.etOldPwd.text,  // old password
            binding.etNewPwd.text,  // new password
            binding.etNewPwdAgain.text  // confirm password
        )
    }

    private fun inflateBinding(activity: ChangeSecurityPWDActivity): ActivityChangeSecurityPwdBinding {
        return ActivityChangeSecurityPwdBinding.inflate(activity.layoutInflater)
    }

    private fun createHelper() = AppComponent.getInstance().getAccountSetting()
}
