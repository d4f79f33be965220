/*
 * Shows the account's history in two tabs, positions and funding, each a fragment in a view pager
 * linked to a tab layout. The toolbar title combines the account type and number, and switching
 * tabs logs an analytics event naming the tab shown.
 */
package cn.com.torrovo.history.ui

import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import unnamed.UserSession
import unnamed.ActivityHistoryBinding
import unnamed.AnalyticsTracker
import unnamed.IndicatorStyle
import unnamed.TabHelper

class HistoryActivity : BaseMvvmBindingActivity<ActivityHistoryBinding>() {

    /**
     * Titles and fragments are paired by index, and the tab callback's positions 0 and 1 assume
     * this same order.
     */
    val titles by lazy { arrayListOf(
        getString(R.string.position_history),
        getString(R.string.funding_history)
    ) }

    val fragments by lazy {
        arrayListOf<Fragment>(
            HistoryPositionFragment(),
            HistoryFundingFragment(),
        )
    }

    override fun initView() {
        // The first matching branch wins, so the copy trading label takes precedence over demo.
        val label = when {
            UserSession.isStAccount() -> "Copy Trading"
            UserSession.isDemo() -> getString(R.string.demo)
            else -> getString(R.string.live)
        }
        val accountNumber = UserSession.getAccountNo()
        binding.b.setTitle("$label | $accountNumber")

        TabHelper.setupViewPager(
            binding.d,
            fragments = fragments,
            titles = titles,
            fragmentManager = supportFragmentManager,
            lifecycleOwner = this,
            null
        )

        TabHelper.bindTabLayout(
            binding.c,
            viewPager = binding.d,
            titles = titles,
            indicatorStyle = IndicatorStyle.LINE_INDICATOR
        ) { position ->
            when(position) {
                0 -> AnalyticsTracker.logEvent("Position History")
                1 -> AnalyticsTracker.logEvent("Funding History")
            }
        }
    }
}
