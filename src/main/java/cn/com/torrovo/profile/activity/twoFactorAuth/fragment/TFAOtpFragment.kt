/*
 * Second step of changing 2FA: it checks the e-mail or SMS code typed into the password view and
 * lets the user ask for a new code. verificationType in the shared TFAViewModel chooses e-mail
 * when it is 1 and SMS for any other value, both for checking and for resending. The resend button
 * follows countDownLiveData, and a "countDown" event from eventFlow starts a 60-second count.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import kotlinx.coroutines.launch
import unnamed.FragmentTfaOtpBinding

/**
 * 更换两步验证第2步: the code sent by e-mail (verificationType 1) or SMS is checked; the resend
 * button counts down after each code sent.
 */
class TFAOtpFragment : BaseMvvmBindingFragment<FragmentTfaOtpBinding>() {

    private val viewModel: TFAViewModel by activityViewModels()

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Publishes this fragment's page value to the shared view model.
        viewModel.currentPageLiveData.value = TFAViewModel.PAGE_OPT
    }

    override fun initView() {
        binding.snPassword.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onPasswordComplete() {
                // The entered code goes through otpValidateCode, because neither validate call
                // takes it as an argument.
                viewModel.otpValidateCode = binding.snPassword.password
                if (viewModel.verificationType == 1) {
                    viewModel.emailPreValidateEmailCodeApi()
                } else {
                    viewModel.smsValidateSmsCodeApi()
                }
            }
        })
        // Clicking does not disable the button; it is turned off only once countDownLiveData
        // reports a positive count.
        binding.tvResend.setOnClickListener {
            if (viewModel.verificationType == 1) {
                viewModel.emailSendEmailCodeApi()
            } else {
                viewModel.changeGetTelSmsApi()
            }
        }
    }

    override fun initData() {
        super.initData()
        viewModel.countDownLiveData.observe(viewLifecycleOwner) { seconds ->
            val counting = seconds != null && seconds > 0
            binding.tvResend.isEnabled = !counting
            binding.tvResend.text = if (counting) {
                getString(R.string.resend_code_in_x_seconds, seconds.toString())
            } else {
                getString(R.string.resend_code)
            }
        }
        // The flow is collected only while the view lifecycle is at least STARTED, and collection
        // starts again each time the view returns to that state.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect {
                    if (it == "countDown") {
                        viewModel.countDown(60)
                    }
                }
        }
    }
}
