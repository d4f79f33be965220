package cn.com.torrovo.page.user.asicOpenAccount.fragment

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.user.asicOpenAccount.activity.DocumentType
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicUploadActivity
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import unnamed.FragmentAsicStepFifthBinding

/**
 * ASIC step five, first page: the kind of proof of identity (passport, driver's licence or other
 * photo ID), which opens its upload page. Hidden until the step's data say the in-app upload is
 * used (uiVisible, or the view model's notice).
 */
class AsicStepFifthIdentifyFragment : BaseMvvmBindingFragment<FragmentAsicStepFifthBinding>() {

    private val viewModel: OpenAccoAsicViewModel by activityViewModels()

    companion object {
        fun newInstance(uiVisible: Boolean): AsicStepFifthIdentifyFragment =
            AsicStepFifthIdentifyFragment().apply { arguments = bundleOf("uiVisible" to uiVisible) }
    }

    override fun initView() {
        binding.layoutContent.visibility =
            if (arguments?.getBoolean("uiVisible", false) == true) View.VISIBLE else View.INVISIBLE
        binding.tvTitle.text = getString(R.string.proof_of_identity)
        binding.tvDocument1.text = getString(R.string.upload_passport)
        binding.tvDocument2.text = getString(R.string.upload_drivers_licence)
        binding.tvDocument3.text = getString(R.string.upload_id)
    }

    override fun initListener() {
        super.initListener()
        viewModel.showStep5UiNotify.observe(viewLifecycleOwner) {
            binding.layoutContent.visibility = View.VISIBLE
        }
        binding.tvDocument1.setOnClickListener { OpenAccoAsicUploadActivity.start(context, DocumentType.PASSPORT) }
        binding.tvDocument2.setOnClickListener { OpenAccoAsicUploadActivity.start(context, DocumentType.DRIVERS_LICENSE) }
        binding.tvDocument3.setOnClickListener { OpenAccoAsicUploadActivity.start(context, DocumentType.GOVERNMENT_PHOTO) }
    }
}
