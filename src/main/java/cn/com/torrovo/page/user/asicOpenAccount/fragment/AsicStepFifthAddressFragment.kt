package cn.com.torrovo.page.user.asicOpenAccount.fragment

import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.user.asicOpenAccount.activity.DocumentType
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicUploadActivity
import unnamed.FragmentAsicStepFifthBinding

/**
 * ASIC step five, second page: the kind of proof of address (bank statement, utility bill or
 * letter), which opens its upload page. isFirstPage: the screen was opened at this page, as when a
 * withdrawal asks for a proof of address.
 */
class AsicStepFifthAddressFragment : BaseMvvmBindingFragment<FragmentAsicStepFifthBinding>() {

    companion object {
        fun newInstance(isFirstPage: Boolean): AsicStepFifthAddressFragment =
            AsicStepFifthAddressFragment().apply { arguments = bundleOf("isFirstPage" to isFirstPage) }
    }

    // 从出金进入时直接是本页，上传为出金补交地址证明
    private val isFromWithdraw: Boolean
        get() = arguments?.getBoolean("isFirstPage", false) == true

    override fun initView() {
        binding.tvTitle.text = getString(R.string.proof_of_address)
        binding.tvDocument1.text = getString(R.string.upload_bank_statement)
        binding.tvDocument2.text = getString(R.string.upload_utility_bills)
        binding.tvDocument3.text = getString(R.string.upload_letter)
    }

    override fun initListener() {
        super.initListener()
        binding.tvDocument1.setOnClickListener { OpenAccoAsicUploadActivity.start(context, DocumentType.BANK_STATEMENT, isFromWithdraw) }
        binding.tvDocument2.setOnClickListener { OpenAccoAsicUploadActivity.start(context, DocumentType.UTILITY_BILL, isFromWithdraw) }
        binding.tvDocument3.setOnClickListener { OpenAccoAsicUploadActivity.start(context, DocumentType.LETTER, isFromWithdraw) }
    }
}
