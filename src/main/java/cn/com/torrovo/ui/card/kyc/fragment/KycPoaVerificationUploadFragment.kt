package cn.com.torrovo.ui.card.kyc.fragment

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.kyc.KycUploadBean
import cn.com.torrovo.ui.card.kyc.vm.KycPoaVerificationViewModel
import unnamed.FragmentKycPoaUploadBinding
import unnamed.KycPoiUploadAdapter
import unnamed.ViewClickUtils

/**
 * Address step 3: pictures of the proof-of-address document. A tap on a slot picks an image, the
 * close icon empties it; submit uploads them and sends the proof.
 */
class KycPoaVerificationUploadFragment : BaseMvvmBindingFragment<FragmentKycPoaUploadBinding>() {

    private val viewModel by activityViewModels<KycPoaVerificationViewModel>()
    private val adapter = KycPoiUploadAdapter()
    private var pickingIndex = -1

    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val item = adapter.data.getOrNull(pickingIndex) ?: return@registerForActivityResult
        if (uri == null) return@registerForActivityResult
        item.uri = uri
        item.type = requireContext().contentResolver.getType(uri)?.substringAfterLast('/')
        adapter.notifyItemChanged(pickingIndex)
    }

    companion object {
        fun newInstance() = KycPoaVerificationUploadFragment()
    }

    override fun initView() {
        binding.rvUpload.layoutManager = LinearLayoutManager(requireContext())
        binding.rvUpload.adapter = adapter
        adapter.setList(
            listOf(
                KycUploadBean(name = getString(R.string.front), isFront = true),
                KycUploadBean(name = getString(R.string.back), isFront = false),
            )
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data.getOrNull(position) ?: return@setOnItemChildClickListener
            if (view.id == R.id.ivClose) {
                item.uri = null
                item.path = null
                item.type = null
                adapter.notifyItemChanged(position)
            } else {
                pickingIndex = position
                picker.launch("image/*")
            }
        }
        ViewClickUtils.clickNoRepeat(binding.tvSubmit) {
            val picked = adapter.data.filter { it.uri != null || !it.path.isNullOrEmpty() }
            if (picked.isEmpty()) return@clickNoRepeat
            viewModel.uploadList = picked
            viewModel.submitKycPoaVerification()
        }
    }
}
