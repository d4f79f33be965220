/*
 * Shows the ID types from getAccountSelect as a two-column grid and keeps the chosen one in the
 * activity-scoped OpenLv2ViewModel. On Next it saves the type and number, then switches the
 * activity to the upload tab. OpenLv2UploadFragment shares that view model and resends
 * selectedIDType and idSerialNum with the photo paths, so both must be set here first. The saving
 * flag ties each save result to a click on Next.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.data.account.AccoSelectData
import cn.com.torrovo.data.account.AccoSelectItem
import cn.com.torrovo.data.account.SaveProcessData
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv2.vm.OpenLv2ViewModel
import cn.com.torrovo.profile.adapter.SelectBean
import unnamed.FragmentOpenLvDocInfoBinding
import unnamed.LabelSelectAdapter
import unnamed.ToastUtils

/**
 * Lv2 step one: the type of ID document and its number, saved before the photos are taken.
 */
class OpenLv2IdInfoFragment : BaseFragment() {

    val binding: FragmentOpenLvDocInfoBinding by lazy { FragmentOpenLvDocInfoBinding.inflate(layoutInflater) }

    private val viewModel: OpenLv2ViewModel by lazy {
        ViewModelProvider(requireActivity()).get(OpenLv2ViewModel::class.java)
    }

    private val idTypes = mutableListOf<AccoSelectItem>()
    private val typeAdapter = LabelSelectAdapter<SelectBean>()

    // 只处理本页点击 Next 发起的保存结果
    private var saving = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun initView() {
        super.initView()
        binding.tvOptionsTitle.text = getString(R.string.id_type)
        binding.rvOptions.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvOptions.adapter = typeAdapter
        binding.etFirst.hint = getString(R.string.id_number)
        binding.etSecond.visibility = View.GONE
    }

    override fun initListener() {
        super.initListener()
        viewModel.accountSelectLiveData.observe(viewLifecycleOwner) { result ->
            idTypes.clear()
            idTypes.addAll((result as? AccoSelectData)?.data?.accountIdTypeList.orEmpty())
            typeAdapter.setList(idTypes.map { SelectBean(it.displayName.orEmpty(), it.id?.toString()) })
            // Re-selects the type already stored in the view model when the list reloads. With no
            // match, indexOfFirst gives -1 and coerceAtLeast picks index 0. With an empty list,
            // getOrNull leaves selectedIDType null.
            selectType(idTypes.indexOfFirst { it.id == viewModel.selectedIDType?.id }.coerceAtLeast(0))
        }
        viewModel.saveProcessLiveData1.observe(viewLifecycleOwner) { result ->
            if (!saving) return@observe
            // The flag is cleared before branching, so a failed save needs another click on Next
            // to retry.
            saving = false
            val data = result as? SaveProcessData
            // Tab 1 is OpenLv2UploadFragment, the second entry of the activity's createFragments.
            if (data?.code == "200") {
                (activity as? OpenAccoGuideBaseActivity<*>)?.selectTab(1)
            } else {
                ToastUtils.showToast(data?.msg)
            }
        }
        typeAdapter.setOnItemClickListener { _, _, position -> selectType(position) }
        binding.tvNext.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        viewModel.getAccountSelect()
    }

    /**
     * Keeps the adapter highlight and the view model's selection in step. An out-of-range position
     * sets selectedIDType to null.
     */
    private fun selectType(position: Int) {
        typeAdapter.selectedPosition = position
        typeAdapter.notifyDataSetChanged()
        viewModel.selectedIDType = idTypes.getOrNull(position)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.tvNext) return
        val number = binding.etFirst.text.toString().trim()
        val type = viewModel.selectedIDType
        if (type == null || number.isEmpty()) {
            ToastUtils.showToast(getString(R.string.id_number))
            return
        }
        // Stored before the request so the upload step can resend the same number with the photo
        // paths.
        viewModel.idSerialNum = number
        saving = true
        // A type without an id is sent as 0.
        viewModel.saveProcessID3(
            hashMapOf(
                "apiVersion" to 2,
                "step" to "5",
                "idType" to (type.id ?: 0),
                "idSerialNum" to number
            )
        )
    }
}
