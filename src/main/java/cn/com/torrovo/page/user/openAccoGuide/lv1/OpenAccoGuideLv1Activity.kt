/*
 * Hosts the three-step level-1 account opening flow: personal information, account configuration
 * and personal declaration. The fragments, the tab titles and the icon pairs are listed in the
 * same order, so the entries at each index belong to the same tab. initParam reads the extras that
 * the fragments and the view model need.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.vm.OpenLv1ViewModel
import unnamed.ifNull

class OpenAccoGuideLv1Activity : OpenAccoGuideBaseActivity<OpenLv1ViewModel>() {
    /**
     * Nullable because getBoolean is called through extras?, which gives null when the intent
     * carries no extras bundle. The value is then passed to the configuration fragment.
     */
    private var copyTradingSelected: Boolean? = false
    override fun createViewModel() = ViewModelProvider(this)[OpenLv1ViewModel::class.java]

    override fun initParam() {
        super.initParam()
        copyTradingSelected = intent.extras?.getBoolean("isSelectedCopyTrading", false)
        // fromWallet is true only when the extra is present and set to true.
        viewModel.fromWallet = intent.extras?.getBoolean("fromWallet", false) == true
    }

    override fun createFragments(): Array<Fragment> {
        return arrayOf(
            OpenLv1PersInfoFragment.newInstance(),
            OpenLv1AccoConfFragmentMain.newInstance(copyTradingSelected),
            OpenLv1PersDeclFragment.createInstance()
        )
    }

    override fun getTabTitles() = arrayOf(
        getString(R.string.personal_n_information),
        getString(R.string.account_n_configuration),
        getString(R.string.personal_n_declaration),
    )

    /**
     * Each inner pair holds the selected icon attribute and then the unselected one, for the tab
     * at the same index.
     */
    override fun getTabIconResIds() = arrayOf(
        arrayOf(
            R.attr.imgOpenStepPersonal, R.attr.imgOpenStepUnSelectedPersonal
        ),
        arrayOf(
            R.attr.imgOpenStepAccount, R.attr.imgOpenStepUnSelectedAccount
        ),
        arrayOf(
            R.attr.imgOpenStepDeclaration, R.attr.imgOpenStepUnSelectedDeclaration
        ),
    )

    override fun getTitleText() = getString(R.string.lv1_account_opening)

    override fun getSubtitle() = getString(R.string.open_account_annotation_title)

    override fun selectInitialTab() {
        super.selectInitialTab()
        if (intent == null) {
            return
        }
        // The index defaults to -1. Only 1 or 2 switches the tab, so a missing, 0 or out-of-range
        // value keeps the tab that super selected. For example, 2 opens the declaration tab.
        val index = intent?.extras?.getInt("index", -1).ifNull(-1)
        if (index in 1..2) {
            selectTab(index)
        }
    }
}
