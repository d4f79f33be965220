/*
 * Shows a three-tab message screen in a view pager, clears the unread-message indicators and asks
 * the view model to load messages. initParam fills the fragment list and the title list in the
 * same order. initView needs those lists to be filled already, because it hands both to the pager
 * and the tab layout. Each tab selection is logged to analytics with a position name, and
 * selecting index 2 also notifies the view model.
 */
package cn.com.selnorix.page.msg.activity.msg

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.com.selnorix.R
import cn.com.selnorix.common.mvvm.base.BaseMvvmActivity
import unnamed.AccountFragment
import unnamed.ActivityMsgBinding
import unnamed.AnalyticsTracker2
import unnamed.AnnouncementFragment
import unnamed.AppEventBus
import unnamed.CountryInfo
import unnamed.MsgRemindHelper
import unnamed.MsgViewModel
import unnamed.OtherFragment
import unnamed.bindTabLayout
import unnamed.setupFragments

class MsgActivity : BaseMvvmActivity<ActivityMsgBinding, MsgViewModel>(){

    /**
     * fragments and tabTitles are parallel lists: index i of one belongs to index i of the other,
     * so anything added to one must be added to the other at the same place.
     */
    private val fragments = mutableListOf<Fragment>()
    private val tabTitles = mutableListOf<String>()

    override fun initParam(bundle: Bundle?) {
        super.initParam(bundle)
        fragments.add(AccountFragment())
        fragments.add(AnnouncementFragment())
        fragments.add(OtherFragment())

        tabTitles.add(getString(R.string.account))
        tabTitles.add(getString(R.string.announcements))
        tabTitles.add(getString(R.string.other))
    }

    override fun initView() {
        binding.titleBar.tvTitle.text = getString(R.string.messages)
        binding.titleBar.ivBack.setOnClickListener {
            finish()
        }
        binding.viewPager.setupFragments(fragments, tabTitles, supportFragmentManager, this)
        // The callback gets the selected tab index; index 2 is OtherFragment, the third one added
        // in initParam.
        binding.tabLayout.bindTabLayout(binding.viewPager, tabTitles, R.layout.item_deposit_tab){
            when(it){
                2 -> {
                    vm.onOtherTabSelected()
                }
            }
            // Indexes 0 and 1 map to the first two tabs; any other index, including 2, is logged
            // as "Other".
            AnalyticsTracker2.getInstance().logEventWithParams("general_messages_page_view", bundleOf(
                "Position" to when(it){
                    0 -> "Account"
                    1 -> "Annoucement"
                    else -> "Other"
                }
            ))
        }
    }

    override fun initData() {
        super.initData()
        // Zeroes the stored message count and the launcher badge and posts the event that hides
        // the unread dot, all before loading starts.
        CountryInfo.setMsgCount(0)
        MsgRemindHelper.setBadgeCount(this, 0)
        AppEventBus.getDefault().post("point_remind_msg_hide")
        vm.loadMsgData()

        // Logs the page view for the Account tab at index 0, the first tab added.
        AnalyticsTracker2.getInstance().logEventWithParams("general_messages_page_view", bundleOf(
            "Position" to "Account"
        ))
    }
}
