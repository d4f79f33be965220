/*
 * Sets up a ViewPager2 of fragments and binds a TabLayout to it. setupViewPager installs a
 * TabPagerAdapter that holds its own lists of pages and titles. addTab and removeTab edit those
 * lists in place and notify the adapter, so they only act on pagers set up this way. bindTabLayout
 * attaches a mediator that names each tab from the adapter's titles, falling back to the list
 * passed in. Its tab listener scales the text for TEXT_SCALE and reports the selected position.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * ViewPager2 + Fragment 分页，以及与之联动的 TabLayout
 */
object TabHelper {

    /**
     * Applied to both axes of the selected tab's view under TEXT_SCALE; a tab that loses selection
     * goes back to 1.
     */
    private const val SELECTED_TEXT_SCALE = 1.15f

    /** 按位置保存页面与标题，支持运行中增删页面 */
    class TabPagerAdapter(
        fragmentManager: FragmentManager,
        lifecycleOwner: LifecycleOwner,
        fragments: List<Fragment>,
        titles: List<String?>
    ) : FragmentStateAdapter(fragmentManager, lifecycleOwner.lifecycle) {

        /**
         * Copies of the caller's lists, so adding or removing pages never touches them; a page and
         * its title share a position.
         */
        val fragments: MutableList<Fragment> = fragments.toMutableList()
        val titles: MutableList<String?> = titles.toMutableList()

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment = fragments[position]

        /**
         * Ids come from each fragment instance, so after an insert or removal the pager can match
         * pages to their existing fragments. containsItem answers from the same ids, which
         * FragmentStateAdapter needs once getItemId is overridden.
         */
        override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

        override fun containsItem(itemId: Long): Boolean = fragments.any { it.hashCode().toLong() == itemId }
    }

    @JvmStatic
    @JvmOverloads
    fun setupViewPager(
        viewPager: ViewPager2,
        fragments: List<Fragment>,
        titles: List<String?>,
        fragmentManager: FragmentManager,
        lifecycleOwner: LifecycleOwner,
        pageSelectedCallback: ((Int) -> Unit)? = null
    ) {
        viewPager.adapter = TabPagerAdapter(fragmentManager, lifecycleOwner, fragments, titles)
        // Keeps every page alive off screen. coerceAtLeast(1) is there because ViewPager2 rejects
        // 0, which an empty list would give.
        viewPager.offscreenPageLimit = fragments.size.coerceAtLeast(1)
        if (pageSelectedCallback != null) {
            // Fires on each page change, whether from a swipe or setCurrentItem, with the new
            // position.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    pageSelectedCallback(position)
                }
            })
        }
    }

    /** 在 [index]（默认末尾）插入一页；[select] 为 true 时切到该页 */
    @JvmStatic
    @JvmOverloads
    fun addTab(viewPager: ViewPager2, fragment: Fragment, title: String?, index: Int = -1, select: Boolean = false) {
        // Does nothing when the pager's adapter is not a TabPagerAdapter.
        val adapter = viewPager.adapter as? TabPagerAdapter ?: return
        // Any index outside 0..size, including the default -1, appends: with 3 pages, index 5 or
        // -1 gives position 3.
        val position = if (index in 0..adapter.fragments.size) index else adapter.fragments.size
        adapter.fragments.add(position, fragment)
        // If titles is shorter than fragments, the title goes at its end instead, so the insert
        // cannot throw.
        adapter.titles.add(position.coerceAtMost(adapter.titles.size), title)
        adapter.notifyItemInserted(position)
        if (select) viewPager.setCurrentItem(position, false)
    }

    /** 移除标题为 [title] 的页 */
    @JvmStatic
    fun removeTab(viewPager: ViewPager2, title: String?) {
        val adapter = viewPager.adapter as? TabPagerAdapter ?: return
        // With duplicate titles, only the first page carrying that title is removed.
        val position = adapter.titles.indexOf(title)
        // Returns on an unknown title (-1), and also when titles is longer than fragments and the
        // match lies past the last page.
        if (position < 0 || position >= adapter.fragments.size) return
        adapter.fragments.removeAt(position)
        adapter.titles.removeAt(position)
        adapter.notifyItemRemoved(position)
    }

    @JvmStatic
    @JvmOverloads
    fun bindTabLayout(
        tabLayout: TabLayout,
        viewPager: ViewPager2,
        titles: List<String?>,
        indicatorStyle: IndicatorStyle = IndicatorStyle.LINE_INDICATOR,
        onTabSelected: ((Int) -> Unit)? = null
    ) {
        when (indicatorStyle) {
            // LINE_INDICATOR spans the whole tab, WRAP_INDICATOR only its content, and the text
            // styles remove the indicator drawable.
            IndicatorStyle.LINE_INDICATOR -> tabLayout.isTabIndicatorFullWidth = true
            IndicatorStyle.WRAP_INDICATOR -> tabLayout.isTabIndicatorFullWidth = false
            IndicatorStyle.TEXT, IndicatorStyle.TEXT_SCALE -> tabLayout.setSelectedTabIndicator(null)
        }
        // The mediator calls this for each tab whenever the pager's adapter changes, so tabs
        // follow addTab and removeTab.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            // Pages added or removed later keep their titles in the pager's adapter, of either kind.
            val adapterTitles = (viewPager.adapter as? TabPagerAdapter)?.titles ?: (viewPager.adapter as? TitledFragmentAdapter)?.titles
            // A missing adapter title, or a null one, falls back to the list passed in, at the
            // same position.
            tab.text = adapterTitles?.getOrNull(position) ?: titles.getOrNull(position)
        }.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Scaling lives in the listener, so it follows selection by swipe as well as by
                // tap.
                if (indicatorStyle == IndicatorStyle.TEXT_SCALE) scaleTab(tab, SELECTED_TEXT_SCALE)
                onTabSelected?.invoke(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (indicatorStyle == IndicatorStyle.TEXT_SCALE) scaleTab(tab, 1f)
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        // The tab already selected at bind time gets no onTabSelected from the new listener, so it
        // is scaled here.
        if (indicatorStyle == IndicatorStyle.TEXT_SCALE) {
            tabLayout.getTabAt(tabLayout.selectedTabPosition)?.let { scaleTab(it, SELECTED_TEXT_SCALE) }
        }
    }

    /**
     * Scales the whole tab view around its centre, not only its text.
     */
    private fun scaleTab(tab: TabLayout.Tab, scale: Float) {
        tab.view.scaleX = scale
        tab.view.scaleY = scale
    }
}
