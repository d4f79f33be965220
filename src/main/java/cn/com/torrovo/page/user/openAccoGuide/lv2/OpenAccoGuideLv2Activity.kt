/*
 * Builds the Lv2 account-opening flow from two pages on the shared guide activity: the ID-details
 * page first, then the upload page. Each page takes the tab title and the icon pair at its own
 * index. The view model is scoped to this activity, and initParam copies the fromWallet extra into
 * it.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv2.vm.OpenLv2ViewModel

/**
 * Lv2 of account opening, the proof of identity: the ID type and number, then its photos.
 */
class OpenAccoGuideLv2Activity : OpenAccoGuideBaseActivity<OpenLv2ViewModel>() {

    override fun createViewModel() = ViewModelProvider(this)[OpenLv2ViewModel::class.java]

    override fun initParam() {
        super.initParam()
        // A missing bundle or a missing key leaves fromWallet false.
        viewModel.fromWallet = intent.extras?.getBoolean("fromWallet", false) == true
    }

    override fun createFragments(): Array<Fragment> = arrayOf(
        OpenLv2IdInfoFragment(),
        OpenLv2UploadFragment()
    )

    // Titles and icons follow createFragments by index.
    override fun getTabTitles() = arrayOf(
        getString(R.string.id_type),
        getString(R.string.upload_id),
    )

    override fun getTabIconResIds() = arrayOf(
        arrayOf(R.attr.imgOpenStepPersonal, R.attr.imgOpenStepUnSelectedPersonal),
        arrayOf(R.attr.imgOpenStepDeclaration, R.attr.imgOpenStepUnSelectedDeclaration),
    )

    override fun getTitleText() = getString(R.string.lv2_account_opening)

    override fun getSubtitle() = getString(R.string.proof_of_identity)
}
