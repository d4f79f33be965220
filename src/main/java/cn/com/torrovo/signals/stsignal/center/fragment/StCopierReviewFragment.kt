package cn.com.torrovo.signals.stsignal.center.fragment

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import unnamed.FragmentStCopierReviewBinding
import unnamed.IndicatorStyle
import unnamed.TabHelper

/**
 * The copier review tab of the signal centre: copy requests waiting for review, approved and
 * rejected, one page each.
 */
class StCopierReviewFragment : BaseMvvmBindingFragment<FragmentStCopierReviewBinding>() {

    private val fragments = arrayListOf(
        StCopierReviewApprovedFragment.newInstance(0),
        StCopierReviewApprovedFragment.newInstance(1),
        StCopierReviewApprovedFragment.newInstance(2),
    )

    override fun initView() {
        val titles = arrayListOf(
            getString(R.string.pending_review), getString(R.string.approved), getString(R.string.rejected)
        )
        TabHelper.setupViewPager(binding.viewPager, fragments, titles, childFragmentManager, this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, titles, IndicatorStyle.LINE_INDICATOR)
    }

    /** Reloads the first page of the list that is shown. */
    fun refreshCurrentTab() {
        if (view == null) return
        fragments.getOrNull(binding.viewPager.currentItem)?.takeIf { it.isAdded }?.loadPage(true)
    }
}
