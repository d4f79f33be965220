/*
 * Collects the address fields of the first step into the view model shared by the activity's
 * address steps, then fires its next event. Country, city and street address must not be blank;
 * nationality is not checked and may be stored empty.
 */
package cn.com.torrovo.ui.card.kyc.fragment

import androidx.fragment.app.activityViewModels
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.ui.card.kyc.vm.KycPoaVerificationViewModel
import unnamed.FragmentKycPoaApplicantBinding
import unnamed.ViewClickUtils

/**
 * Address step 1: nationality, country, city and street address. Next stores them and moves on.
 */
class KycPoaVerificationApplicantFragment : BaseMvvmBindingFragment<FragmentKycPoaApplicantBinding>() {

    /**
     * Scoped to the activity, so this step and the document and upload steps all read and write
     * the same poaParamsMap.
     */
    private val viewModel by activityViewModels<KycPoaVerificationViewModel>()

    companion object {
        fun newInstance() = KycPoaVerificationApplicantFragment()
    }

    override fun initView() {
        ViewClickUtils.clickNoRepeat(binding.tvNext) {
            val country = binding.etCountry.text.toString().trim()
            val city = binding.etCity.text.toString().trim()
            val address = binding.etAddress.text.toString().trim()
            // A blank field gives no message. The click just ends and leaves the map as it was.
            if (country.isEmpty() || city.isEmpty() || address.isEmpty()) return@clickNoRepeat
            // The map is replaced with a merged copy. The new values win for these four keys and
            // other keys are kept, so pressing Next again after going back overwrites earlier
            // values.
            viewModel.poaParamsMap = viewModel.poaParamsMap + mapOf(
                KycPoaVerificationViewModel.POA_PARAMS_KEY_NATIONALITY to binding.etNationality.text.toString().trim(),
                KycPoaVerificationViewModel.POA_PARAMS_KEY_COUNTRY to country,
                KycPoaVerificationViewModel.POA_PARAMS_KEY_CITY to city,
                KycPoaVerificationViewModel.POA_PARAMS_KEY_ADDRESS to address,
            )
            // Set only after the map is stored, so observers of the next event already see the new
            // address.
            viewModel.nextLiveData.value = Unit
        }
    }
}
