/*
 * Moves names both ways between the screen and the activity-shared identity view model. Saved data
 * arriving on poiDataResultLiveData fills the empty fields. Next writes the typed names into
 * poiParamsMap and then fires the next event.
 */
package cn.com.torrovo.ui.card.kyc.fragment

import androidx.fragment.app.activityViewModels
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.kyc.KycPoiDataResultBean
import cn.com.torrovo.ui.card.kyc.vm.KycPoiVerificationViewModel
import cn.com.torrovo.R
import unnamed.FragmentKycPoiApplicantBinding
import unnamed.ToastUtils
import unnamed.ViewClickUtils

/**
 * Identity step 1: the applicant's first and last name, filled from the saved data when there is
 * some. Next stores them and moves on; a missing one is named.
 */
class KycPoiVerificationApplicantFragment : BaseMvvmBindingFragment<FragmentKycPoiApplicantBinding>() {

    /**
     * Scoped to the activity, so the later identity steps see the same poiParamsMap.
     */
    private val viewModel by activityViewModels<KycPoiVerificationViewModel>()

    companion object {
        fun newInstance() = KycPoiVerificationApplicantFragment()
    }

    override fun initView() {
        ViewClickUtils.clickNoRepeat(binding.tvNext) {
            val firstName = binding.etFirstName.text.toString().trim()
            val lastName = binding.etLastName.text.toString().trim()
            // The first name is checked first. If both are blank, the toast asks for the first
            // name and nothing is stored.
            if (firstName.isEmpty() || lastName.isEmpty()) {
                ToastUtils.showToast(getString(if (firstName.isEmpty()) R.string.please_enter_your_first_name else R.string.please_enter_your_last_name))
                return@clickNoRepeat
            }
            // Unlike the address flow, the map is written in place. Pressing Next again overwrites
            // the same two keys.
            viewModel.poiParamsMap[KycPoiVerificationViewModel.POI_PARAMS_KEY_FIRST_NAME] = firstName
            viewModel.poiParamsMap[KycPoiVerificationViewModel.POI_PARAMS_KEY_LAST_NAME] = lastName
            viewModel.nextLiveData.value = Unit
        }
    }

    override fun initListener() {
        // Tied to the view's lifecycle, so updates stop when the view is destroyed. A new view
        // gets the latest value again, which refills empty fields on return to this step.
        viewModel.poiDataResultLiveData.observe(viewLifecycleOwner) {
            // A null value or a value of any other type is ignored.
            val data = it as? KycPoiDataResultBean ?: return@observe
            // Only empty fields are filled, so a name the user has already typed is never replaced
            // by saved data.
            if (binding.etFirstName.text.isNullOrEmpty()) binding.etFirstName.setText(data.firstName.orEmpty())
            if (binding.etLastName.text.isNullOrEmpty()) binding.etLastName.setText(data.lastName.orEmpty())
        }
    }
}
