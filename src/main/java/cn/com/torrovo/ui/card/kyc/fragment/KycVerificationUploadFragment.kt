package cn.com.torrovo.ui.card.kyc.fragment

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.kyc.KycUploadBean
import unnamed.FragmentKycPoiUploadBinding
import unnamed.KycPoiUploadAdapter
import unnamed.ViewClickUtils

/**
 * Step 3 of a document check (identity or address): a picture of each side of the document. A tap
 * on a slot picks an image, the close icon empties it; submit hands the picked ones to [submit].
 */
abstract class KycVerificationUploadFragment : BaseMvvmBindingFragment<FragmentKycPoiUploadBinding>() {

    protected val adapter = KycPoiUploadAdapter()
    private var pickingIndex = -1

    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val item = adapter.data.getOrNull(pickingIndex) ?: return@registerForActivityResult
        if (uri == null) return@registerForActivityResult
        item.uri = uri
        item.type = requireContext().contentResolver.getType(uri)?.substringAfterLast('/')
        adapter.notifyItemChanged(pickingIndex)
    }

    /** Uploads [picked] (the slots that hold a picture) and sends the verification. */
    abstract fun submit(picked: List<KycUploadBean>)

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
            submit(adapter.data.filter { it.uri != null || !it.path.isNullOrEmpty() })
        }
    }
}
