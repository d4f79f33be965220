package cn.com.torrovo.page.notice.activity

import android.view.View
import androidx.core.app.NotificationManagerCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.databinding.ActivityNoticeBinding
import cn.com.torrovo.databinding.NoticeBannerBinding
import cn.com.torrovo.page.notice.fragment.NoticeFragment
import cn.com.torrovo.page.notice.viewmodel.NoticeViewModel
import unnamed.IndicatorStyle
import unnamed.TabHelper

/**
 * 消息中心：每种消息类型一个标签页，标题栏可全部标记已读。While the app may not post
 * notifications, a banner (the ViewStub, inflated on resume) asks the user to enable them; the
 * subclass wires the banner's views through [bind].
 */
open class NoticeActivityMain<VB : ActivityNoticeBinding, VM : NoticeViewModel> : BaseMvvmActivity<VB, VM>() {

    /**
     * The inflated banner; null until the stub is shown.
     */
    var bind: NoticeBannerBinding? = null

    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.messages))
        binding.titleBar.setEndTextValue(getString(R.string.read_all))

        // Tab order follows the view model's titleList; each page lists one message type.
        val types = viewModel.titleList
        TabHelper.setupViewPager(
            binding.viewPager2,
            types.map { NoticeFragment.newInstance(it.code.orEmpty()) },
            types.map { it.name },
            supportFragmentManager,
            this
        )
        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.viewPager2,
            types.map { it.name },
            IndicatorStyle.LINE_INDICATOR
        )
    }

    override fun onInitListener() {
        super.onInitListener()
        binding.titleBar.setEndTextClickListener {
            viewModel.msgInAppReadAllApi()
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner shows while notifications are off, unless the user closed it before.
        val notificationsOff = !NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (notificationsOff && !SpManager.getNoticeNotificationDialogShow(false)) {
            binding.vsNotificationBanner.visibility = View.VISIBLE
        } else if (bind != null) {
            binding.vsNotificationBanner.visibility = View.GONE
        }
    }
}
