/*
 * Builds and maintains the tab strip of a discovery screen. It combines fixed content tabs,
 * copy-trading tabs that depend on the account kind and a stored entrance flag, and a webinar tab
 * added on demand. EventBus messages and the view model's event flow change the tabs; sticky
 * events store a pending tab title that refreshCurrentTab selects once fragments exist. setupTabs
 * inserts into fragments and tabTitles at the same index and hands both lists to TabHelper to
 * configure the pager. Subscriptions start in onRestoreData and end in onDestroy, and tab
 * selections log analytics events with page name and account type.
 */
package cn.com.torrovo.signals

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.vm.MainViewModel
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.signals.fragment.AnalysesFragment
import cn.com.torrovo.signals.fragment.EconomyCalendarFragment
import cn.com.torrovo.signals.fragment.FxStreetFragment
import cn.com.torrovo.signals.fragment.NewsletterFragment
import cn.com.torrovo.signals.fragment.WebTVFragment
import cn.com.torrovo.signals.live.LiveListFragment
import cn.com.torrovo.signals.stsignal.LiveEventData
import cn.com.torrovo.signals.stsignal.fragment.DiscoverCopyTradingFragment
import cn.com.torrovo.signals.stsignal.fragment.StAcademyFragment
import cn.com.torrovo.signals.stsignal.fragment.StCommunityFragment
import cn.com.torrovo.signals.viewModel.DiscoverViewModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AnalyticsTracker
import unnamed.DiscoverMainBinding
import unnamed.IndicatorStyle
import unnamed.SensorsTracker
import unnamed.TabHelper
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * Open and generic so a subclass can supply its own binding and view model, contribute tabs
 * through addExtraTabs and override isAcademyEnabled.
 */
open class DiscoverFragmentMain<VB : DiscoverMainBinding, VM : DiscoverViewModel>: BaseMvvmFragment<VB, VM >() {

    /**
     * Activity-scoped model shared with other screens; the community sticky event writes its
     * communityLiveData.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Parallel to tabTitles: a title's index is used as a pager index in selectTabByTag, while
     * onDataEvent and openLiveRoom find pages by fragment type in this list.
     */
    @JvmField protected val fragments = mutableListOf<Fragment>()
    @JvmField protected val tabTitles = mutableListOf<String>()

    /**
     * Captured from a live-room sticky event of type 0 and forwarded by openLiveRoom once the view
     * model answers.
     */
    private var liveRoomId = 0L
    private var liveRoomInner = 0

    /**
     * Title of the tab to select next; empty means nothing is pending. Sticky events set it and
     * refreshCurrentTab consumes it.
     */
    private var pendingTag: String = ""
    private var tabsInitialized = false
    /**
     * Set when the view model emits EVENT_JUMP_LIVE; the live sticky event selects the webinar tab
     * at once only if this is set.
     */
    private var pendingLiveJump = false
    /**
     * Set after addWebinarTab selects a pending webinar tab, and cleared after refreshStTabs has
     * changed the tabs.
     */
    private var awaitingWebinarScroll = false
    private var academyEnabled: Boolean = true

    /**
     * Builds the tabs first, then requests the video count and records a Discover tab view.
     */
    override fun initView() {
        setupTabs()
        viewModel.selectVideoCountApi()
        SensorsTracker.track("App_TabPage_View", JSONObject().apply {
            put("tab_name_sa", "Discover")
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onMsgEvent(msgTag: String) {
        when (msgTag) {
            "switch_account","after_logout_reset" -> {
                fragments.clear()
                tabTitles.clear()
                viewModel.selectVideoCountApi()
                setupTabs()
            }

            "show_st_entrance" -> {
                // Posted to the pager's queue so the tab change runs after work already queued on
                // the main thread.
                binding.viewPager.post { refreshStTabs() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onRestoreData.
        EventBus.getDefault().unregister(this)
    }
    /**
     * 根据入驻状态动态调整 Copy 入口相关 Tab（仅跟随 SP `show_st_entrance`）
     */
    private fun refreshStTabs() {
        // getString below needs an attached context, so a detached fragment does nothing.
        if (context == null) return

        // Each tab is added at position 0, so the last one added comes first: for a non-ST
        // account, community goes in first and copy trading is then placed ahead of it.
        if (SpManager.getShowStEntrance(true)) {
            // 开启：跟随最新 isCopyTrading 状态补缺
            if (UserSession.isStAccount() && !tabTitles.contains(getString(R.string.academy)) && isAcademyEnabled()) {
                TabHelper.addTab(binding.viewPager, StAcademyFragment(), getString(R.string.academy), 0, false)
            }
            if (!tabTitles.contains(getString(R.string.community))) {
                TabHelper.addTab(binding.viewPager, StCommunityFragment(), getString(R.string.community), 0, false)
            }
            if (!UserSession.isStAccount() && !tabTitles.contains(getString(R.string.copy_trading))) {
                TabHelper.addTab(binding.viewPager, DiscoverCopyTradingFragment(), getString(R.string.copy_trading), 0, false)
            }
        } else {
            // 关闭：清掉所有 Copy 入口 tab
            TabHelper.removeTab(binding.viewPager, getString(R.string.academy))
            TabHelper.removeTab(binding.viewPager, getString(R.string.community))
            TabHelper.removeTab(binding.viewPager, getString(R.string.copy_trading))
        }

        binding.tabLayout.post {
            clearWebinarFlag()
        }
    }

    /**
     * Only resets the flag; it runs on the tab layout's queue after refreshStTabs.
     */
    private fun clearWebinarFlag(){
        if (awaitingWebinarScroll){
            awaitingWebinarScroll = false
        }
    }

    private fun selectTabByTag(tag: String) {
        // An unknown title gives -1 and nothing changes; the jump is made without smooth
        // scrolling.
        val targetIndex = tabTitles.indexOf(tag)
        if (targetIndex != -1) binding.viewPager.setCurrentItem(targetIndex, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(msg: DataEvent) {
        when (msg.tag) {
            "main_show_signals_item_community_filter" -> {
                // Finds the community page by its fragment type rather than its title and switches
                // with the pager's default animation.
                val targetIndex = fragments.indexOfFirst { it is StCommunityFragment }
                if (targetIndex != -1) {
                    binding.viewPager.setCurrentItem(targetIndex)
                }
            }
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Registering here delivers any sticky StickyEvent already posted straight to
        // onStickyEvent, so a pending navigation request arrives while the fragment is being set
        // up.
        EventBus.getDefault().register(this)

    }

    override fun initListener() {
        super.initListener()
        // 监听事件
        lifecycleScope.launch {
            // Collected in lifecycleScope, so collection stops when the fragment's lifecycle ends.
            // Events that are not DataEvent, and EVENT_JUMP data that is not an Int, are ignored.
            viewModel.eventFlow.collect { event ->
                if (event !is DataEvent) return@collect
                when (event.tag) {
                    "EVENT_JUMP_LIVE" -> {
                        pendingLiveJump = true
                        addLiveTab()
                    }
                    "EVENT_JUMP" -> (event.data as? Int)?.let { openLiveRoom(it) }
                }
            }
        }
    }

    /**
     * Called after the 24/7 and calendar tabs are placed and before the copy-trading tabs, so tabs
     * inserted here at index 0 end up behind those later front insertions.
     */
    protected open fun addExtraTabs() {
        // 子类可重写此方法添加额外的 Tab
    }

    private fun setupTabs() {
        // The binding is used below, so nothing runs once the view is gone.
        if (isViewDestroyed()) return

        // 从头开始依次添加各个Tab
        if (!tabTitles.contains(getString(R.string.economic_calendar))) {
            fragments.add(0, EconomyCalendarFragment())
            tabTitles.add(0, getString(R.string.economic_calendar))
        }
        if (!tabTitles.contains("24/7")) {
            fragments.add(0, FxStreetFragment())
            tabTitles.add(0, "24/7")
        }

        // 调用子类的方法添加额外的 Tab
        addExtraTabs()

        // Exactly one branch applies: ST accounts get academy and community without copy trading,
        // other accounts with the entrance flag get community and copy trading without academy,
        // and otherwise all three are removed.
        if (UserSession.isStAccount()) {
            if (!tabTitles.contains(getString(R.string.academy)) && isAcademyEnabled()) {
                fragments.add(0, StAcademyFragment())
                tabTitles.add(0, getString(R.string.academy))
            }
            if (!tabTitles.contains(getString(R.string.community))) {
                fragments.add(0, StCommunityFragment())
                tabTitles.add(0, getString(R.string.community))
            }
            if (tabTitles.contains(getString(R.string.copy_trading))) {
                TabHelper.removeTab(binding.viewPager, getString(R.string.copy_trading))
            }
        } else if (SpManager.getShowStEntrance(true)) {
            if (!tabTitles.contains(getString(R.string.community))) {
                fragments.add(0, StCommunityFragment())
                tabTitles.add(0, getString(R.string.community))
            }
            if (!tabTitles.contains(getString(R.string.copy_trading))) {
                fragments.add(0, DiscoverCopyTradingFragment())
                tabTitles.add(0, getString(R.string.copy_trading))
            }
            if (tabTitles.contains(getString(R.string.academy))) {
                TabHelper.removeTab(binding.viewPager, getString(R.string.academy))
            }
        } else {
            if (tabTitles.contains(getString(R.string.academy))) {
                TabHelper.removeTab(binding.viewPager, getString(R.string.academy))
            }
            if (tabTitles.contains(getString(R.string.community))) {
                TabHelper.removeTab(binding.viewPager, getString(R.string.community))
            }
            if (tabTitles.contains(getString(R.string.copy_trading))) {
                TabHelper.removeTab(binding.viewPager, getString(R.string.copy_trading))
            }
        }

        // These three are appended to the end in this order.
        if (!tabTitles.contains(getString(R.string.analysis))) {
            fragments.add(AnalysesFragment())
            tabTitles.add(getString(R.string.analysis))
        }
        if (!tabTitles.contains(getString(R.string.newsletter))) {
            fragments.add(NewsletterFragment())
            tabTitles.add(getString(R.string.newsletter))
        }
        if (!tabTitles.contains(getString(R.string.fx_tv))) {
            fragments.add(WebTVFragment())
            tabTitles.add(getString(R.string.fx_tv))
        }

        // 配置ViewPager和TabLayout
        TabHelper.setupViewPager(binding.viewPager, fragments, tabTitles, childFragmentManager, this)
        TabHelper.bindTabLayout(
            binding.tabLayout, binding.viewPager, tabTitles,
            indicatorStyle = IndicatorStyle.TEXT_SCALE,
            onTabSelected = { trackTabPageView(it) }
        )
        // Set once the pager and tab layout have been bound to the lists.
        tabsInitialized = true

        // 只有当不需要跳转到直播间时才执行 refreshCurrentTab
        if (pendingTag != getString(R.string.webinar)) {
            refreshCurrentTab()
        }

        // The initial log always names the 24/7 page. Account type is checked in order: not logged
        // in, ST account, demo, otherwise live.
        val properties = Bundle().apply {
            putString("Page_name", "24/7")
            putString(
                "Account_type", when {
                    !UserSession.isLoggedIn() -> "-"
                    UserSession.isStAccount() -> "Copy_trading"
                    UserSession.isDemo() -> "Demo"
                    else -> "Live"
                }
            )
        }
        AnalyticsTracker.logEvent("general_discover_page_view", properties)
    }

    private fun trackTabPageView(tabIndex: Int) {
        val properties = Bundle().apply {
            // An index outside the list gives null, which falls to the empty page name, as does
            // any title not listed, such as the academy tab.
            val tabName = tabTitles.getOrNull(tabIndex)
            val pageName = when {
                tabName == "24/7" -> "24/7"
                tabName == getString(R.string.economic_calendar) -> "Economic_calendar"
                tabName == getString(R.string.webinar) -> "Live"
                tabName == getString(R.string.analysis) -> "Analysis"
                tabName == getString(R.string.newsletter) -> "Newsletter"
                tabName == getString(R.string.fx_tv) -> "FX_TV"
                tabName == getString(R.string.copy_trading) -> "Copy_trading"
                tabName == getString(R.string.community) -> "Community"
                else -> ""
            }
            putString("Page_name", pageName)

            val accountType = when {
                !UserSession.isLoggedIn() -> "-"
                UserSession.isStAccount() -> "Copy_trading"
                UserSession.isDemo() -> "Demo"
                else -> "Live"
            }
            putString("Account_type", accountType)
        }
        AnalyticsTracker.logEvent("general_discover_page_view", properties)
    }

    /**
     * Returns the field itself, so changes made by a subclass affect the tabs this class manages.
     */
    protected fun getFragments(): MutableList<Fragment> {
        return fragments
    }

    protected fun addWebinarTab() {
        if (context == null) return
        // 动态添加Webinar Tab
        val targetIndex = tabTitles.indexOf(getString(R.string.economic_calendar))
        TabHelper.addTab(binding.viewPager, LiveListFragment(), getString(R.string.webinar), targetIndex + 1,false)
        if (pendingTag == getString(R.string.webinar)) {
            refreshCurrentTab()
            awaitingWebinarScroll = true
        }
    }

    private fun addLiveTab() {
        // Deferred to the pager's queue so the tab is added after work already queued on the main
        // thread.
        binding.viewPager.post {
            addWebinarTab()
        }
    }

    protected fun getTabTitles() = tabTitles

    /**
     * Open so a subclass can hide the academy tab; the base value is true.
     */
    protected open fun isAcademyEnabled(): Boolean {
        return this.academyEnabled
    }

    protected fun scheduleTabSelect(tag: String) {
        // Posted to the tab layout's queue so selection runs after pending tab updates.
        binding.tabLayout.post { selectTabByTag(tag) }
    }

    protected fun refreshCurrentTab() {
        // With no fragments the tag is kept, so the setupTabs call that follows can still apply
        // it.
        if (pendingTag.isNotEmpty() && fragments.isNotEmpty()) {
            // Check if Webinar is over
            if (pendingTag == getString(R.string.webinar)) {
                val webinarFragment = fragments.find { it is LiveListFragment }
                // No webinar page means the stream has ended: the stored livestream value is
                // cleared and the last tab is used instead, which is the FX TV tab after a
                // standard setupTabs.
                if (webinarFragment == null) {
                    ToastUtils.showToast(getString(R.string.live_streaming_is_over))
                    SpManager.setLivestream("")
                    pendingTag = tabTitles.last()
                }
            }
            scheduleTabSelect(pendingTag)
            // Cleared right away; the posted selection already holds the tag value.
            pendingTag = ""
        }
    }

    /**
     * Each handled branch removes its sticky event so a later registration does not replay the
     * same navigation.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEvent(msg: StickyEvent) {
        when (msg.tag) {
            "main_show_signals_item_calendar" -> {
                pendingTag = getString(R.string.economic_calendar)
                refreshCurrentTab()
                EventBus.getDefault().removeStickyEvent(msg)
            }

            "main_show_signals_item_analyses" -> {
                pendingTag = getString(R.string.analysis)
                refreshCurrentTab()
                EventBus.getDefault().removeStickyEvent(msg)
            }

            "main_show_signals_item_four_seven" -> {
                pendingTag = "24/7"
                refreshCurrentTab()
                EventBus.getDefault().removeStickyEvent(msg)
            }

            "main_show_signals_item_community" -> {
                pendingTag = getString(R.string.community)
                // Hands the event's data to the shared model; data that is not a String stores
                // null.
                mainViewModel.communityLiveData.value = msg.data as? String
                refreshCurrentTab()
                EventBus.getDefault().removeStickyEvent(msg)
            }

            "main_show_signals_item_copy_trade" -> {
                pendingTag = getString(R.string.copy_trading)
                refreshCurrentTab()
                EventBus.getDefault().removeStickyEvent(msg)
            }

            "main_show_signals_item_live_room" -> {
                (msg.data as? LiveEventData)?.let { data ->
                    if (data.type == 0) {
                        liveRoomId = data.liveId
                        liveRoomInner = data.isInner
                        viewModel.jumpTypeApi()
                    }
                    EventBus.getDefault().removeStickyEvent(msg)
                }
            }

            "main_show_signals_item_live" -> {
                pendingTag = getString(R.string.webinar)
                // Without a prior EVENT_JUMP_LIVE the tag stays pending, and addWebinarTab selects
                // it once the webinar tab is inserted.
                if (pendingLiveJump) {
                    refreshCurrentTab()
                }
                EventBus.getDefault().removeStickyEvent(msg)
            }
        }
    }

    private fun openLiveRoom(type: Int) {
        // A positive type with a webinar page switches to it and reposts the stored room with type
        // 2; a missing page or a type of zero or less goes to the first tab and shows that the
        // stream is over.
        if (type > 0) {
            val targetIndex = fragments.indexOfFirst { it is LiveListFragment }
            if (targetIndex != -1) {
                binding.viewPager.currentItem = targetIndex
                EventBus.getDefault().post(
                    DataEvent(
                        "main_show_signals_item_live_room",
                        LiveEventData(liveRoomId, 2, liveRoomInner)
                    )
                )
            } else {
                binding.viewPager.currentItem = 0
                ToastUtils.showToast(getString(R.string.live_streaming_is_over))
            }
        } else {
            binding.viewPager.currentItem = 0
            ToastUtils.showToast(getString(R.string.live_streaming_is_over))
        }
    }


}
