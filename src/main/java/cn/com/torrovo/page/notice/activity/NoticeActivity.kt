/*
 * Wires up the notification-permission banner kept in a ViewStub. When the stub inflates, the tip
 * text is filled, its enable-now phrase becomes an underlined link, and the close icon is themed
 * and hooked up. Tapping the link only records a tracking event. Closing saves a flag in SpManager
 * and hides the stub.
 */
package cn.com.torrovo.page.notice.activity

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import unnamed.SensorsTracker
import unnamed.ThemeUtils
import cn.com.torrovo.page.notice.viewmodel.NoticeViewModel
import cn.com.torrovo.databinding.ActivityNoticeBinding
import cn.com.torrovo.databinding.NoticeBannerBinding
import androidx.core.content.ContextCompat
import cn.com.torrovo.common.view.system.setLinkSpan

class NoticeActivity : NoticeActivityMain<ActivityNoticeBinding, NoticeViewModel>() {

    override fun onAfterInit() {
        super.onAfterInit()

        // A ViewStub inflates only once, so this setup runs at most once. It is lost if the stub
        // inflates before the listener is set.
        binding.vsNotificationBanner.setOnInflateListener { _, v ->
            bind = NoticeBannerBinding.bind(v)

            // The link span is found by matching the enable_now string inside this text, and the
            // concatenation guarantees it is there.
            bind?.tvNotificationTip?.text =
                "${getString(R.string.unable_to_receive_app_notifications)} ${getString(R.string.enable_now)}"
            // 设置链接
            bind?.tvNotificationTip?.setLinkSpan(
                span = getString(R.string.enable_now),
                color = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff),
                underline = true
            ) {
                trackEnableNowClick()
            }

            bind?.ivClose?.setOnClickListener {
                dismissBanner()
            }

            bind?.ivClose?.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.draw_bitmap2_close10x10_c1e1e1e_cebffffff
                )
            )
        }
    }

    // 埋点方法
    private fun trackEnableNowClick() {
        SensorsTracker.track("MessagesPage_EnableNow_Click")
    }

    // 关闭 banner
    private fun dismissBanner() {
        // The flag is persisted before hiding. Hiding through the stub also hides the banner it
        // inflated.
        SpManager.setNoticeNotificationDialogShow(true)
        binding.vsNotificationBanner.visibility = View.GONE
    }


}
