package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.PasswordView
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.FragmentTfaVerifyBinding

/**
 * 两步验证: the six-digit code of the new authenticator enables 2FA (bind) or moves it to the new
 * device (change); the host opens the result page on the answer.
 */
class TFAVerifyFragment : BaseMvvmBindingFragment<FragmentTfaVerifyBinding>() {

    private val viewModel: TFAViewModel by activityViewModels()

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Publishes this fragment's page value to the shared view model.
        viewModel.currentPageLiveData.value = TFAViewModel.PAGE_VERIFY
    }

    override fun initView() {
        binding.snPassword.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onPasswordComplete() {
                val authCode = binding.snPassword.password
                if (viewModel.pageType == TFAViewModel.TYPE_CHANGE) {
                    viewModel.twoFactorChangeBindApi(authCode)
                } else {
                    viewModel.twoFactorEnableApi(authCode)
                }
            }
        })
    }
}
