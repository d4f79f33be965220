/*
 * A banner carousel widget whose shown data drives its visibility, slide images, close button and
 * page indicator. setupBanner attaches an adapter that starts empty, setBannerListeners wires
 * close, page-change and click handling, and showBanner later fills the slides and starts
 * scrolling. hideBanner stops the carousel, hides the view and drops the stored data. The
 * page-change, click and close handlers all read the same stored events list, and each of these
 * actions sends a tracking event.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.data.init.ImgAdvertInfoObj
import org.json.JSONObject
import unnamed.AnalyticsTracker
import unnamed.BannerGroupBinding
import unnamed.NavigationTarget
import unnamed.PageChangeListener
import unnamed.SensorsTracker
import unnamed.changeVisibility
import unnamed.findActivity
import unnamed.ifNull
import unnamed.setOnClick

class BannerGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = BannerGroupBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Holds the data last passed to showBanner; carousel positions are looked up in its
     * eventsList, and hideBanner clears it.
     */
    private var bannerData: ImgAdvertInfoObj? = null
    private val mActivity by lazy { findActivity() }

    /**
     * The joined IDs are passed to the listener before hideBanner clears bannerData, because
     * afterwards there is no list left to join.
     */
    private fun onCloseClicked(bannerCloseListener: (String) -> Unit, view: View?) {
        bannerCloseListener(getEventIdList())
        hideBanner()
        AnalyticsTracker.logEvent("general_trades_banner_close_button_click")
    }

    /**
     * Ranks are 1-based, so index 0 is reported as mkt_rank 1; getOrNull keeps an out-of-range
     * index from throwing and leaves the jump target null.
     */
    private fun onBannerClicked(data: Any?, index: Int) {
        val bannerData = bannerData?.eventsList?.getOrNull(index)
        NavigationTarget.openJumpPage(mActivity, bannerData?.appJumpDefModel)
        val properties = JSONObject()
        properties.put("mkt_id", bannerData?.eventId.ifNull())
        properties.put("mkt_name", "")
        properties.put("mkt_rank", index + 1)
        properties.put("target_url", bannerData?.appJumpDefModel?.urls?.def.ifNull())
        SensorsTracker.track("App_TradesBanner_Click", properties)
    }

    fun start() {
        // The carousel restarts only while the view is visible, so a hidden banner is not set
        // running again.
        if (isVisible) binding.banner.start()
    }

    fun setBannerListeners(bannerCloseListener: (String) -> Unit) {
        binding.closeView.setOnClick { onCloseClicked(bannerCloseListener, it) }
        binding.banner.addOnPageChangeListener(object : PageChangeListener() {
            override fun onPageSelected(position: Int) {
                binding.indicatorView.updateSelected(position)
                val bannerData = bannerData?.eventsList?.getOrNull(position)
                val properties = JSONObject()
                properties.put("mkt_id", bannerData?.eventId.ifNull())
                properties.put("mkt_name", "")
                properties.put("mkt_rank", position + 1)
                SensorsTracker.track("App_home_banner_view", properties)
            }
        })
        binding.banner.setOnBannerListener { data, index -> onBannerClicked(data, index) }
    }

    /** 以逗号拼接的事件ID */
    private fun getEventIdList(): String {
        // Events with IDs a and b give "a,b"; a null or empty list falls through to the ifNull
        // fallback.
        val eventIdList = bannerData?.eventsList.takeUnless { it.isNullOrEmpty() }
            ?.map { it.eventId }
            ?.joinToString(",")
            .ifNull("")
        return eventIdList
    }

    /** 设置轮播图 */
    fun setupBanner(activity: FragmentActivity) {
        // Slides scroll over 1000 ms, and the lifecycle observer ties the carousel to the
        // activity's lifecycle.
        binding.banner.setAdapter(BannerAdapter(activity, emptyList()))
            .setScrollTime(1000)
            .addBannerLifecycleObserver(activity)
    }

    /** 隐藏轮播图 */
    fun hideBanner(block: () -> Unit = {}) {
        // The caller's block runs after the view is hidden but before the data is cleared.
        binding.banner.stop()
        changeVisibility(View.GONE)
        block()
        bannerData = null
    }

    /** 显示轮播图 */
    fun showBanner(bannerData: ImgAdvertInfoObj?, block: () -> Unit = {}) {
        this.bannerData = bannerData
        // Null data or an empty list hides the banner; a null eventsList passes this check and is
        // caught by the empty image list below.
        if (bannerData == null || bannerData.eventsList?.isEmpty() == true) {
            hideBanner()
            return
        }
        val imgList = mutableListOf<String>()
        // Entries with a null imgUrl are skipped, so three events with one missing URL give two
        // slides.
        bannerData.eventsList?.indices?.forEach { index ->
            val imgUrl = bannerData.eventsList?.getOrNull(index)?.imgUrl
            if (imgUrl != null) imgList.add(imgUrl)
        }
        if (imgList.isNotEmpty()) {
            // The close button shows only when showClose is exactly the string "true", and the
            // indicator only when there is more than one slide.
            binding.closeView.isVisible = "true" == bannerData.showClose
            binding.indicatorView.isVisible = imgList.size > 1
            binding.indicatorView.setCount(imgList.size)
            binding.contentView.isVisible = true
            binding.maskView.isVisible = true
            binding.banner.setDatas(imgList)
            binding.banner.start()
            changeVisibility(View.VISIBLE)
            // The block runs only when at least one slide is shown; the hide path calls hideBanner
            // with its default empty block.
            block()
        } else {
            hideBanner()
        }
    }

    /** 停止轮播 */
    fun stop() {
        binding.banner.stop()
    }

}
