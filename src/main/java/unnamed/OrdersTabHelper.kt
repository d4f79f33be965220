/*
 * Shows a small red dot on the order page until the user reaches the tab at index 1 of the
 * ViewPager2. The dot is sized and shown in onCreate, a page callback hides it, and onDestroy
 * unregisters the callback and detaches the helper. The dot is never shown again while the helper
 * lives.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2

/**
 * The red dot of the order page's tabs: it marks the manual trading tab (the second) until the
 * user opens that tab.
 */
class OrdersTabHelper(
    private val fragment: Fragment,
    private val binding: FragmentStOrderThemeBinding,
    private val context: Context,
) : DefaultLifecycleObserver {

    /**
     * Kept as a field so the same instance can be unregistered.
     */
    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (position == MANUAL_TRADING_INDEX) binding.ivRedDot.visibility = View.GONE
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // 6 dp times density, cut to whole pixels; a density of 2.75 gives 16 px.
        val size = (RED_DOT_SIZE_DP * context.resources.displayMetrics.density).toInt()
        // Setting the params back makes the view lay out again at the new size.
        binding.ivRedDot.layoutParams = binding.ivRedDot.layoutParams.apply {
            width = size
            height = size
        }
        // If the pager already starts on the tab, for example after a restore, the dot is never
        // shown.
        binding.ivRedDot.visibility =
            if (binding.viewPager.currentItem == MANUAL_TRADING_INDEX) View.GONE else View.VISIBLE
        binding.viewPager.registerOnPageChangeCallback(pageCallback)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        binding.viewPager.unregisterOnPageChangeCallback(pageCallback)
        // Also detaches from the fragment's lifecycle so no later callbacks reach the released
        // views.
        fragment.lifecycle.removeObserver(this)
    }

    companion object {
        private const val MANUAL_TRADING_INDEX = 1
        private const val RED_DOT_SIZE_DP = 6
    }
}
