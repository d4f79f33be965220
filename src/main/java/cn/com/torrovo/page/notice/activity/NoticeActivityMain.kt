package cn.com.torrovo.page.notice.activity

import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.common.base.DataEvent
import kotlinx.coroutines.launch
import unnamed.toIntSafe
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
 * 消息中心：每种消息类型一个标签页（带未读数），标题栏可全部标记已读。While the app may not post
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
        lifecycleScope.launch {
            viewModel.eventFlow.collect {
                when ((it as? DataEvent)?.tag) {
                    NoticeViewModel.EVENT_SHOW -> showUnreadCounts()
                    NoticeViewModel.EVENT_READ_ALL -> (0 until binding.tabLayout.tabCount).forEach { i -> binding.tabLayout.getTabAt(i)?.removeBadge() }
                }
            }
        }
    }

    /** Each tab's unread count as the view model holds it; a tab with none shows no badge. */
    private fun showUnreadCounts() {
        viewModel.titleList.forEachIndexed { i, type ->
            val tab = binding.tabLayout.getTabAt(i) ?: return@forEachIndexed
            val count = type.count.toIntSafe(0)
            if (count > 0) tab.orCreateBadge.number = count else tab.removeBadge()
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
