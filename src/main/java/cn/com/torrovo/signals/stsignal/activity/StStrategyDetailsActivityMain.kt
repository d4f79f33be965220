/*
 * Shows one copy-trading strategy: the launch extras are copied into the view model, header and
 * fan-count requests are fired, and the header, tabs and bottom buttons are filled when the view
 * model's LiveData emit. The strategy kept in the activity is set only by the
 * strategyDetailTopLiveData observer, so the copy, favourite, share and order actions find it null
 * and do nothing until that first response arrives. Tabs start as Overview and Portfolio, and more
 * are appended once the strategy is known. setupTabs reads viewModel.strategyId, so it depends on
 * onRestoreData having copied the extras first.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.signals.stsignal.fragment.StStrategyDetailsAgentLinkFragment
import cn.com.torrovo.signals.stsignal.fragment.StStrategyDetailsCopiersFragment
import cn.com.torrovo.signals.stsignal.fragment.StStrategyDetailsOverviewFragment
import cn.com.torrovo.signals.stsignal.fragment.StStrategyDetailsPortfolioFragment
import cn.com.torrovo.signals.stsignal.fragment.StStrategyDetailsWatchersFragment
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsViewModel
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsViewModelMain
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.brand.config.R as ConfigR
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs
import unnamed.UserSession
import unnamed.AnalyticsTracker
import unnamed.DomainConfigStore
import unnamed.ExpandStatus
import unnamed.ImageLoader
import unnamed.IndicatorStyle
import unnamed.NavigationTarget
import unnamed.ShareHelper
import unnamed.StrategyDetailsBinding
import unnamed.addFragment
import unnamed.TabHelper
import unnamed.clickNoRepeat
import unnamed.compareNumber
import unnamed.dp2px
import unnamed.highlightAfter
import unnamed.ifNull
import unnamed.initFragments
import unnamed.formatDecimal
import unnamed.toDoubleSafe

/**
 * Open and generic over the binding and view model types; accentColor is declared open and is the
 * color used for risk levels 7 to 10.
 */
@SuppressLint("SetTextI18n")
open class StStrategyDetailsActivityMain<VB : StrategyDetailsBinding, VM : StStrategyDetailsViewModel> : BaseMvvmActivity<VB, VM>() {

    /**
     * Latest strategy from strategyDetailTopLiveData; every action that reads it through ?.let
     * does nothing while it is still null.
     */
    private var strategy: StrategyBean? = null
    /**
     * Set only when bindStrategyData adds the agent-link tab; the B button forwards its click
     * here, so for other users that click does nothing.
     */
    private var agentLinkFragment: StStrategyDetailsAgentLinkFragment? = null

    /**
     * A color resource id, not a resolved color; it is passed through ContextCompat.getColor
     * before use.
     */
    open val accentColor: Int by lazy { R.color.ce35728 }
    /**
     * Loaded on first use and drawn left of the strategy name only for profit-shield strategies.
     */
    val shieldDrawable: Drawable? by lazy { ContextCompat.getDrawable(this@StStrategyDetailsActivityMain, R.drawable.img_growth_shield) }
    /**
     * One builder is reused for every intro dialog; each call sets title and content again before
     * build, so earlier text is overwritten.
     */
    private val bottomDialogBuilder by lazy { BottomContentDialog.BottomContentDialogBuilder(this) }

    /**
     * Missing extras leave the fields null; the keys match those written by the companion's
     * startActivity, while createIntent writes only strategy_id.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.strategyId = intent.getStringExtra("strategy_id")
        viewModel.pushId = intent.getStringExtra("pushId")
        viewModel.offerId = intent.getStringExtra("offer_id")
        viewModel.offerCode = intent.getStringExtra("offer_code")
    }

    override fun initView() {
        setupTabs()
        ImageLoader.loadImage(this, ConfigR.mipmap.ic_launcher, binding.g)
        ImageLoader.loadImage(this, R.drawable.draw_bitmap2_favorite12x12_c1e1e1e_cebffffff, binding.h)
        binding.j.setEndIconVisible(false)
    }

    /**
     * Builds only the two fixed tabs; owner or agent-link tabs are appended later in
     * bindStrategyData.
     */
    private fun setupTabs() {
        val fragments = ArrayList<Fragment>()
        fragments.add(StStrategyDetailsOverviewFragment.newInstance(viewModel.strategyId,
            viewModel.offerId
        ))
        fragments.add(StStrategyDetailsPortfolioFragment.newInstance(viewModel.strategyId))

        val titles = ArrayList<String>()
        titles.add(getString(R.string.overview))
        titles.add(getString(R.string.portfolio))

        binding.l.setUserInputEnabled(false)
        // Tabs are matched by title rather than index because the third tab varies, e.g. position
        // 2 is Copiers for an owner but Agent Link for the agent-link case.
        binding.l.initFragments(fragments, titles, supportFragmentManager, this) { currentPosition ->
            val tabTitle = titles.getOrNull(currentPosition)
            val isOverview = tabTitle == getString(R.string.overview)
            when {
                isOverview -> {
                    viewModel.sensorsTrackTabClick(strategy, "Overview")
                    binding.c.isVisible = true
                    binding.B.isVisible = false
                }

                tabTitle == getString(R.string.portfolio) -> {
                    viewModel.sensorsTrackTabClick(
                        strategy,
                        "Portfolio"
                    )
                    binding.c.isVisible = true
                    binding.B.isVisible = false
                }

                // On the agent-link tab, B follows the last agentRefreshNextButtonLiveData value,
                // shown for -1 or 1; if no value has arrived yet, B keeps its previous visibility.
                tabTitle == getString(R.string.agent_link) -> {
                    binding.c.isVisible = false
                    viewModel.agentRefreshNextButtonLiveData.value
                        ?.let {
                            binding.B.isVisible = it == -1 || it == 1
                        }
                }
            }
        }

        TabHelper.bindTabLayout(
            binding.k,
            binding.l,
            titles,
            IndicatorStyle.LINE_INDICATOR
        )
    }

    /**
     * Runs on every strategyDetailTopLiveData emission and fills the header, summary and copy
     * button from the stored strategy.
     */
    private fun bindStrategyData() {
        strategy?.let { strategy ->
            // Header setup
            binding.j.setEndIconVisible(strategy.sharingDisabled != true)

            // 设置头像（使用封装的 ImageLoader）
            ImageLoader.loadImage(this, strategy.avatar, binding.g, ConfigR.mipmap.ic_launcher)

            // 正确设置盾牌显示
            binding.r.text = strategy.strategyName
            // Passing null for the start drawable clears any shield from an earlier binding.
            binding.r.setCompoundDrawablesWithIntrinsicBounds(
                if (strategy.isProfitShieldStrategy == true) shieldDrawable else null,
                null,
                null,
                null
            )
            // Padding is only needed when the shield is drawn, so 4dp with it and 0 without.
            binding.r.compoundDrawablePadding = if (strategy.isProfitShieldStrategy == true) 4.dp2px() else 0
            binding.j.setTitle(strategy.strategyName)
            binding.v.text = "${getString(R.string.provider)}："
            binding.u.text = strategy.nickname
            // The full-width colon joins label and number and is also the marker given to
            // highlightAfter, so both must stay the same character.
            binding.A.text = (getString(R.string.strategy_id) + "：" + strategy.strategyNo).highlightAfter("：")

            // 设置描述
            if (strategy.comments.isNullOrBlank()) {
                binding.p.isVisible = false
            } else {
                binding.p.isVisible = true
                binding.p.setContent(strategy.comments)
            }

            // Summary data
            strategy.summaryData?.let { summary ->
                val returnRate = (summary.returnRate ?: "0").formatDecimal()
                binding.y.text = "$returnRate%"
                binding.y.setTextColor(viewModel.getReturnRateColor(this, returnRate.toDoubleSafe()))

                binding.n.text = summary.copiers.toString()

                // 风险登记
                binding.w.text = summary.riskLevel.toString()
                // Maps risk level to color, e.g. "8" or "10" give accentColor, "5" gives cff8e5c,
                // and "2", null or any unlisted value give c00c79c.
                binding.w.setTextColor(
                    ContextCompat.getColor(this, when (summary.riskLevel) {
                        "10" -> accentColor
                        "9", "8", "7" -> accentColor
                        "6", "5", "4" -> R.color.cff8e5c
                        else -> R.color.c00c79c
                    })
                )

                // 分成比例
                binding.s.text = "${summary.profitShareRatio.ifNull().formatDecimal(0)}%"
            }
            // 设置 ViewPager2
            if (UserSession.isStAccount()) {
                // 此处需要添加 copiers、watchers、agent_link
                if (strategy.owner) {
                    // Owners get Copiers and Watchers appended after Portfolio.
                    binding.l.addFragment(
                        StStrategyDetailsCopiersFragment.newInstance(viewModel.strategyId),
                        getString(R.string.copiers)
                    )
                    binding.l.addFragment(
                        StStrategyDetailsWatchersFragment.newInstance(viewModel.strategyId),
                        getString(R.string.watchers)
                    )
                } else {
                    // Non-owners get Agent Link only when UserSession.isIb() is true, and the
                    // fragment is kept so B can reach it.
                    if (UserSession.isIb()) {
                        agentLinkFragment = StStrategyDetailsAgentLinkFragment.newInstance(
                            viewModel.strategyId
                        )
                        agentLinkFragment?.let {
                            binding.l.addFragment(
                                it, getString(R.string.agent_link)
                            )
                        }
                    }
                }
                // Copy shows only when not following and no application is pending, e.g.
                // pendingApplyApproval true shows Manage, matching handleCopyAction, which then
                // opens the pending-review orders.
                if (strategy.followerStatus != true && !strategy.pendingApplyApproval) {
                    binding.q.text = getString(R.string.copy)
                } else {
                    binding.q.text = getString(R.string.manage)
                }
            } else {
                // Outside a copy-trading session the label is always Copy; the login and account
                // checks happen when it is pressed.
                binding.q.text = getString(R.string.copy)
            }
            viewModel.sensorsTrack(strategy)
        }
    }

    /**
     * Both h and m call this, so the icon and the count share one behaviour; the event is tracked
     * whether or not the permission check passes.
     */
    private fun toggleFavourite() {
        checkFollowPermission()
        viewModel.appEventsTrackFavouriteClick()
    }

    /**
     * Does nothing without a loaded strategy; the order screen receives ids from summaryData,
     * which may be null, and sharingDisabled is true only when accessMode is exactly "2".
     */
    private fun openStrategyOrders(openOrPendingStatus: EnumStrategyFollowState) {
        strategy?.let {
            val bundle = Bundle()
            val strategyOrderBaseData = StrategyOrderBaseData().apply {
                type = openOrPendingStatus
                signalStrategyId = it.summaryData?.strategyId
                portfolioId = it.summaryData?.portfolioId
                followRequestId = it.summaryData?.followRequestId
                offerId = it.offerId
                sharingDisabled = it.accessMode == "2"
            }
            bundle.putSerializable(
                "data_strategy",
                strategyOrderBaseData
            )
            startActivityDelayed(StStrategyOrdersActivity::class.java, bundle)
            viewModel.sensorsTrack(it, true, "Manage")
        }
    }

    /**
     * Shared by the description and risk-band explanations; an empty title is passed for the
     * description.
     */
    private fun showIntroDialog(title: String, intro: String) {
        bottomDialogBuilder
            .setTitle(title)
            .setContent(intro)
            .build()
            .show()
    }

    /**
     * On OK, wallet-eligible users go to KYC with code "2" and createCopyTradingAccount "1";
     * others trigger an account-type query whose answer is handled by the accountTypeLiveData
     * observer.
     */
    private fun showOpenAccountDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.ok))
            .setOnEndListener {
                if (SpManager.isEligibleForWallet()) {
                    KycVerifyHelper.startVerify(
                        this,
                        mutableMapOf<String, Any>("code" to "2", "createCopyTradingAccount" to "1")
                    )
                } else {
                    viewModel.queryStAccountTypeApi()
                }
            }
            .build().show()
    }

    /**
     * Single-button notice with no action beyond closing.
     */
    private fun showTradeNowDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.your_account_is_trade_now))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.confirm))
            .build().show()
    }

    private fun showInactiveDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.this_strategy_has_is_inactive))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .build().show()
    }

    /**
     * On confirm this opens account management so the user can change account.
     */
    private fun showAccountSwitchDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener {
                openActivity(AccountManagerActivity::class.java)
            }
            .build().show()
    }

    override fun onInitListener() {
        // The only place strategy is assigned; binding follows right after so the views match it.
        viewModel.strategyDetailTopLiveData.observe(this) { strategy ->
            this.strategy = strategy
            bindStrategyData()
        }

        viewModel.accountTypeLiveData.observe(this) {
            // applyTpe 2 opens the same-name account screen with copy trading preselected; any
            // other non-null type opens the account guide, and null is ignored.
            if (it != null && it.applyTpe == 2) {
                val bundle = Bundle().apply { putBoolean("isSelectedCopyTrading", true) }
                startActivityDelayed(OpenAccoSameNameActivity::class.java, bundle)
            } else if (it != null) {
                NavigationTarget.openAccountGuide(this, it, 0, isSelectedCopyTrading = true)
            }
        }

        viewModel.strategyFansCountLiveData.observe(this) {
            // Counts above 999 are capped, e.g. "1200" shows "1K+" while "999" shows as is.
            binding.m.text = if (it.totalCount.compareNumber("999") == 1) "1K+" else it.totalCount
            binding.h.setImageResource(if (it.watched == true) R.drawable.bitmap2_favorite_cf44040 else
                R.drawable.draw_bitmap2_favorite12x12_c1e1e1e_cebffffff)
            // The strategy id and current watch state are written into this activity's own intent
            // and set as an OK result on every emission, so the caller receives the latest state
            // when this screen closes.
            intent.putExtra(
                "strategyId",
                viewModel.strategyId
            )
            intent.putExtra("watchingStatus", it.watched)
            setResult(RESULT_OK, intent)
        }

        viewModel.followStrategyStatusLiveData.observe(this) {
            // Tracks Like or Unlike using the stored strategy, which may still be null at this
            // point.
            viewModel.sensorsTrack(strategy, true, if (it) "Like" else "Unlike")
        }

        viewModel.agentRefreshNextButtonLiveData.observe(this) {
            // Posted to B's queue; B is hidden first and shown again only for -1 (Submit) or 1
            // (Settlement details), so any other value leaves it hidden.
            binding.B.post {
                binding.B.isVisible = false
                if (it != null && it == -1) {
                    binding.B.text = getString(R.string.submit)
                    binding.B.isVisible = true
                } else if (it != null && it == 1) {
                    binding.B.text = getString(R.string.settlement_details)
                    binding.B.isVisible = true
                }
            }
        }
    }

    /**
     * Both requests answer through the observers registered in onInitListener, not through return
     * values.
     */
    override fun initData2() {
        viewModel.stStrategyDetailTopApi()
        viewModel.stStrategyFansCountApi()
    }

    /**
     * Checks run top to bottom and the first match wins, so a pending application wins over an
     * active follow, which wins over an offline strategy or a trade restriction.
     */
    private fun handleCopyAction() {
        strategy?.let { strategy ->
            when {
                !UserSession.isLoggedIn() -> openActivity(LoginActivity::class.java)
                !UserSession.isStAccount() -> showOpenAccountDialog()
                !UserSession.isStAccount() -> showAccountSwitchDialog()
                UserSession.isStAccount() && UserSession.isStAccount() -> {
                    when {
                        strategy.pendingApplyApproval -> openStrategyOrders(EnumStrategyFollowState.PENDING_REVIEW)
                        strategy.followerStatus == true -> openStrategyOrders(EnumStrategyFollowState.OPEN)
                        strategy.offLine -> showInactiveDialog()
                        // A trade-restricted user who is wallet-eligible skips this dialog and
                        // falls through to the copy screen.
                        UserSession.isTradeRestricted() && !SpManager.isEligibleForWallet() -> {
                            showTradeNowDialog()
                        }

                        else -> {
                            // Passes strategy.offerId from the response together with the
                            // offerCode from the launch intent.
                            StStrategyCopyActivityMain.start(
                                this,
                                viewModel.strategyId,
                                strategy.offerId,
                                viewModel.offerCode
                            )
                            viewModel.sensorsTrack(strategy, true, "Copy")
                        }
                    }
                }
            }
        }
    }

    override fun onAfterInit() {
        binding.b.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (abs(verticalOffset) >= appBarLayout.totalScrollRange) { // 完全折叠
                binding.j.setTitle(strategy?.strategyName.ifNull())
            } else {
                binding.j.setTitle("")
            }
        })
        // Login is checked before the offline check, so a logged-out user is sent to login even
        // for an inactive strategy.
        binding.j.setEndIconClickListener {
            if (!UserSession.isLoggedIn()) {
                openActivity(LoginActivity::class.java)
                return@setEndIconClickListener
            } else if (strategy?.offLine == true) {
                showInactiveDialog()
                return@setEndIconClickListener
            } else {
                // Share data is read from the LiveData's current value, the same object stored in
                // strategy.
                val strategyId = viewModel.strategyId
                val avatar =
                    viewModel.strategyDetailTopLiveData.value?.avatar
                val strategyName = viewModel.strategyDetailTopLiveData.value?.strategyName
                val strategyNo = viewModel.strategyDetailTopLiveData.value?.strategyNo
                ShareHelper.shareStrategy(
                    this,
                    strategyId,
                    strategyName,
                    strategyNo, avatar
                )
                AnalyticsTracker.logEvent("ct_strategy_details_share_btn_click")
            }
        }
        binding.j.setEndIcon1ClickListener {
            openActivity(
                HelpCenterActivity::class.java
            )
        }
        // Opens the provider's details using stUserId; with no summary data or user id the click
        // does nothing.
        binding.u.clickNoRepeat {
            strategy?.summaryData?.stUserId?.let {
                StSignalDetailsActivity.start(
                    this,
                    it
                )
                viewModel.appEventsTrackPageView(it)
            }
        }
        // Expanding the description shows the full comments in the bottom dialog.
        binding.p.setOnExpandStatusListener({ status ->
            if (status == ExpandStatus.STATUS_EXPAND) {
                strategy?.comments?.let { comments ->
                    showIntroDialog("", comments)
                }
            }
        }, false)
        binding.x.clickNoRepeat {
            showIntroDialog(
                getString(R.string.risk_band), getString(R.string.the_risk_band_the_the_here_date_status)
            )
        }
        binding.t.clickNoRepeat {
            // The page URL is built by appending a fixed path to DomainConfigStore.currentH5Url.
            val returnUrl = DomainConfigStore.currentH5Url + "h5/feature/socialTrading/profitSharingCalculation"
            NewHtmlActivity.startPage(
                this,
                returnUrl,
                getString(R.string.more_illustrations)
            )
        }
        binding.h.setOnClickListener { toggleFavourite() }
        binding.m.setOnClickListener { toggleFavourite() }
        // The copy-click event is tracked even when handleCopyAction does nothing because no
        // strategy is loaded yet.
        binding.q.clickNoRepeat {
            handleCopyAction()
            viewModel.appEventsTrackCopyClick()
        }
        // Has an effect only after the agent-link fragment was created in bindStrategyData.
        binding.B.clickNoRepeat { agentLinkFragment?.clickNextButton()  }
    }

    /**
     * Same login and account checks as handleCopyAction, but a user who passes them triggers
     * viewModel.initStrategyFollow, whose result arrives in followStrategyStatusLiveData and
     * strategyFansCountLiveData.
     */
    fun checkFollowPermission() {
        when {
            !UserSession.isLoggedIn() -> openActivity(LoginActivity::class.java)
            !UserSession.isStAccount() -> showOpenAccountDialog()
            !UserSession.isStAccount() -> showAccountSwitchDialog()
            UserSession.isStAccount() && UserSession.isStAccount() -> {
                // 正常情况执行关注逻辑
                viewModel.initStrategyFollow()
            }
        }
    }

    companion object {
        /**
         * Only strategy_id is set, so the push and offer fields read in onRestoreData stay null;
         * the target is StStrategyDetailsActivity.
         */
        fun createIntent(context: Context?, strategyId: String?): Intent {
            return Intent(context, StStrategyDetailsActivity::class.java).apply {
                putExtra("strategy_id", strategyId)
            }
        }

        fun startActivity(
            context: Context?,
            strategyId: String? = null,
            pushId: String? = null,
            offerId: String? = null,
            offerCode: String? = null
        ) {
            // A null context returns without starting anything; null ids are still put as extras
            // and read back as null.
            if (context == null) return
            Intent(context, StStrategyDetailsActivity::class.java).also { intent ->
                intent.putExtra("strategy_id", strategyId)
                intent.putExtra("pushId", pushId)
                intent.putExtra("offer_id", offerId)
                intent.putExtra("offer_code", offerCode)
                context?.startActivity(intent)
            }
        }
    }
}
