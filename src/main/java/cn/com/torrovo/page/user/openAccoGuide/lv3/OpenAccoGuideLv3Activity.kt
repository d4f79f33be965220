/*
 * Hosts the two Lv3 tabs over one OpenLv3ViewModel. Both fragments fetch it with
 * ViewModelProvider(requireActivity()), so the address typed in the first tab reaches the upload
 * in the second. Unlike Lv2, no intent extras are read here.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv3

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv3.vm.OpenLv3ViewModel

/**
 * Lv3 of account opening, the proof of address: the address, then the photos of the document.
 */
class OpenAccoGuideLv3Activity : OpenAccoGuideBaseActivity<OpenLv3ViewModel>() {

    /**
     * Scoped to this activity, so it is the same instance the two fragments look up.
     */
    override fun createViewModel() = ViewModelProvider(this)[OpenLv3ViewModel::class.java]

    override fun createFragments(): Array<Fragment> = arrayOf(
        OpenLv3AddressFragment(),
        OpenLv3UploadFragment()
    )

    // Titles and icons follow createFragments by index.
    override fun getTabTitles() = arrayOf(
        getString(R.string.address_verification),
        getString(R.string.proof_of_address),
    )

    /**
     * Each inner pair holds two icon attributes for one tab, in the same order as the Lv2
     * activity.
     */
    override fun getTabIconResIds() = arrayOf(
        arrayOf(R.attr.imgOpenStepPersonal, R.attr.imgOpenStepUnSelectedPersonal),
        arrayOf(R.attr.imgOpenStepDeclaration, R.attr.imgOpenStepUnSelectedDeclaration),
    )

    override fun getTitleText() = getString(R.string.lv3_account_opening)

    override fun getSubtitle() = getString(R.string.proof_of_address)
}
