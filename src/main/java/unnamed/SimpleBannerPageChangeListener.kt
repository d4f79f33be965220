package unnamed

import com.youth.banner.listener.OnPageChangeListener

/**
 * A banner page listener for callers that want only some of the page events: each event that is
 * not overridden is ignored.
 */
abstract class SimpleBannerPageChangeListener : OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageSelected(position: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit
}
