package cn.com.torrovo.profile

import unnamed.PageChangeCallback

class BannerPageChangeListener(private val main: ProfileFragmentMain<*, *>) : PageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Keeps the indicator on the shown page; nothing happens while bannerBinding is null.
        main.bannerBinding?.indicatorView?.updateSelected(position)
    }
}
