/*
 * Fixes the binding and view model types of the approved-list base, and after the base builds the
 * header tip it runs applyTextStyle on tvTip.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import cn.com.torrovo.signals.stsignal.center.vm.StAgentLinkViewModel
import unnamed.StAgentLinkListBinding
import unnamed.applyTextStyle

class StAgentLinkApprovedFragment: StAgentLinkApprovedFragmentMain<StAgentLinkListBinding, StAgentLinkViewModel>() {

    override fun setupDetailsText() {
        super.setupDetailsText()
        headerBinding.tvTip.applyTextStyle()
    }

}
