package cn.com.torrovo.ui.card.kyc.fragment

import androidx.fragment.app.activityViewModels
import cn.com.torrovo.data.kyc.KycUploadBean
import cn.com.torrovo.ui.card.kyc.vm.KycPoaVerificationViewModel

/**
 * Address step 3: at least one picture of the proof-of-address document; submit uploads them and
 * sends the proof.
 */
class KycPoaVerificationUploadFragment : KycVerificationUploadFragment() {

    private val viewModel by activityViewModels<KycPoaVerificationViewModel>()

    companion object {
        fun newInstance() = KycPoaVerificationUploadFragment()
    }

    override fun submit(picked: List<KycUploadBean>) {
        if (picked.isEmpty()) return
        viewModel.uploadList = picked
        viewModel.submitKycPoaVerification()
    }
}
