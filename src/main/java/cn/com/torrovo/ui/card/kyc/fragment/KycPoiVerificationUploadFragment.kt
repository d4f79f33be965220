package cn.com.torrovo.ui.card.kyc.fragment

import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.data.kyc.KycUploadBean
import cn.com.torrovo.ui.card.kyc.vm.KycPoiVerificationViewModel
import unnamed.ToastUtils

/**
 * Identity step 3: both sides of the ID document must be picked before submit uploads them and
 * sends the verification; until then submit asks for them.
 */
class KycPoiVerificationUploadFragment : KycVerificationUploadFragment() {

    private val viewModel by activityViewModels<KycPoiVerificationViewModel>()

    companion object {
        fun newInstance() = KycPoiVerificationUploadFragment()
    }

    override fun submit(picked: List<KycUploadBean>) {
        if (picked.size < adapter.data.size) {
            ToastUtils.showToast(getString(R.string.upload_your_id_to_proceed))
            return
        }
        viewModel.uploadList = picked.toMutableList()
        viewModel.submitKycVerification()
    }
}
