/*
 * Keeps the banner's page indicator in step with ViewPager2 by passing each newly selected
 * position to it.
 */
package cn.com.torrovo.profile

import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback

class BannerPageChangeListener(private val main: ProfileFragmentMain<*, *>) : OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        main.bannerBinding?.indicator?.updateSelected(position)
    }
}
