/*
 * Shows the symbol-management screen as two pages, my symbols and add symbols, behind a tab bar
 * linked to a view pager. The binding is built lazily and first used when onCreate sets it as
 * content. addFragments must fill the fragment list before setupTabs hands it to the adapter.
 * setupWithViewPager rebuilds the tabs from the adapter, so the tab texts that stick are the ones
 * set on the custom views afterwards.
 */
package cn.com.selnorix.trade.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.trade.model.StManageSymbolsModel
import cn.com.selnorix.trade.presenter.StManageSymbolsPresenter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.ActivityManageSymbolsBinding
import unnamed.AddSymbolsFragment
import unnamed.MySymbolsFragment
import unnamed.ProductPagerAdapter

/**
 * 管理交易品种
 */
class StManageSymbolsActivity : BaseFrameActivity<StManageSymbolsPresenter, StManageSymbolsModel>() {
    /**
     * Lazy, so it is inflated on its first access in onCreate.
     */
    val binding: ActivityManageSymbolsBinding by lazy { inflateBinding(this) }
    /**
     * List order is page order: index 0 is my symbols and index 1 is add symbols, matching the
     * custom tab labels.
     */
    private var fragments = mutableListOf<Fragment>()

    companion object {
        /**
         * 绑定Binding
         */
        private fun inflateBinding(t: StManageSymbolsActivity): ActivityManageSymbolsBinding {
            return ActivityManageSymbolsBinding.inflate(t.layoutInflater)
        }

        /**
         * 返回键
         */
        private fun onBackClick(activity: StManageSymbolsActivity, v: View) {
            // Closes the screen, then reports the click to analytics.
            activity.finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initViews() {
        super.initViews()
        binding.layoutTitle.ivLeft.setOnClickListener {
            onBackClick(this, it)
        }
    }

    override fun addFragments() {
        super.addFragments()
        fragments.add(MySymbolsFragment())
        fragments.add(AddSymbolsFragment())
    }

    override fun setupTabs() {
        super.setupTabs()
        binding.layoutTitle.tvTitle.text = getString(R.string.manage_symbols)
        binding.tabLayout.run {
            addTab(this.newTab().setText(getString(R.string.market_execution)))
            addTab(this.newTab().setText(getString(R.string.pending_orders)))
        }
        // The adapter receives the list filled by addFragments, so pages only appear if that ran
        // first.
        binding.viewPager.adapter = ProductPagerAdapter(supportFragmentManager, fragments)
        // This replaces the two tabs added above with tabs taken from the adapter's pages.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Custom views are attached after linking, because linking would discard views set on the
        // earlier tabs.
        binding.tabLayout.getTabAt(0)?.setCustomView(R.layout.new_order_table_layout)
        binding.tabLayout.getTabAt(0)?.customView?.findViewById<TextView>(R.id.tvTab)?.text = getString(R.string.my_symbols)
        binding.tabLayout.getTabAt(1)?.setCustomView(R.layout.new_order_table_layout)
        binding.tabLayout.getTabAt(1)?.customView?.findViewById<TextView>(R.id.tvTab)?.text = getString(R.string.add_symbols)
    }
}
