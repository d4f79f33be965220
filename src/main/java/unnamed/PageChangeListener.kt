package unnamed

import com.youth.banner.listener.OnPageChangeListener

/** A banner page listener for pages that only react to the selected page. */
abstract class PageChangeListener : OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Scrolling between pages needs no handling; subclasses react in onPageSelected.
    }

    override fun onPageScrollStateChanged(state: Int) {
        // The scroll state needs no handling; subclasses react in onPageSelected.
    }
}
