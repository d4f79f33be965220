/*
 * Shows the provider's strategies in three pager pages. The public and delisted pages are filled
 * from the server list, and the drafts page from locally stored drafts. refreshData asks the view
 * model for the list, and its LiveData stores the result and pushes it to the pages. The
 * activity-wide view model lets other signal-centre screens trigger a reload and choose a page.
 * The three page fragments are created with this fragment and handed to the pager, so updates go
 * straight to those same instances.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.strategy.StProfileStrategiesBean
import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import cn.com.torrovo.signals.stsignal.center.vm.StStrategiesViewModel
import unnamed.FragmentStStrategiesBinding
import unnamed.IndicatorStyle
import unnamed.TabHelper

/**
 * The strategies tab of the signal centre: the provider's public, delisted and draft strategies,
 * one page each. The page given to newInstance is shown first.
 */
class StStrategiesFragment : BaseMvvmBindingFragment<FragmentStStrategiesBinding>() {

    private val viewModel by viewModels<StStrategiesViewModel>()
    /**
     * This view model is scoped to the activity and shared with the other signal-centre screens,
     * which post refresh codes on it.
     */
    private val signalCenterViewModel by activityViewModels<StSignalCenterViewModel>()

    /**
     * These must be the same instances given to the pager in initView, since showStrategies
     * updates them directly.
     */
    private val publicFragment = StStrategiesPublicFragment.newInstance(0)
    private val delistedFragment = StStrategiesPublicFragment.newInstance(1)
    private val draftFragment = StStrategiesPublicFragment.newInstance(2)

    /** The last list of the provider's strategies; null until loaded. */
    private var strategiesData: StProfileStrategiesBean? = null

    companion object {
        fun newInstance(tabIndex: Int): StStrategiesFragment = StStrategiesFragment().apply {
            arguments = Bundle().apply { putInt("tab_index", tabIndex) }
        }
    }

    fun getStrategiesData(): StProfileStrategiesBean? = strategiesData

    override fun initView() {
        val fragments = arrayListOf(publicFragment, delistedFragment, draftFragment)
        val titles = arrayListOf(getString(R.string._public), getString(R.string.delisted), getString(R.string.drafts))
        TabHelper.setupViewPager(binding.viewPager, fragments, titles, childFragmentManager, this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, titles, IndicatorStyle.LINE_INDICATOR)
        // The page opens without animation. With no arguments it opens the public page, 0.
        binding.viewPager.setCurrentItem(arguments?.getInt("tab_index", 0) ?: 0, false)
    }

    override fun initData() {
        super.initData()
        refreshData()
    }

    override fun initListener() {
        super.initListener()
        // A value that is not a StProfileStrategiesBean becomes null and empties the public and
        // delisted pages.
        viewModel.getStrategyListLiveData().observe(viewLifecycleOwner) { data ->
            strategiesData = data as? StProfileStrategiesBean
            showStrategies()
        }
        // 1: published, 2: delisted, 3: saved as draft; 0 refreshes in place.
        signalCenterViewModel.refreshStrategyListLiveData.observe(viewLifecycleOwner) { code ->
            refreshData()
            // For example, code 2 reloads and switches to the delisted page at index 1. Any other
            // code only reloads.
            when (code) {
                1 -> binding.viewPager.setCurrentItem(0, false)
                2 -> binding.viewPager.setCurrentItem(1, false)
                3 -> binding.viewPager.setCurrentItem(2, false)
            }
        }
    }

    private fun showStrategies() {
        publicFragment.updateList(strategiesData?.publicStrategies.orEmpty())
        delistedFragment.updateList(strategiesData?.delistedStrategies.orEmpty())
        // Drafts never come from the server response and are reread from local storage on every
        // update.
        draftFragment.updateList(SpManager.getStrategyListDraft().orEmpty())
    }

    fun refreshData() {
        viewModel.stProfileStrategyListApi()
        // Drafts are refreshed at once because they need no network call. The server lists follow
        // when the LiveData fires. The view check skips this when refreshData is called while no
        // view exists.
        if (view != null) draftFragment.updateList(SpManager.getStrategyListDraft().orEmpty())
    }
}
