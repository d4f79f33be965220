package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2

/**
 * Shows [fragments] with their [titles] as the pages of this pager (see TitledFragmentAdapter);
 * [onPageSelected] hears the position of each page that becomes current.
 */
fun ViewPager2.initFragments(
    fragments: List<Fragment>,
    titles: List<String>,
    fragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner,
    onPageSelected: ((Int) -> Unit)? = null,
) {
    initViewPager2(fragments, titles, fragmentManager, lifecycleOwner)
    if (onPageSelected != null) {
        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onPageSelected(position)
            }
        })
    }
}

/** Adds a page with [title] at [index] (the end by default), unless the pager has one so titled. */
fun ViewPager2.addFragment(fragment: Fragment, title: String, index: Int = -1) {
    val pages = adapter as? TitledFragmentAdapter ?: return
    pages.addFragment(fragment, title, if (index < 0) pages.fragments.size else index)
}
