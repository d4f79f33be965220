/*
 * Builds the home tab for accounts that are not copy-trading accounts and keeps it in step with
 * the session. Data arrives by four routes: HomepagePresenter calls back through the
 * HomepageContract.View methods, HomepageViewModel emits flows that initListener collects,
 * MainViewModel reports when a pull-to-refresh ends, and AccountSessionManager calls
 * onAccountDataChanged. EventBus string messages about account switches, logout or group changes
 * rebuild the ranking tabs, redraw the header and reload the data. EventBus is registered in
 * initParam and released in onDestroy, while the session listener is held only between onResume
 * and onPause.
 */
package cn.com.torrovo.trade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.AccountKYCVerifyView
import cn.com.torrovo.common.vm.MainViewModel
import cn.com.torrovo.data.account.KycVerifyLevelObj
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.enums.EnumLoginStatus
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.notice.activity.NoticeActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.trade.activity.SearchProductActivity
import cn.com.torrovo.trade.fragment.rank.DealItemOptionalRankFragment
import cn.com.torrovo.trade.fragment.rank.DealItemRankFragment
import cn.com.torrovo.trade.model.HomepageModel
import cn.com.torrovo.trade.presenter.HomepagePresenter
import cn.com.torrovo.trade.viewmodel.HomepageViewModel
import cn.com.torrovo.util.KycVerifyHelper
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AccountSessionListener
import unnamed.AccountSessionManager
import unnamed.AccountDataStatus
import unnamed.AppConfig
import unnamed.HomepageContract
import unnamed.HomepageFragmentBinding
import unnamed.IndicatorStyle
import unnamed.RefreshableTab
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.TabHelper
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.ViewClickUtils
import unnamed.formatAmount
import unnamed.ifNull
import unnamed.toDecimalString

/**
 * Home tab for accounts that are not copy-trading accounts: account header, deposit entry,
 * banners, shortcuts, recommended strategies and the symbol ranking tabs; the equity figures follow
 * the account's refresh.
 */
class HomepageFragment : BaseFrameFragment<HomepagePresenter, HomepageModel>(), HomepageContract.View,
    AccountSessionListener {

    /**
     * Inflated once, on first use; onCreateView returns its root, and every view access in the
     * class goes through this one instance.
     */
    val binding by lazy { HomepageFragmentBinding.inflate(layoutInflater) }
    /**
     * Scoped to the host activity, so the refresh-completed and refresh-timeout signals observed
     * below are shared with the rest of the main page.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Scoped to this fragment; it keeps mCurChildIndex, the selected ranking tab, which setupTabs
     * and the pager callback update.
     */
    private val mViewModel by viewModels<HomepageViewModel>()

    /**
     * tabFragments and tabTitles are parallel lists, where entry i of one belongs to entry i of
     * the other; setupTabs clears and refills both together.
     */
    private val tabFragments = arrayListOf<Fragment>()
    private val tabTitles = mutableListOf<String>()
    /**
     * Stays null until the vsKyc stub inflates, so setUserLevel can update it only after that.
     */
    private var kycVerifyView: AccountKYCVerifyView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = binding.root

    override fun initParam() {
        super.initParam()
        // Registered here and released only in onDestroy, so onMsgEvent and onDataEvent also run
        // while the fragment is paused or stopped.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        super.initView()
        binding.refreshLayout.setEnableLoadMore(false)
        binding.bannerView.setupBanner(requireActivity())
        // The message badge starts from the stored red-point state (false when none was saved);
        // the point_remind messages toggle it later.
        binding.viewRedPoint.visibility = if (SpManager.getRedPointState(false)) View.VISIBLE else View.GONE
        // vsKyc is a stub that inflates the first time setUserLevel makes it visible. Inflation
        // happens inside that visibility change, so kycVerifyView and its verify callback are
        // ready when setUserLevel reads it on the next line.
        binding.vsKyc.setOnInflateListener { _, inflated ->
            kycVerifyView = inflated as? AccountKYCVerifyView
            kycVerifyView?.setOnVerifyCallback {
                (activity as? AppCompatActivity)?.let { KycVerifyHelper.startVerify(it, mapOf("code" to "1")) }
                presenter.sensorUpgradeClick("Verify")
            }
        }
        setupTabs()
        refreshView()
    }

    override fun initData() {
        super.initData()
        // Guests skip both presenter requests, but HomepageViewModel still loads its banners,
        // shortcuts and recommendations.
        if (UserSession.isLoggedIn()) {
            presenter.accountOpeningGuide()
            presenter.bffUserFinancialProfileQueryApi(currentLoginStatus())
        }
        mViewModel.loadData()
    }

    override fun initListener() {
        super.initListener()
        binding.ivMessage.setOnClickListener {
            // A guest who taps the message icon is sent to login instead of the notice list.
            if (!UserSession.isLoggedIn()) openActivity(LoginActivity::class.java) else openActivity(NoticeActivity::class.java)
        }
        binding.ivProductSearch.setOnClickListener {
            SensorsTracker.track("SearchBtn_Click", JSONObject().apply { put("current_page_name", "Home") })
            openActivity(SearchProductActivity::class.java)
        }
        // One listener serves the account name, the account id and the arrow, so all three lead to
        // the same place.
        val accountClick = View.OnClickListener {
            if (UserSession.isLoggedIn()) openActivity(AccountManagerActivity::class.java) else openActivity(LoginActivity::class.java)
        }
        binding.tvAccount.setOnClickListener(accountClick)
        binding.tvAccountId.setOnClickListener(accountClick)
        binding.ivArrow.setOnClickListener(accountClick)
        binding.tvDeposit.setOnClickListener {
            NewHtmlActivity.startPage(requireContext(), UrlConfig.getDepositUrl())
        }
        binding.tvCopyNow.setOnClickListener {
            // Posted as sticky, so a subscriber that registers after the post still receives the
            // request to show the copy-trade item.
            EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_copy_trade"))
        }
        // Closing a banner reports that banner's image id to the view model.
        binding.bannerView.setBannerListeners { imgId -> mViewModel.imgCloseApi(imgId) }
        // A pull-to-refresh fans out: the activity-wide refresh starts, this page's own data
        // reloads, and the visible ranking tab refreshes only if it is a RefreshableTab. getOrNull
        // keeps an out-of-range child index from throwing.
        binding.refreshLayout.setOnRefreshListener {
            mainViewModel.onStartHomeRefresh()
            mViewModel.refreshData()
            (tabFragments.getOrNull(mViewModel.mCurChildIndex) as? RefreshableTab)?.onParentRefresh()
        }
        // The spinner stops on whichever signal comes first, completion or timeout.
        mainViewModel.homeRefreshCompletedLiveData.observe(this) { binding.refreshLayout.finishRefresh() }
        mainViewModel.homeRefreshTimeOutLiveData.observe(this) { binding.refreshLayout.finishRefresh() }
        // The three collectors run side by side as children of the fragment's lifecycleScope and
        // end with it. Each emission's value may be null and is handed on as it is.
        lifecycleScope.launch {
            launch { mViewModel.kingKongData.collect { binding.kingKongView.setData(it.value?.kingkongSoltList) } }
            launch { mViewModel.copyTradingRecommendData.collect { binding.copyTradingView.setData(it.value) } }
            launch { mViewModel.bannerData.collect { binding.bannerView.showBanner(it.value) } }
        }
    }

    /**
     * The order of the checks decides the case. A logged-in user with an empty account id is
     * reported as a virtual account before the demo check runs, so only a non-empty id can be demo
     * or live.
     */
    private fun currentLoginStatus(): EnumLoginStatus = when {
        !UserSession.isLoggedIn() -> EnumLoginStatus.NEVER
        UserSession.getAccountId().isEmpty() -> EnumLoginStatus.LOGIN_VIRTUAL_ACCOUNT
        UserSession.isDemo() -> EnumLoginStatus.LOGIN_DEMO
        else -> EnumLoginStatus.LOGIN_LIVE
    }

    /**
     * Rebuilds the tabs from the current session. A logged-in user with three rank groups gets
     * four tabs, with the watchlist at index 0; a guest gets three tabs that start at the first
     * group. setChildIndex() is called with no argument before the pager is built, and the pager
     * callback records each position selected after that.
     */
    private fun setupTabs() {
        tabFragments.clear()
        tabTitles.clear()
        if (UserSession.isLoggedIn()) {
            tabFragments += DealItemOptionalRankFragment.newInstance()
            tabTitles += getString(R.string.watchlist)
        }
        DealItemRankFragment.getGroupList().forEach { groupName ->
            tabFragments.add(DealItemRankFragment.newInstance(groupName))
            tabTitles += DealItemRankFragment.getTabTitle(requireContext(), groupName.ifNull())
        }
        mViewModel.setChildIndex()
        TabHelper.setupViewPager(binding.viewPager, tabFragments, tabTitles, childFragmentManager, this) { position ->
            mViewModel.setChildIndex(position)
        }
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, tabTitles, IndicatorStyle.TEXT)
    }

    /**
     * Called by the main page when the app has finished its start-up work: the header and the
     * deposit state are drawn again from the session.
     */
    fun onApplicationEnd() {
        // Returns while the fragment has no view, so the main page can call this at any point in
        // the fragment's life.
        if (view == null) return
        refreshView()
        // The deposit status is asked for only for logged-in sessions.
        if (UserSession.isLoggedIn()) presenter.fundCheckDepositStatusApi()
    }

    /**
     * Drawn from the session alone. The deposit entry reads presenter.isDeposited at the moment of
     * the call, so it changes only when this method runs again. The copy-trading equity block is
     * always hidden on this page.
     */
    override fun refreshView() {
        binding.tvAccountId.text = UserSession.getAccountId()
        binding.tvCollapseAccountId.text = UserSession.getAccountId()
        val login = UserSession.isLoggedIn()
        binding.layoutEquity.visibility = if (login) View.VISIBLE else View.GONE
        // The deposit entry stays until the account has money in it.
        binding.tvDeposit.visibility = if (login && !presenter.isDeposited) View.VISIBLE else View.GONE
        binding.layoutCopyEquity.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The listener is removed before it is added, so a resume that follows another resume
        // still leaves a single registration.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    /**
     * Equity, floating profit and the collapsed header's profit from the account figures, as the
     * copy-trading home fills its own ("..." while they are not known).
     */
    override fun onAccountDataChanged() {
        // Returns when there is no view or the equity block is hidden (guest, or no virtual
        // account), so hidden figures are not written.
        if (view == null || binding.layoutEquity.visibility != View.VISIBLE) return
        // During maintenance, or while account data is unavailable, all three profit and equity
        // fields show "..." and nothing else is drawn.
        if (AppConfig.isMaintenance() || AccountDataStatus.isDataUnavailable()) {
            listOf(binding.tvEquityTotal, binding.tvFloatingPnl, binding.tvCollapseProfit).forEach { ViewClickUtils.updateText(it, "...") }
            return
        }
        val account = ShareMarketManager.getAccountInfo()
        // Only a strictly positive profit gets an added "+": 12.5 is shown with a leading plus,
        // while 0.0 and losses get no added sign.
        val profit = (if (account.profit > 0.0) "+" else "") + account.profit.toDecimalString().formatAmount()
        // Losses take ce35728; zero and gains take c00c79c.
        val profitColor = ContextCompat.getColor(requireContext(), if (account.profit < 0.0) R.color.ce35728 else R.color.c00c79c)
        ViewClickUtils.updateText(binding.tvEquityTotal, account.equity.toDecimalString().formatAmount())
        ViewClickUtils.updateText(binding.tvEquityAccount, UserSession.getAccountLabel())
        listOf(binding.tvFloatingPnl, binding.tvCollapseProfit).forEach {
            ViewClickUtils.updateText(it, profit)
            ViewClickUtils.updateTextColor(it, profitColor)
        }
    }

    override fun setUserLevel(kycInfo: KycVerifyLevelObj?) {
        // The card shows only when kycInfo exists and disable is explicitly false; a null kycInfo
        // or a null flag hides it.
        val isShowKyc = kycInfo?.disable == false
        // The level is stored as text, with 0 when it is missing.
        UserSession.setKycLevel(kycInfo?.level.ifNull(0).toString())
        binding.vsKyc.visibility = if (isShowKyc) View.VISIBLE else View.GONE
        if (isShowKyc) kycVerifyView?.setKycVerifyState(kycInfo?.guidance)
    }

    override fun showNoVirtualAccount() {
        binding.layoutEquity.visibility = View.GONE
    }

    override fun showVirtualAccount(show: Boolean) {
        binding.layoutEquity.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Opens the account manager whatever state and account type are passed.
     */
    override fun showMT4AccountState(linkSkipState: EnumLinkSkipState, mt4AccountTypeObj: MT4AccountTypeObj?) {
        openActivity(AccountManagerActivity::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        // The three account-change messages rebuild the tabs, because the watchlist tab depends on
        // login, then redraw the header and reload the view model data.
        when (msg) {
            "switch_account", "login_error_change_of_group", "after_logout_reset" -> {
                setupTabs()
                refreshView()
                mViewModel.reloadData()
            }
            "point_remind_msg_hide" -> binding.viewRedPoint.visibility = View.GONE
            "point_remind_msg_show" -> binding.viewRedPoint.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        // Only the KYC-level sync is handled. A payload that is not a KycVerifyLevelObj becomes
        // null, which hides the KYC card.
        when (event.tag) {
            "sync_kyc_user_level" -> setUserLevel(event.data as? KycVerifyLevelObj)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initParam.
        EventBus.getDefault().unregister(this)
    }
}
