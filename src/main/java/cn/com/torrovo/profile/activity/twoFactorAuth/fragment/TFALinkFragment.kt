package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.ClipboardUtils
import unnamed.FragmentTfaLinkBinding
import unnamed.ImageLoader

/**
 * 两步验证: shows the QR code and secret key of the new authenticator from the account's 2FA
 * settings. Binding goes on to the password page; changing the device goes on to verify the user
 * (auth config for wallet-eligible users, else the OTP page).
 */
class TFALinkFragment : BaseMvvmBindingFragment<FragmentTfaLinkBinding>() {

    private val viewModel: TFAViewModel by activityViewModels()

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Publishes this fragment's page value to the shared view model.
        viewModel.currentPageLiveData.value = TFAViewModel.PAGE_LINK
    }

    override fun initView() {
        binding.tvSecretKey.setOnClickListener {
            val secretKey = binding.tvSecretKey.text
            if (secretKey.isNotBlank()) {
                ClipboardUtils.copy(secretKey, getString(R.string.copied))
            }
        }
        binding.tvNext.setOnClickListener {
            when {
                viewModel.pageType != TFAViewModel.TYPE_CHANGE ->
                    findNavController().navigate(R.id.action_global_bind_TFAPwdFragment)
                SpManager.isEligibleForWallet() -> viewModel.getAuthConfigApi("modify-auth-2fa")
                else -> viewModel.twoFactorGetVerificationListApi()
            }
        }
    }

    override fun initData() {
        super.initData()
        viewModel.tfaSettingLiveData.observe(viewLifecycleOwner) { obj ->
            binding.tvSecretKey.text = obj?.secretKey
            ImageLoader.loadImage(this, obj?.qrCode, binding.ivQrCode)
        }
    }
}
