/*
 * Fixes the binding and view model types of the pending-list base, and after the base
 * setupDetailsText it runs applyTextStyle on the header's tvTip.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import cn.com.torrovo.signals.stsignal.center.vm.StAgentLinkViewModel
import unnamed.FragmentRecyclerBinding
import unnamed.applyTextStyle

class StAgentLinkPendingFragment: StAgentLinkPendingFragmentMain<FragmentRecyclerBinding, StAgentLinkViewModel>() {

    override fun setupDetailsText() {
        super.setupDetailsText()
        headerBinding.tvTip.applyTextStyle()
    }

}
