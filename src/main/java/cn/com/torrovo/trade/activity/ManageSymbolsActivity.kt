/*
 * Hosts two tabs, my symbols and add symbols, in a view pager bound to a tab layout with a line
 * indicator. The fragments and titles lists are filled in matching order before TabHelper wires
 * them. Every onResume asks both fragments to refresh their data.
 */
package cn.com.torrovo.trade.activity

import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.trade.fragment.managesymbols.NewAddSymbolsFragment
import cn.com.torrovo.trade.fragment.managesymbols.NewMySymbolsFragment
import unnamed.ActivityManageSymbolsBinding
import unnamed.IndicatorStyle
import unnamed.TabHelper

class ManageSymbolsActivity : BaseMvvmBindingActivity<ActivityManageSymbolsBinding>() {

    /**
     * Entry i of fragments pairs with titles[i], so both lists must be added to in the same order.
     */
    val fragments: MutableList<Fragment> = ArrayList()
    val titles = ArrayList<String>()

    override fun initView() {
        titles.add(getString(R.string.my_symbols))
        titles.add(getString(R.string.add_symbols))

        fragments.add(NewMySymbolsFragment())
        fragments.add(NewAddSymbolsFragment())

        TabHelper.setupViewPager(
            binding.viewPager,
            fragments,
            titles,
            supportFragmentManager,
            this
        )
        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.viewPager,
            titles,
            IndicatorStyle.LINE_INDICATOR
        )
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.titleBar.setBackClickListener{
            closeActivity()
        }
    }

    override fun onResume() {
        // This also runs on the first resume, so both fragments refresh even right after initView
        // has created them.
        super.onResume()
        for (fragment in fragments){
            if (fragment is NewMySymbolsFragment){
                fragment.refreshData()
            }
            if (fragment is NewAddSymbolsFragment){
                fragment.refreshData()
            }
        }
    }

    private fun closeActivity(){
        finish()
    }
}
