/*
 * Drives the trading home page: an account header that shows equity and copy-trading figures, a
 * collapsing header for when the app bar is fully scrolled up, banner, king-kong and copy-trading
 * blocks fed by HomepageViewModel flows, and a pager of quote tabs. Updates come from EventBus
 * string messages and DataEvents, AccountSessionManager callbacks, ConnectStateManager callbacks
 * and activity-scoped MainViewModel LiveData. A full content refresh is gated by two presenter
 * flags: onCreateView sets isViewCreated and a visible callback sets isUIVisible, and
 * refreshIfVisible runs only once both are true, then clears them. Sums for the equity and profit
 * fields are worked out on Dispatchers.Default and written to views on Main. Each registration is
 * paired with a removal: EventBus from initParam to onDestroy, the connection callback from
 * initView to onDestroyView, and the account session listener from each visible callback to each
 * hidden one.
 */
package cn.com.torrovo.trade.st

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.AccountKYCVerifyView
import cn.com.torrovo.common.view.HintMaintenanceView
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.common.vm.MainViewModel
import cn.com.torrovo.data.account.KycVerifyLevelObj
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.notice.activity.NoticeActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.trade.activity.SearchProductActivity
import cn.com.torrovo.trade.fragment.rank.DealItemOptionalRankFragment
import cn.com.torrovo.trade.fragment.rank.DealItemRankFragment
import cn.com.torrovo.trade.model.StHomepageModel
import cn.com.torrovo.trade.presenter.StHomepagePresenter
import cn.com.torrovo.trade.viewmodel.HomepageViewModel
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.util.opt.PerfTraceUtil
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import com.google.android.material.appbar.AppBarLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ConnectingTextHelper
import unnamed.AccountSessionListener
import unnamed.AccountSessionManager
import unnamed.AccountDataStatus
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.ConnectStateManager
import unnamed.EmptyViewBinding
import unnamed.HintListAdapter
import unnamed.HomepageFragmentBinding
import unnamed.IndicatorStyle
import unnamed.KycVerifyLevelListener
import unnamed.RefreshableTab
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.TabHelper
import unnamed.ThemeUtils
import unnamed.TradeSwitchAdapter
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.ViewClickUtils
import unnamed.formatAmount
import unnamed.ifNull
import unnamed.toDecimalString

/**
 * Generic over the presenter and model types of BaseFrameFragment. It implements the KYC level
 * callback and the account data callback. The class is open, and reloadBanner, finishRefresh and
 * lossColor are open, so a subclass can replace the banner start, how a refresh ends and the loss
 * colour.
 */
open class StHomepageFragmentSA<P : StHomepagePresenter, M : StHomepageModel> : BaseFrameFragment<P, M>(),
    KycVerifyLevelListener, AccountSessionListener {

    // kyc 验证视图
    private var kycVerifyView: AccountKYCVerifyView? = null

    /**
     * The binding is held for the life of the fragment object, so every onCreateView call returns
     * the same root view.
     */
    val binding by lazy { HomepageFragmentBinding.inflate(layoutInflater) }
    private val btsTradeswitch by lazy { TradeSwitchAdapter() }
    /**
     * Scoped to the host activity, so refresh, deposit, login and table-head state is shared with
     * the activity's other fragments. mViewModel below is scoped to this fragment only.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()
    private val mViewModel by viewModels<HomepageViewModel>()

    /**
     * tabFragments and tabTitles are parallel lists: entry i of each describes the same pager
     * page. setupTabs clears and refills both together, and mViewModel.mCurChildIndex indexes into
     * tabFragments.
     */
    private val tabFragments = arrayListOf<Fragment>()
    private val tabTitles = mutableListOf<String>()

    /**
     * Null until the maintenance stub is inflated. updateMaintenanceView uses a safe call on it
     * for that reason.
     */
    var mHintMaintenanceView: HintMaintenanceView? = null

    /**
     * Fetched once and then reused. Every equity and profit update reads the current fields of
     * this one object.
     */
    val mShareAccountInfo by lazy {
        ShareMarketManager.getStAccountInfo()
    }

    /**
     * Read afresh on each use, so an account switch shows the new account's label.
     */
    val accountText: String
        get() = UserSession.getAccountLabel()

    /**
     * The colour fields are lazy because requireContext throws before the fragment is attached.
     * Their first use must come after attach, which the context check in onAccountDataChanged
     * helps ensure.
     */
    private val normalTextColor by lazy {
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff)
    }
    /**
     * Chosen for negative amounts by resolvePnlColor and colorForProfit. Zero and positive amounts
     * get profitColor.
     */
    open val lossColor: Int by lazy {
        ContextCompat.getColor(requireContext(), R.color.ce35728)
    }

    private val profitColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.c00c79c)
    }

    /**
     * One adapter and one dialog are shared by the three question icons. onClick replaces the
     * adapter's list before each show, so the dialog always shows the icon that was tapped last.
     */
    private val hintAdapter by lazy { HintListAdapter() }

    private val hintDialog by lazy {
        BottomListDialog.Builder(requireActivity()).setAdapter(hintAdapter).build()
    }

    /**
     * Bound to tvConnecting and to this fragment. initView registers it with ConnectStateManager
     * and onDestroyView removes it, so the helper must not be touched before binding exists.
     */
    val connectingHelper by lazy {
        object : ConnectingTextHelper(binding.tvConnecting, this@StHomepageFragmentSA) {
            override fun onConnectSuccess() {
                super.onConnectSuccess()
                onConnectingEnd()
            }

            /**
             * Does not call super: when data loads, the override only re-checks whether the "no
             * quotes" stub should show.
             */
            override fun onDataLoaded() {
                onNoDataRefresh()
            }
        }
    }

    /**
     * For a logged-in user this marks the account as deposited, starts the banner and, if the
     * wallet check passes, queries the financial profile. The home data load runs whether or not
     * the user is logged in.
     */
    override fun initData() {
        super.initData()
        if (UserSession.isLoggedIn()) {
            // This is only an initial value. The isDeposited observer in initListener overwrites
            // it with the value held by MainViewModel.
            presenter.isDeposited = true
            reloadBanner()
            if (SpManager.isEligibleForWallet()) {
                presenter.bffUserFinancialProfileQueryApi()
            }
        }
        mViewModel.loadData()
    }

    open fun reloadBanner() {
        binding.bannerView.start()
    }

    /**
     * Every header view listed here routes to onClick below, which branches on the view id.
     */
    override fun initListener() {
        super.initListener()
        binding.ivEquityTip.setOnClickListener(this)
        binding.ivEquityTip2.setOnClickListener(this)
        binding.ivCopyTradingQuestion.setOnClickListener(this)
        binding.ivManualTradingQuestion.setOnClickListener(this)
        binding.ivProductSearch.setOnClickListener(this)
        binding.ivMessage.setOnClickListener(this)
        binding.tvCopyNow.setOnClickListener(this)
        binding.tvDeposit.setOnClickListener(this)
        binding.tvAccount.setOnClickListener(this)
        binding.tvAccountId.setOnClickListener(this)
        binding.ivArrow.setOnClickListener(this)
        binding.tvCollapseAccountType.setOnClickListener(this)
        binding.tvCollapseAccountId.setOnClickListener(this)
        binding.ivCollapseArrow.setOnClickListener(this)

        // Runs once, when vsNoData is first made visible. It styles the inflated empty view and
        // sets its "no quotes" message.
        binding.vsNoData.setOnInflateListener { _, inflated ->
            EmptyViewBinding.bind(inflated).apply {
                noDataView.applyDefaultStyle()
                noDataView.setBackgroundColor(
                    ThemeUtils.getAttrColor(requireContext(), R.attr.mainLayoutBg)
                )
                noDataView.setHintMessage(getString(R.string.no_quotes_for_this_account))
            }
        }

        //首页banner广告关闭
        binding.bannerView.setBannerListeners { imgId ->
            mViewModel.imgCloseApi(imgId)
        }

        //首页tab组偏移
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            if (abs(offset) >= layout.totalScrollRange) {
                // The offset is negative while the app bar collapses, so abs(offset) reaching
                // totalScrollRange means fully collapsed. For example, with a range of 300, an
                // offset of -300 shows the collapsed header unless the app is in maintenance, and
                // -120 hides it. INVISIBLE keeps the header's space in the layout, and
                // updateFollowProfit only computes while this header is VISIBLE.
                if (binding.layoutCollapseHeader.visibility == View.INVISIBLE && !AppConfig.isMaintenance()) {
                    binding.layoutCollapseHeader.visibility = View.VISIBLE
                }
            } else {
                if (binding.layoutCollapseHeader.visibility == View.VISIBLE) {
                    binding.layoutCollapseHeader.visibility = View.INVISIBLE
                }
            }
        })

        //交易切换模式:经典交易、买卖交易
        ViewClickUtils.setOnItemClickDebounced(btsTradeswitch) { _, _, position ->
            val oldTradeSwitchMode = SpManager.getTradeSwitchMode()
            // The item is a pair whose second value is the mode. Only a change of mode is saved
            // and broadcast: 0 posts the classic event, 1 posts the buy/sell event, and any other
            // value is saved without an event.
            val data = btsTradeswitch.getItem(position)
            if (data.second != oldTradeSwitchMode) {
                SpManager.setTradeSwitchMode(data.second)
                when (data.second) {
                    0 -> EventBus.getDefault().post("trade_switch_mode_classic")
                    1 -> EventBus.getDefault().post("trade_switch_mode_buysell")
                }
                btsTradeswitch.notifyDataSetChanged()
            }

            // The click is tracked even when the mode did not change. Every mode other than 0 is
            // reported as "buy/Sell".
            val stpProperties = JSONObject().apply {
                put("mode_type", if (data.second == 0) "classic" else "buy/Sell")
            }
            SensorsTracker.track("ListModeToggle_Click", stpProperties)
        }

        //用户中心属性监听:用于观察是否入金
        mainViewModel.isDeposited.observe(this) {
            // Keeps the presenter's deposit flag in step with the shared value, then redraws the
            // deposit-dependent header parts.
            presenter.isDeposited = it
            refreshDepositView()
        }

        //首页数据流收集
        lifecycleScope.launch {
            // Each collector runs in its own child coroutine because collect on these flows does
            // not return. A single sequential block would never reach the second or third flow.
            launch {
                mViewModel.kingKongData.collect { state ->
                    binding.kingKongView.setData(state.value?.kingkongSoltList)
                }
            }
            launch {
                mViewModel.copyTradingRecommendData.collect { state ->
                    binding.copyTradingView.setData(state.value)
                }
            }
            launch {
                mViewModel.bannerData.collect { state ->
                    binding.bannerView.showBanner(state.value)
                }
            }
        }

        //listen new home refresh data stateLiveData
        mainViewModel.homeRefreshCompletedLiveData.observe(this) {
            // A completed refresh and a timed-out refresh both end the pull-to-refresh animation.
            finishRefresh()
        }
        mainViewModel.homeRefreshTimeOutLiveData.observe(this) {
            finishRefresh()
        }

        // A pull refresh tells MainViewModel it started, reloads the home data and forwards the
        // refresh to the current tab if that tab implements RefreshableTab. getOrNull makes an
        // out-of-range index a no-op: index 5 with three tabs gives null, so nothing is forwarded.
        binding.refreshLayout.setOnRefreshListener {
            //开始刷新监听
            mainViewModel.onStartHomeRefresh()
            mViewModel.refreshData()
            (tabFragments.getOrNull(mViewModel.mCurChildIndex) as? RefreshableTab)
                ?.onParentRefresh()
        }

        //首页行情tab组顶部列名栏
        mainViewModel.symBolTableHeadLiveData.observe(this) {
            // The column header above the quote list follows the shared boolean: true shows it,
            // false removes it from the layout.
            ViewClickUtils.updateVisibility(binding.layoutTableHead.root, if (it) View.VISIBLE else View.GONE)
        }
        // Only the value -1 triggers a reload. Every other login status is ignored here.
        mainViewModel.loginStatus.observe(this) {
            //登录状态失败处理
            if (it == -1) {
                reloadOnTokenError()
            }
        }
    }

    open fun finishRefresh() {
        binding.refreshLayout.finishRefresh()
    }

    /**
     * Registering here pairs with the unregister in onDestroy. It lets onMsgEvent and onDataEvent
     * receive posts on the main thread for the whole life of the fragment.
     */
    override fun initParam() {
        super.initParam()
        //事件监听
        EventBus.getDefault().register(this)
    }

    //初始化一些属性
    override fun initView() {
        super.initView()
        if (activity != null) {
            // Guarded because requireActivity throws when the fragment has no activity. The
            // first-frame trace reads the activity's intent.
            PerfTraceUtil.addStopOnFirstFrame(
                binding.root,
                requireActivity().intent,
                PerfTraceUtil.StartTrace.Perf_v6_Start_MainFirst_TradeFirst,
                PerfTraceUtil.StartTrace.Perf_v6_Start_AppCreate_TradeFirst
            )
        }

        // Must come after binding is usable, because connectingHelper wraps binding.tvConnecting.
        ConnectStateManager.addCallback(connectingHelper)
        val lpState = if (SpManager.getRedPointState(false)) View.VISIBLE else View.GONE
        binding.viewRedPoint.visibility = lpState
        // Only pull-to-refresh is used; load-more paging is switched off.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.bannerView.setupBanner(requireActivity())

        //未连接时显示连接中
        if (!ConnectStateManager.isConnected()) {
            showConnecting()
        }

        //维护提示视图加载后初始化
        binding.vsMaintenance.setOnInflateListener { _, inflated ->
            if (inflated is HintMaintenanceView) {
                // Kept so that updateMaintenanceView can set the maintenance time text after the
                // stub inflates.
                mHintMaintenanceView = inflated
                mHintMaintenanceView?.initViews()
            }
        }

        //setup childs
        setupTabs()

        //初始化 KYC
        initKycVerifyView()

        JSONObject().apply {
            put("tab_name_sa", "Home")
            SensorsTracker.track("App_TabPage_View", this)
        }
    }

    /**
     * When the KYC stub inflates, this keeps its view and wires the verify button. The verify flow
     * starts only if the host is an AppCompatActivity, but the upgrade click is reported to the
     * presenter either way.
     */
    private fun initKycVerifyView() {
        binding.vsKyc?.setOnInflateListener { _, inflated ->
            kycVerifyView = inflated as? AccountKYCVerifyView
            kycVerifyView?.setOnVerifyCallback {
                (activity as? AppCompatActivity)?.run {
                    KycVerifyHelper.startVerify(
                        this,
                        mapOf("code" to "1")
                    )
                }

                presenter.sensorUpgradeClick("Verify")
            }
        }
    }

    /**
     * Rebuilds the pager from scratch. Logged in with groups A and B, the tabs are watchlist, A,
     * B, with the watchlist at index 0; logged out they are only A and B. The titles are built in
     * the same order as the fragments, so positions line up.
     */
    private fun setupTabs() {

        binding.apply {
            tabFragments.clear()
            tabTitles.clear()
            if (UserSession.isLoggedIn()) {
                tabFragments += DealItemOptionalRankFragment.newInstance()
                tabTitles += getString(R.string.watchlist)
            }

            // The element index is unused; one rank tab and one title are added per group name.
            DealItemRankFragment.getGroupList().forEachIndexed { _, groupName ->
                tabFragments.add(DealItemRankFragment.newInstance(groupName))
                tabTitles += DealItemRankFragment.getTabTitle(requireContext(), groupName.ifNull())
            }

            mViewModel.setChildIndex()

            TabHelper.setupViewPager(
                viewPager,
                tabFragments,
                tabTitles,
                childFragmentManager,
                this@StHomepageFragmentSA
            ) { position ->
                mViewModel.setChildIndex(position)
                val currentFragment = tabFragments.getOrNull(position)
                // A group tab shows the column header only when the symbol list has entries. The
                // watchlist tab, or a position with no fragment, checks the optional list instead.
                val groundValue = if (currentFragment != null && currentFragment !is DealItemOptionalRankFragment) {
                    if (ShareMarketManager.getSymbolList()
                            .isEmpty()
                    ) View.GONE else View.VISIBLE
                } else {
                    if (ShareMarketManager.getOptionalList()
                            .isEmpty()
                    ) View.GONE else View.VISIBLE
                }
                ViewClickUtils.updateVisibility(layoutTableHead.root, groundValue)
            }
            TabHelper.bindTabLayout(
                tabLayout, viewPager, tabTitles, IndicatorStyle.TEXT
            )
        }
    }

    /**
     * Group names are turned into their display title before matching, because tabTitles holds
     * display titles. For example, with titles [Watchlist, Forex, Metals], a name whose title is
     * "Metals" gives index 2, and an unknown name falls back to the first tab.
     */
    private fun scrollToTab(tabStr: String) {
        val title = ShareMarketManager.getGroupDisplayName(requireContext(), tabStr)
        val index = tabTitles.indexOfFirst { it == title }
        if (index == -1) {
            binding.viewPager.setCurrentItem(0, true)
        } else {
            binding.viewPager.setCurrentItem(index, true)
        }
    }

    /**
     * The KYC prompt shows only when disable is exactly false. A null kycInfo or a null disable
     * hides it. A missing level is stored as "0".
     */
    override fun onKycVerifyLevel(kycInfo: KycVerifyLevelObj?) {
        val isShowKyc = kycInfo?.disable == false
        UserSession.setKycLevel(kycInfo?.level.ifNull(0).toString())
        // Making the stub visible inflates it on first use, which runs the listener from
        // initKycVerifyView and sets kycVerifyView before the state call below.
        binding.vsKyc.visibility = if (isShowKyc) View.VISIBLE else View.GONE
        if (isShowKyc) {
            kycVerifyView?.setKycVerifyState(kycInfo?.guidance)
        }
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean, invokeInResumeOrPause: Boolean) {
        super.onVisibleChanged(isVisibleToUser, invokeInResumeOrPause)
        // On becoming visible, the fragment tracks the page view, re-checks the empty-quotes stub,
        // re-attaches the account listener, restarts the banner and may refresh. On becoming
        // hidden, it detaches the listener and stops the banner.
        if (isVisibleToUser) {
            //分析记录
            if (mainViewModel.showFragmentIndex == 0) {
                SensorsTracker.track("Trade_GeneralPageView")
            }
            // The empty-quotes stub is touched only once market data is ready, so it does not
            // flash while the symbol list is still loading.
            if (AccountDataStatus.isMarketDataReady()) {
                binding.vsNoData.visibility = if (ShareMarketManager.getSymbolList().isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            // Unregistering before registering makes each visible callback start from a fresh
            // registration of this listener.
            AccountSessionManager.getInstance()
                .unregister(this)
            AccountSessionManager.getInstance()
                .register(this)
            binding.bannerView.start()

            // Paired with isViewCreated set in onCreateView. Whichever of the two events comes
            // last triggers the refresh.
            presenter.isUIVisible = true

            //刷新处理
            refreshIfVisible()
        } else {
            AccountSessionManager.getInstance()
                .unregister(this)

            binding.bannerView.stop()
        }
    }

    //判断视图是否在本地可见
    private fun isViewVisible(view: View): Boolean {
        // getLocalVisibleRect returns false when no part of the view is showing on screen, for
        // example when it is GONE. The equity updaters use this to skip work for hidden layouts.
        val rect: Rect = Rect()
        return view.getLocalVisibleRect(rect)
    }

    // 刷新处理
    private fun refreshIfVisible() {
        //满足刷新条件：视图可见并且创建
        if (presenter.isViewCreated && presenter.isUIVisible) {
            // Both flags are cleared before refreshing, so the next refresh needs both to be set
            // again. A later visible callback alone, without the view being recreated, does not
            // refresh the content.
            presenter.isViewCreated = false
            presenter.isUIVisible = false
            // 页面刷新逻辑
            refreshContent()
        }
    }

    //将收到通知信息刷新
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        // Set only by the account-switch and group-change messages, which share the rebuild below.
        // The first three message strings are accepted and deliberately do nothing.
        var isSetupTabs = false

        when (msg) {
            "data_error_goods", "data_success_goods", "application_start" -> {
            }

            //切换账号或分组变更时刷新
            "switch_account", "login_error_change_of_group" -> {
                // A rebuild is needed because the watchlist tab and the group list can differ
                // between accounts.
                isSetupTabs = true
            }

            "point_remind_msg_hide" -> {
                binding.viewRedPoint.visibility = View.GONE
            }

            "point_remind_msg_show" -> {
                binding.viewRedPoint.visibility = View.VISIBLE
            }

            "app_in_background_more_than_1m" -> {
                // After a long stay in the background, the figures are replaced by "..." and the
                // profit colours are reset to neutral. This keeps stale amounts and red or green
                // colours from showing until fresh data arrives.
                binding.apply {
                    tvTotalEquity.text = "..."
                    tvCopyEquity.text = "..."
                    tvTradingEquity.text = "..."
                    tvCopyProfit.setTextColor(normalTextColor)
                    tvCopyProfit.text = "..."
                    tvFloatingPnl.setTextColor(normalTextColor)
                    tvFloatingPnl.text = "..."
                    tvAccountLabel.text = ""
                    tvEquityTotal.text = "..."
                }
            }
            "after_logout_reset" -> {
                // Same rebuild as an account switch, but without the user level query.
                setupTabs()
                refreshContent()
                mViewModel.reloadData()
            }
        }
        if (isSetupTabs) {
            setupTabs()
            refreshContent()
            if (SpManager.isEligibleForWallet()) {
                presenter.userQueryUserLevel()
            }
            mViewModel.reloadData()
        }
        // Checked for every message, apart from the when above. The marker text is removed
        // case-sensitively and the remainder is the group name, so
        // "firebase_jump_tread_group_nameForex" gives "Forex". With one tab or none, the name is
        // kept on the presenter instead of scrolling.
        if (msg.contains("firebase_jump_tread_group_name")) {
            val groupName = msg.replace(
                "firebase_jump_tread_group_name", "",
                false
            )
            if (tabTitles.size > 1) {
                scrollToTab(groupName)
            } else {
                presenter.willToTabGroupName = groupName
            }
        }
    }

    //登录状态（token）出错处理
    private fun reloadOnTokenError() {
        // A token error refreshes the header and deposit state from UserSession as it stands now.
        refreshContent()
    }

    /**
     * The header is refreshed first and the deposit-dependent equity blocks second.
     */
    private fun refreshContent() {
        //更新头部账户信息
        updateHeader()
        //账号入金状态更新
        updateDepositState()
    }

    /**
     * A logged-in user needs only the deposit blocks redrawn. A logged-out user gets the full
     * refresh, which also resets the header.
     */
    override fun refreshDepositView() {
        if (UserSession.isLoggedIn()) {
            updateDepositState()
        } else {
            refreshContent()
        }
    }

    /**
     * The search icon is hidden during maintenance. The account id goes into both the expanded and
     * the collapsed header, and then the collapsed profit is refreshed.
     */
    private fun updateHeader() {
        binding.ivProductSearch.visibility =
            if (!AppConfig.isMaintenance()) View.VISIBLE else View.GONE
        binding.tvAccountId.text = UserSession.getAccountId()
        binding.tvCollapseAccountId.text = UserSession.getAccountId()

        updateFollowProfit()
    }

    /**
     * The copy-equity layout is shown by default. An account that is not deposited swaps it for
     * the plain equity layout. A deposited account leaves layoutEquity's visibility as it was.
     */
    private fun updateDepositState() {
        binding.layoutCopyEquity.visibility = View.VISIBLE
        //判断是否为有入金的账户
        if (!presenter.isDeposited) {
            binding.layoutCopyEquity.visibility = View.GONE
            binding.layoutEquity.visibility = View.VISIBLE
            updateEquity()
        }
        // Runs in both cases. When the copy layout was just hidden, the on-screen check inside
        // returns early.
        updateFollowEquity()
    }

    /**
     * Skipped while account data is unavailable, and also when detached: the colour fields call
     * requireContext, which would throw without a context.
     */
    override fun onAccountDataChanged() {
        if (AccountDataStatus.isDataUnavailable()) {
            return
        }
        // This check comes after the data check but before any view update, which is the part that
        // needs a context.
        if (context == null) {
            return
        }

        //更新以下内容
        updateFollowProfit()
        updateFollowEquity()
        updateEquity()
        updateMaintenanceView()
    }

    /**
     * For example, -3.5 gives lossColor, while 0.0 and 12.0 give profitColor.
     */
    private fun resolvePnlColor(totalPnl: Double): Int =
        if (totalPnl < 0.0) lossColor else profitColor

    private fun colorForProfit(): Int =
        if (mShareAccountInfo.profit < 0.0) lossColor else profitColor

    /**
     * Only runs while the collapsed header is VISIBLE, meaning the app bar is fully collapsed.
     * Maintenance mode or unavailable data show "..." in neutral colour instead of a sum.
     */
    private fun updateFollowProfit() {
        if (binding.layoutCollapseHeader.visibility == View.VISIBLE) {
            if (!AppConfig.isMaintenance() && !AccountDataStatus.isDataUnavailable()) {
                // The sum and its formatting run on Dispatchers.Default. withContext then moves
                // back to Main before touching views.
                lifecycleScope.launch(Dispatchers.Default) {
                    //计算跟单总盈亏
                    val totalProfit =
                        mShareAccountInfo.followTotalHistoryProfit + mShareAccountInfo.followFloatingPl
                    // For example, a history profit of 120.5 plus a floating profit of -20.5 gives
                    // 100.0, shown with a leading "+". A zero or negative total gets no added
                    // sign.
                    val totalProfitString = totalProfit.toDecimalString().formatAmount()
                    withContext(Dispatchers.Main) {
                        //依次更新
                        ViewClickUtils.updateText(
                            binding.tvCollapseProfit,
                            (if (totalProfit > 0.0) "+" else "") + totalProfitString
                        )
                        ViewClickUtils.updateTextColor(
                            binding.tvCollapseProfit,
                            resolvePnlColor(totalProfit)
                        )
                    }
                }
            } else {
                ViewClickUtils.updateText(binding.tvCollapseProfit, "...")
                ViewClickUtils.updateTextColor(binding.tvCollapseProfit, normalTextColor)
            }
        }
    }

    /**
     * Returns at once when the copy-equity layout is not on screen, so no coroutine is launched
     * for a hidden block.
     */
    private fun updateFollowEquity() {
        if (!isViewVisible(binding.layoutCopyEquity)) {
            return
        }
        if (binding.layoutCopyEquity.visibility == View.VISIBLE) {
            if (!AppConfig.isMaintenance() && !AccountDataStatus.isDataUnavailable()) {
                //更新账户名称
                ViewClickUtils.updateText(binding.tvAccountLabel, accountText)
                ViewClickUtils.updateTextColor(binding.tvFloatingPnl, colorForProfit())
                //是否为0, 初始化页面
                val followEquity = mShareAccountInfo.followEquity
                // An exact comparison: only a followEquity of exactly 0.0 hides the copy-profit
                // and floating-profit texts and shows the empty copy-equity layout.
                val zeroFollowEquity: Boolean = followEquity == 0.0
                binding.tvCopyProfit.visibility = if (zeroFollowEquity) View.GONE else View.VISIBLE
                binding.tvFloatingPnl.visibility = if (zeroFollowEquity) View.GONE else View.VISIBLE
                binding.layoutEmptyCopyEquity.visibility = if (zeroFollowEquity) View.VISIBLE else View.GONE

                // All five strings are built off the main thread from one read of
                // mShareAccountInfo, then written together on Main.
                lifecycleScope.launch(Dispatchers.Default) {
                    //更新数据
                    val followTotalEquity = mShareAccountInfo.followEquity  //跟单总值
                    val actualEquity = mShareAccountInfo.equity             //实际总值
                    //总资产 = 跟单总值 + 实际总值
                    val totalEquity = actualEquity + followTotalEquity
                    // Total equity is equity plus follow equity. For example, 1000.0 and 250.0
                    // give 1250.0 in tvTotalEquity, 250.0 in tvCopyEquity and 1000.0 in
                    // tvTradingEquity.
                    val followEquity2String = totalEquity.toDecimalString().formatAmount()
                    val followEquityString = followTotalEquity.toDecimalString().formatAmount()
                    val equityString = actualEquity.toDecimalString().formatAmount()
                    //计算历史盈亏
                    val totalProfit =
                        mShareAccountInfo.followTotalHistoryProfit + mShareAccountInfo.followFloatingPl
                    val totalProfitString = totalProfit.toDecimalString().formatAmount()
                    //计算浮动盈亏
                    val floatingProfitString = mShareAccountInfo.profit.toDecimalString().formatAmount()
                    // Copy profit gets a "+" and a colour from its sign. Floating PnL gets its
                    // sign from profit, and its colour was already set above on the main thread.
                    withContext(Dispatchers.Main) {
                        //依次更新
                        ViewClickUtils.updateText(
                            binding.tvTotalEquity,
                            followEquity2String
                        )
                        ViewClickUtils.updateText(
                            binding.tvCopyEquity,
                            followEquityString
                        )
                        ViewClickUtils.updateText(
                            binding.tvTradingEquity,
                            equityString
                        )
                        ViewClickUtils.updateText(
                            binding.tvCopyProfit,
                            (if (totalProfit > 0.0) "+" else "") + totalProfitString
                        )
                        ViewClickUtils.updateTextColor(
                            binding.tvCopyProfit,
                            resolvePnlColor(totalProfit)
                        )
                        ViewClickUtils.updateText(
                            binding.tvFloatingPnl,
                            (if (mShareAccountInfo.profit > 0.0) "+" else "") + floatingProfitString
                        )
                    }
                }
            } else {
                // Maintenance mode or unavailable data: every amount becomes "...", the colours go
                // neutral and the account label is cleared.
                ViewClickUtils.updateText(binding.tvTotalEquity, "...")
                ViewClickUtils.updateText(binding.tvCopyEquity, "...")
                ViewClickUtils.updateText(binding.tvTradingEquity, "...")
                ViewClickUtils.updateText(binding.tvCopyProfit, "...")
                ViewClickUtils.updateTextColor(binding.tvCopyProfit, normalTextColor)
                ViewClickUtils.updateText(binding.tvFloatingPnl, "...")
                ViewClickUtils.updateTextColor(binding.tvFloatingPnl, normalTextColor)
                ViewClickUtils.updateText(binding.tvAccountLabel, "")
            }
        }
    }

    /**
     * Shown for accounts that are not deposited. The total is equity plus follow equity, formatted
     * off the main thread. The account label is set straight away, while the total arrives later
     * from the coroutine.
     */
    private fun updateEquity() {
        if (!isViewVisible(binding.layoutEquity)) {
            return
        }

        if (binding.layoutEquity.visibility == View.VISIBLE) {
            if (!AppConfig.isMaintenance() && !AccountDataStatus.isDataUnavailable()) {
                // Maintenance mode or unavailable data show "..." and an empty label instead.
                lifecycleScope.launch(Dispatchers.Default) {
                    //跟单
                    val followEquity = mShareAccountInfo.followEquity
                    val totalEquityString =
                        (mShareAccountInfo.equity + followEquity).toDecimalString().formatAmount()
                    withContext(Dispatchers.Main) {
                        ViewClickUtils.updateText(binding.tvEquityTotal, totalEquityString)
                    }
                }
                //显示当前账号名称
                ViewClickUtils.updateText(binding.tvEquityAccount, accountText)
            } else {
                ViewClickUtils.updateText(binding.tvEquityTotal, "...")
                ViewClickUtils.updateText(binding.tvEquityAccount, "")
            }
        }
    }

    /**
     * Acts only on a change of state, detected through layoutContent's visibility, so repeated
     * calls in the same mode do nothing. Entering maintenance disables pull refresh, hides the
     * content and the tabs, and shows the maintenance stub.
     */
    private fun updateMaintenanceView() {
        if (AppConfig.isMaintenance()) {
            if (binding.layoutContent.visibility == View.VISIBLE) {
                binding.refreshLayout.setEnableRefresh(false)
                binding.layoutContent.visibility = View.GONE
                // Making the stub visible inflates it the first time, which sets
                // mHintMaintenanceView before setTimeText is called on it.
                binding.vsMaintenance.visibility = View.VISIBLE
                ViewClickUtils.updateVisibility(binding.layoutTab, View.INVISIBLE)
                mHintMaintenanceView?.setTimeText(
                    AppConfig.getMaintenanceMessage().ifEmpty { "" })
            }
        } else {
            // Leaving maintenance restores the content, the tabs and pull refresh, and hides the
            // stub.
            if (binding.layoutContent.visibility != View.VISIBLE) {
                binding.refreshLayout.setEnableRefresh(true)
                binding.layoutContent.visibility = View.VISIBLE
                binding.vsMaintenance.visibility = View.GONE
                ViewClickUtils.updateVisibility(binding.layoutTab, View.VISIBLE)
            }
        }
    }

    /**
     * Same rule as in onVisibleChanged: the "no quotes" stub shows only when the symbol list is
     * empty.
     */
    private fun onNoDataRefresh() {
        binding.vsNoData.visibility = if (ShareMarketManager.getSymbolList().isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onConnectingEnd() {}

    /**
     * Called from initView when ConnectStateManager reports no connection.
     */
    private fun showConnecting() {
        binding.tvConnecting.text = getString(R.string.connecting) + "..."
        binding.tvConnecting.visibility = View.VISIBLE
    }

    /**
     * Does not call super and returns the binding root that is cached for the fragment's lifetime.
     * Setting isViewCreated before refreshIfVisible lets a refresh happen here if a visible
     * callback already set isUIVisible.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        presenter.isViewCreated = true
        refreshIfVisible()
        return binding.root
    }

    /**
     * Every path records the click once with trackViewOnClick. The logged-out early returns call
     * it themselves because they skip the call at the end.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            //消息中心
            R.id.ivMessage -> {
                val stpProperties = JSONObject().apply {
                    put(
                        "messages_status",
                        if (SpManager.getRedPointState(false)) "unread" else "read"
                    )
                }
                SensorsTracker.track(
                    "HomePage_MessagesIcon_Click",
                    stpProperties
                )
                // A logged-out user is sent to login instead of the notice page. The messages
                // click is tracked before this check, so it is recorded in both cases.
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                openActivity(NoticeActivity::class.java)
            }

            // Both equity icons show the same single-entry hint.
            R.id.ivEquityTip, R.id.ivEquityTip2 -> {
                hintAdapter.setList(
                    arrayListOf(
                        HintLocalData(
                            getString(R.string.equity),
                            getString(R.string.here_is_the_total_trading_equity)
                        ),
                    )
                )
                // The dialog is shared, so it shows whichever list was set just before.
                hintDialog.show()
            }
            R.id.ivCopyTradingQuestion -> {
                hintAdapter.setList(
                    arrayListOf(
                        HintLocalData(
                            getString(R.string.copy_trading),
                            getString(R.string.if_you_copy_here_copy_trading)
                        ),
                    )
                )
                hintDialog.show()
            }
            R.id.ivManualTradingQuestion -> {
                hintAdapter.setList(
                    arrayListOf(
                        HintLocalData(
                            getString(R.string.manual_trading),
                            getString(R.string.if_you_trade_here_and_trading_equity)
                        ),
                    )
                )
                hintDialog.show()
            }
            R.id.tvLogin -> {
                openActivity(LoginActivity::class.java)
            }
            R.id.ivProductSearch -> {
                AnalyticsTracker.logEvent(
                    "general_search_button_click",
                    bundleOf(
                        "Position" to "trade",
                        "Type" to "-",
                        "Account_type" to "Copy_trading"
                    )
                )
                SensorsTracker.track("SearchBtn_Click", JSONObject().apply {
                    put("current_page_name", "Home")
                })
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                openActivity(SearchProductActivity::class.java)
            }

            // All six header views, in both the expanded and collapsed headers, open account
            // management.
            R.id.tvAccount, R.id.tvAccountId, R.id.ivArrow,
            R.id.tvCollapseAccountType, R.id.tvCollapseAccountId, R.id.ivCollapseArrow -> {
                openActivity(AccountManagerActivity::class.java)
                AnalyticsTracker.logEvent("general_trades_acc_mgmt_button_click")  //点击统计
                SensorsTracker.track("App_home_account_click", JSONObject().apply {
                    put("current_page_name", "Home")
                })
            }

            // Posted sticky, so a subscriber that registers after this post still receives the
            // event.
            R.id.tvCopyNow -> {
                EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_copy_trade"))
            }
            //跳转到入金页面
            R.id.tvDeposit -> {
                // Opens the deposit URL in the in-app web page.
                NewHtmlActivity.startPage(
                    requireContext(),
                    UrlConfig.getDepositUrl()
                )
            }

        }
        // Records the click for every id, including ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /****** 数据同步 *******/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        // Tags other than these two are ignored.
        when (event.tag) {
            "login_error_of_token" -> {
                reloadOnTokenError()
            }

            "sync_kyc_user_level" -> {
                // A payload that is not a KycVerifyLevelObj becomes null, which hides the KYC
                // prompt and stores level "0".
                onKycVerifyLevel(event.data as? KycVerifyLevelObj)
            }
        }
    }

    /**
     * Ends the EventBus registration made in initParam.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Removes the connection callback added in initView before the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ConnectStateManager.removeCallback(connectingHelper)
    }

}
