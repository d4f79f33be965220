/*
 * Hosts a pending tab and an approved tab in a ViewPager2 bound to a TabLayout, and passes refresh
 * requests on to them. setupTabs creates both child fragments and keeps them as fields, so
 * refreshCurrentTab and the observer can reach them later. A value of 1 on the activity-scoped
 * view model's refreshAgentLinkListLiveData jumps to the approved tab without animation and
 * reloads it.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import unnamed.IndicatorStyle
import unnamed.StAgentLinkFragmentBinding
import unnamed.TabHelper
import unnamed.initFragments

class StAgentLinkFragment: BaseMvvmBindingFragment<StAgentLinkFragmentBinding>() {

    private var pendingFragment: StAgentLinkPendingFragment? = null
    private var approvedFragment: StAgentLinkApprovedFragment? = null
    /**
     * Scoped to the activity, so a value posted by another screen in the same activity reaches
     * this observer.
     */
    private val viewModel by activityViewModels<StSignalCenterViewModel>()

    override fun initListener() {
        viewModel.refreshAgentLinkListLiveData.observe(this){
            // switch to the approved tab and reload it
            if(it==1){
                binding.viewPager2.setCurrentItem(1,false)
                approvedFragment?.refreshData()
            }
        }
    }


    override fun initView() {
        setupTabs()
    }

    private fun setupTabs(){
        val list = ArrayList<Fragment>()
        // The add order fixes the tab indexes used in refreshCurrentTab: 0 is pending and 1 is
        // approved.
        pendingFragment=StAgentLinkPendingFragmentMain.newInstance()
        pendingFragment?.let { list.add(it) }
        approvedFragment=StAgentLinkApprovedFragmentMain.create()
        approvedFragment?.let { list.add(it) }
        val strings = ArrayList<String>()
        strings.add(getString(R.string.pending))
        strings.add(getString(R.string.approved))
        binding.viewPager2.initFragments(list,strings,childFragmentManager,this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager2,strings,IndicatorStyle.WRAP_INDICATOR)
    }

    fun refreshCurrentTab(){
        if(isViewDestroyed()){
            return
        }
        // Only the visible tab reloads; any other index does nothing.
        when(binding.viewPager2.currentItem){
            0->pendingFragment?.refreshData()
            1->approvedFragment?.refreshData()
        }
    }
}
