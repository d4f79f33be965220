/*
 * Reads the ID type, number, issue date and expiry into the activity-shared identity view model.
 * It then sends the type on its own event before firing the next event. Only type and number are
 * required.
 */
package cn.com.torrovo.ui.card.kyc.fragment

import androidx.fragment.app.activityViewModels
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.ui.card.kyc.vm.KycPoiVerificationViewModel
import cn.com.torrovo.R
import unnamed.FragmentKycPoiDocumentBinding
import unnamed.ToastUtils
import unnamed.ViewClickUtils

/**
 * Identity step 2: the ID document's type, number, issue date and expiry. Next stores them, tells
 * the upload step the document type, and moves on; a missing type or number is named.
 */
class KycPoiVerificationDocumentFragment : BaseMvvmBindingFragment<FragmentKycPoiDocumentBinding>() {

    private val viewModel by activityViewModels<KycPoiVerificationViewModel>()

    companion object {
        fun newInstance() = KycPoiVerificationDocumentFragment()
    }

    override fun initView() {
        ViewClickUtils.clickNoRepeat(binding.tvNext) {
            val idType = binding.etIdType.text.toString().trim()
            val idNumber = binding.etIdNumber.text.toString().trim()
            // The type is checked first. If both are blank, the toast asks for the ID type.
            if (idType.isEmpty() || idNumber.isEmpty()) {
                ToastUtils.showToast(getString(if (idType.isEmpty()) R.string.please_enter_your_id_type else R.string.please_enter_your_id_number))
                return@clickNoRepeat
            }
            viewModel.poiParamsMap[KycPoiVerificationViewModel.POI_PARAMS_KEY_ID_TYPE] = idType
            viewModel.poiParamsMap[KycPoiVerificationViewModel.POI_PARAMS_KEY_ID_NUMBER] = idNumber
            // The issue and expiry dates are not checked. Empty fields are stored as empty
            // strings.
            viewModel.poiParamsMap[KycPoiVerificationViewModel.POI_PARAMS_KEY_POI_ISSUED_DATE] =
                binding.etIssuedDate.text.toString().trim()
            viewModel.poiParamsMap[KycPoiVerificationViewModel.POI_PARAMS_KEY_POI_VALID_UNTIL] =
                binding.etValidUntil.text.toString().trim()
            // Sent before the next event. setValue delivers to active observers at once, so they
            // get the new type before the step changes.
            viewModel.uploadDocumentTypeChangeLiveData.value = idType
            viewModel.nextLiveData.value = Unit
        }
    }
}
