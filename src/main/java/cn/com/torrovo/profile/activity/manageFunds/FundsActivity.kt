/*
 * Customises the funds history screen so that its empty-state view shows a deposit prompt as the
 * hint and "no records" as the title.
 */
package cn.com.torrovo.profile.activity.manageFunds

import cn.com.torrovo.R
import cn.com.torrovo.profile.viewmodel.FundsViewModel
import unnamed.FundsBinding
import unnamed.HistoryNoDataStubBinding

class FundsActivity : FundsActivityMain<FundsBinding, FundsViewModel>() {

    override fun initView() {
        super.initView()
        // This is set after super.initView(), so it takes the place of the base listener, which
        // sets only the hint.
        binding.vsNoData.setOnInflateListener { _, inflated ->
            val emptyBinding = HistoryNoDataStubBinding.bind(
                inflated
            )
            emptyBinding.noDataView.setHintMessage(getString(R.string.make_deposit_info))
            emptyBinding.noDataView.setTitle(getString(R.string.no_records_found))
        }
    }
}
