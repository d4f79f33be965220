/*
 * Collects the residential address and city in the shared document-info layout, with its options
 * grid hidden. It keeps both values in the activity-scoped OpenLv3ViewModel and moves to the
 * upload tab. Nothing is sent to the server here; OpenLv3UploadFragment submits both values with
 * the photos.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv3.vm.OpenLv3ViewModel
import unnamed.FragmentOpenLvDocInfoBinding
import unnamed.ToastUtils

/**
 * Lv3 step one: the residential address and city, submitted with the proof of address.
 */
class OpenLv3AddressFragment : BaseFragment() {

    val binding: FragmentOpenLvDocInfoBinding by lazy { FragmentOpenLvDocInfoBinding.inflate(layoutInflater) }

    private val viewModel: OpenLv3ViewModel by lazy {
        ViewModelProvider(requireActivity()).get(OpenLv3ViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun initView() {
        super.initView()
        binding.tvOptionsTitle.text = getString(R.string.address_verification)
        binding.rvOptions.visibility = View.GONE
        binding.etFirst.hint = getString(R.string.address)
        binding.etSecond.hint = getString(R.string.city)
        // Refills the fields from the view model, so values entered before reappear when the view
        // is rebuilt on returning to this tab.
        binding.etFirst.setText(viewModel.inputAddress.orEmpty())
        binding.etSecond.setText(viewModel.inputCityResidence.orEmpty())
    }

    override fun initListener() {
        super.initListener()
        binding.tvNext.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.tvNext) return
        val address = binding.etFirst.text.toString().trim()
        val city = binding.etSecond.text.toString().trim()
        if (address.isEmpty() || city.isEmpty()) {
            // Only the first empty field is named; when both are empty, the address hint is shown.
            ToastUtils.showToast(getString(if (address.isEmpty()) R.string.address else R.string.city))
            return
        }
        // Saved only after both fields pass the check. The upload step reads these two values when
        // it submits.
        viewModel.inputAddress = address
        viewModel.inputCityResidence = city
        (activity as? OpenAccoGuideBaseActivity<*>)?.selectTab(1)
    }
}
