/*
 * Collects the security code and acts on the sourceType read from the intent extras. With 0 it
 * submits a withdrawal through InputPWDPresenter using withdrawalBean and withdrawalType. With 3
 * it returns the trimmed code to the caller under result code 255 and finishes. Any other value
 * makes Next do nothing. A successful withdrawal comes back through showWithdrawalSuccess, which
 * shows a dialog and finishes the activity two seconds later.
 */
package cn.com.selnorix.profile.activity.inputPWD

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.page.WithdrawalBundleBean
import cn.com.selnorix.profile.activity.addOrForgotSecurityPWD.AddOrForgotSecurityPWDActivity
import kotlinx.coroutines.delay
import unnamed.ActivityInputPwdBinding
import unnamed.InputPWDView
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserSession

class InputPWDActivity : BaseFrameActivity<InputPWDPresenter, InputPWDModel>(), InputPWDView {
    /**
     * Defaults to 0, so a missing extra is treated as the withdrawal flow.
     */
    private var sourceType = 0
    private var withdrawalBean: WithdrawalBundleBean? = null
    private var withdrawalType = 0
    val binding: ActivityInputPwdBinding by lazy { inflateBinding(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initTitle() {
        super.initTitle()
        binding.includeTitle.tvTitle.text = getString(R.string.enter_your_security_code)
    }

    override fun initParams() {
        super.initParams()
        val bundle = this.intent.extras
        bundle?.let {
            // getInt returns 0 when the key is absent. The withdrawal extras are read only for
            // source 0, so for source 3 withdrawalBean stays null and withdrawalType stays 0.
            sourceType = it.getInt("sourceType")
            if (sourceType == 0) {
                withdrawalType = it.getInt("withdrawalType")
                withdrawalBean = it.getSerializable("withdrawalBean") as WithdrawalBundleBean?
            }
        }
    }

    override fun initView() {
        super.initView()

        binding.tvForgotPWD.text = "${resources.getString(R.string.forgot_funds_password)}?"

        // Setup back button
        binding.includeTitle.ivLeft.setOnClickListener(this)

        // Setup forgot password button
        binding.tvForgotPWD.setOnClickListener(this)

        // Setup next button
        binding.tvNext.setOnClickListener(this)
    }

    /**
     * delegateId becomes the dialog title, for example "No. 123". A null id prints as "No. null".
     */
    override fun showWithdrawalSuccess(delegateId: String?) {
        val dialog = GenericDialog.Builder()
            .setIconRes(ThemeManager.getInstance().getAttrResId(mContext, R.attr.icon2FASuccessful))
            .setTitle("No. $delegateId")
            .setDetailString(getString(R.string.congratulations_your_withdrawal_request_days))
            .setOnShowListener { view ->
                lifecycleScope.c {
                    // Runs once the dialog is shown. After 2000 ms the activity finishes, so the
                    // success message stays on screen for about two seconds.
                    delay(2000L)
                    view?.n()
                    finish()
                }
            }
        dialog.setHideButton(true).show(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Filled only in the sourceType 3 branch.
        val bundle = Bundle()
        when (view.id) {
            R.id.ivLeft -> finish()
            // Passes the withdrawal type and bean along so the forgot-password flow receives the
            // pending withdrawal data.
            R.id.tv_ForgotPWD -> AddOrForgotSecurityPWDActivity.start(
                this,
                1,
                "transfer",
                withdrawalType,
                withdrawalBean
            )

            R.id.tv_Next -> {
                // Trimming makes whitespace-only input count as empty, which shows the prompt
                // instead.
                if (TextUtils.isEmpty(binding.etPassword.text.trim().toString())) {
                    ToastUtils.show(resources.getString(R.string.please_enter_the_password))
                } else {
                    when (sourceType) {
                        0 -> { //Withdrawal
                            submitWithdrawal()
                        }

                        3 -> {
                            bundle.putString(
                                "payPwd",
                                binding.etPassword.text.trim().toString()
                            )
                            // Puts payPwd into the activity's own launch intent and returns that
                            // intent as the result data. The caller must check for code 255.
                            setResult(255, intent.putExtras(bundle))
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun submitWithdrawal() {
        val verCode = binding.etPassword.text.trim().toString()
        // Without a withdrawalBean, nothing is sent and no message is shown.
        withdrawalBean?.let {
            mPresenter?.withdrawal(
                UserSession.getUserToken(),
                UserSession.getAccountId(),
                UserSession.getCurrency(), it, verCode, withdrawalType
            )
        }
    }

    private fun inflateBinding(activity: InputPWDActivity): ActivityInputPwdBinding {
        return ActivityInputPwdBinding.inflate(activity.layoutInflater)
    }

}
