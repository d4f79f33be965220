/*
 * Hosts two tabs on the K-line screen, one for open positions and one for pending orders, using
 * child fragments in a ViewPager bound to a TabLayout through TabHelper. The open-positions
 * fragment receives the current symbol and a K-line flag as arguments. The fragment also keeps
 * mSymbol in step with KLineViewModel through an EventBus subscription that is registered in
 * onRestoreData and removed in onDestroy.
 */
package cn.com.torrovo.trade.fragment.kchart

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.trade.fragment.order.OpenTradesFragment
import cn.com.torrovo.trade.model.KLineViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.IndicatorStyle
import unnamed.KLineOrdersBinding
import unnamed.TabHelper

/**
 * 持仓单 挂单
 */
class KLineOrdersFragment : BaseMvvmBindingFragment<KLineOrdersBinding>() {

    private val klineViewModel by activityViewModels<KLineViewModel>()

    private var mSymbol = ""
    /**
     * Cleared before it is refilled so that running setupTabs again does not add duplicate titles.
     */
    private val tabTitles = arrayListOf<String>()

    override fun initView() {
        setupTabs()
    }

    private fun setupTabs() {
        val fragments = arrayListOf<Fragment>()
        // The symbol is fixed into the arguments when the tabs are built; the switch-product
        // handler below does not rebuild this bundle.
        val bundle = Bundle().apply {
            putString("param_product_name", klineViewModel.symbol)
            putBoolean("isKline", true)
        }
        // The child fragments are lazy properties, so repeated setup reuses the same two instances
        // rather than creating new ones.
        fragments.add(openTradesFragment.apply { this.arguments = bundle })
        fragments.add(pendingOrdersFragment)

        tabTitles.clear()
        tabTitles.add(getString(R.string.positions))
        tabTitles.add(getString(R.string.pending_orders))

        TabHelper.setupViewPager(binding.viewPager, fragments, tabTitles, childFragmentManager, this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, tabTitles, IndicatorStyle.LINE_INDICATOR)
    }

    companion object {
        fun newInstance(): KLineOrdersFragment {
            return KLineOrdersFragment()
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        mSymbol = klineViewModel.symbol
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    val openTradesFragment: OpenTradesFragment by lazy { OpenTradesFragment() }
    val pendingOrdersFragment: KLinePendingOrderFragment by lazy { KLinePendingOrderFragment.newInstance() }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(tag: String) {
        when (tag) {
            "event_kline_switch_product" -> { //k线切换产品
                // Only the stored symbol is updated here; the child fragments and their arguments
                // are left unchanged.
                mSymbol = klineViewModel.symbol
            }
        }
    }
}
