/*
 * Stores the typed document type in the activity-shared address view model, both as the selected
 * item and under the document-type key, then fires the next event. Blank input makes Next do
 * nothing and gives no message.
 */
package cn.com.torrovo.ui.card.kyc.fragment

import androidx.fragment.app.activityViewModels
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.ui.card.kyc.vm.KycPoaVerificationViewModel
import unnamed.FragmentKycPoaDocumentBinding
import unnamed.SelectItem
import unnamed.ViewClickUtils

/**
 * Address step 2: the type of the proof-of-address document. Next stores it and moves on.
 */
class KycPoaVerificationDocumentFragment : BaseMvvmBindingFragment<FragmentKycPoaDocumentBinding>() {

    private val viewModel by activityViewModels<KycPoaVerificationViewModel>()

    companion object {
        fun newInstance() = KycPoaVerificationDocumentFragment()
    }

    override fun initView() {
        ViewClickUtils.clickNoRepeat(binding.tvNext) {
            val documentType = binding.etDocumentType.text.toString().trim()
            if (documentType.isEmpty()) return@clickNoRepeat
            // The same text is used for both arguments of SelectItem.
            viewModel.selectItem = SelectItem(documentType, documentType)
            // The merge replaces any earlier document type and keeps the fields from step 1.
            viewModel.poaParamsMap = viewModel.poaParamsMap +
                (KycPoaVerificationViewModel.POA_PARAMS_KEY_DOCUMENT_TYPE to documentType)
            viewModel.nextLiveData.value = Unit
        }
    }
}
