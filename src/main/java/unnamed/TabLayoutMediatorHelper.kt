package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Releases the order page's pager when the page is destroyed, so that the pager's adapter and the
 * tabs bound to it do not keep the destroyed page's child fragments.
 */
class TabLayoutMediatorHelper(
    private val fragment: Fragment,
    private val binding: FragmentStOrderThemeBinding,
) : DefaultLifecycleObserver {

    override fun onDestroy(owner: LifecycleOwner) {
        binding.tabLayout.clearOnTabSelectedListeners()
        binding.viewPager.adapter = null
        fragment.lifecycle.removeObserver(this)
    }
}
