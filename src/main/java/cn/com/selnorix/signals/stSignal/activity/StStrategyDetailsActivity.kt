/*
 * Renders a copy-trading strategy's detail screen and routes its buttons according to the user's
 * login and account state. The strategy id comes from the launch intent and feeds both tab
 * fragments and the view model's detail and fans-count requests. LiveData observers fill the
 * header, the favourites count and the activity result, and they also fire analytics. The click
 * handlers then read the cached strategy to choose between login, account dialogs, the orders
 * screen, the copy screen or the signal center. Because setupTabs and loadStrategyData both read
 * strategyId, parseIntentExtras has to run before either of them.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.com.selnorix.R
import cn.com.selnorix.common.mvvm.base.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.common.view.share.ShareDialog
import cn.com.selnorix.data.enums.EnumStrategyFollowState
import cn.com.selnorix.data.strategy.StrategyBean
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.page.user.login.LoginActivity
import cn.com.selnorix.signals.stSignal.center.activity.StSignalCenterActivity
import cn.com.selnorix.trade.st.StrategyOrderBaseData
import cn.com.selnorix.trade.st.activity.StStrategyOrdersActivity
import com.google.android.material.appbar.AppBarLayout
import org.json.JSONObject
import unnamed.AccountDialogs
import unnamed.AnalyticsTracker
import unnamed.EventLogger
import unnamed.ExpandState
import unnamed.HintAdapter
import unnamed.ImageLoader
import unnamed.StrategyDetailsBinding
import unnamed.StrategyDetailsViewModel
import unnamed.StrategyOverviewFragment
import unnamed.StrategyPortfolioFragment
import unnamed.ThemeManager
import unnamed.UserSession
import unnamed.attachTabs
import unnamed.compareNumber
import unnamed.formatNumber
import unnamed.intOrDefault
import unnamed.orDefault
import unnamed.setBold
import unnamed.setDebouncedClick
import unnamed.setRegular
import unnamed.setupViewPager
import unnamed.toDoubleOrDefault
import kotlin.math.abs

/**
 * 跟单策略详情
 */
@SuppressLint("SetTextI18n")
class StStrategyDetailsActivity : BaseMvvmActivity<StrategyDetailsBinding, StrategyDetailsViewModel>() {
    /**
     * Null until parseIntentExtras reads the "strategy_id" extra. It is passed unchanged to the
     * fragments, the view model calls, the share dialog and the event records.
     */
    private var strategyId: String? = null
    /**
     * Holds the latest value from strategyData and is set only by that observer. Until the first
     * emission it is null, so every strategy?. check in the click handlers falls into its false or
     * null branch.
     */
    private var strategy: StrategyBean? = null

    companion object {
        /**
         * Only builds the intent and does not start anything. It uses the same "strategy_id" key
         * that parseIntentExtras reads.
         */
        fun createLaunchIntent(context: Context, strategyId: String): Intent =
            Intent(context, StStrategyDetailsActivity::class.java).apply {
                putExtra("strategy_id", strategyId)
            }

        /**
         * Stores the id with the same key even when it is null. startActivity is called only when
         * context is non-null.
         */
        fun start(context: Context?, strategyId: String?) {
            val intent = Intent(context, StStrategyDetailsActivity::class.java)
            intent.putExtra("strategy_id", strategyId)
            context?.startActivity(intent)
        }
    }

    // ==============================================================
    // BaseMvvmActivity 方法实现
    // ==============================================================

    override fun parseIntentExtras(extras: Bundle?) {
        // Reads from the activity's own intent, not from the extras argument. The fans-count
        // observer later adds "strategyId" and "watchingStatus" extras to this same intent, under
        // different keys.
        strategyId = intent.getStringExtra("strategy_id")
    }

    /**
     * The toolbar title starts empty. initData fills it with the strategy name, and the app bar
     * listener shows it only when the header is fully collapsed.
     */
    override fun initViews() {
        binding.toolbar.run {
            titleView.setText("")
            helpIcon.visibility = View.VISIBLE
            helpIcon.setImageResource(R.drawable.bitmap_strategy_ques_c3d3d3d_cf3f5f7)
            shareIcon.visibility = View.VISIBLE
            shareIcon.setImageResource(R.drawable.draw_bitmap_share_c1d1d1d_cffffff)
        }
        setupTabs()
    }

    /**
     * Fragments and titles are paired by list position, so a new tab needs an entry at the same
     * index in both lists.
     */
    private fun setupTabs() {
        val fragments = arrayListOf<Fragment>(
            StrategyOverviewFragment.newInstance(strategyId),
            StrategyPortfolioFragment.newInstance(strategyId),
        )
        val titles = arrayListOf(
            getString(R.string.overview),
            getString(R.string.portfolio),
        )
        binding.viewPager.setupViewPager(fragments, titles, supportFragmentManager, this)
        binding.tabLayout.attachTabs(binding.viewPager, titles)
    }

    /**
     * Starts two independent requests. Their results arrive through the strategyData and
     * fansCountData observers, in no fixed order.
     */
    override fun loadStrategyData() {
        viewModel.loadDetail(strategyId)
        viewModel.loadFansCount(strategyId)
    }

    override fun setupListeners() {
        // The toolbar title is shown only at full collapse. For example, with totalScrollRange
        // 300, an offset of -120 gives 120 < 300, so the title is INVISIBLE; an offset of -300
        // makes it VISIBLE. INVISIBLE keeps the title's layout space.
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, vertical ->
            val shouldHideTitle = abs(vertical) < appBarLayout.totalScrollRange
            binding.toolbar.titleView.visibility =
                if (shouldHideTitle) View.INVISIBLE else View.VISIBLE
        })
        binding.toolbar.run {
            backIcon.setDebouncedClick { finish() }
            shareIcon.setDebouncedClick { shareStrategy() }
            helpIcon.setDebouncedClick { goToCustomerService() }
        }
        binding.providerNameText.setDebouncedClick { openProviderDetail() }
        // Expanding the comments view opens them in a bottom popup through onCommentsExpand.
        binding.commentsView.setOnStateChange({ onCommentsExpand(it) }, false)
        binding.riskBandHint.setDebouncedClick {
            showHint(
                getString(R.string.risk_band),
                getString(R.string.the_risk_band_the_the_here_date_status)
            )
        }
        binding.descriptionText.setDebouncedClick { goToHtml() }
        // The icon and the count share one handler, so a tap on either of them toggles the
        // favourite.
        binding.collectIcon.setOnClickListener { onFavouriteClick() }
        binding.collectCount.setOnClickListener { onFavouriteClick() }
        binding.actionButton.setDebouncedClick { onCopyClick() }
    }

    override fun applyTextStyles() {
        binding.titleText.setBold()
        binding.providerLabel.setRegular()
        binding.providerNameText.setRegular()
        binding.idText.setRegular()
        binding.commentsView.setRegular()
        binding.headerText.setRegular()
        binding.returnRateText.setBold()
        binding.subtitleText.setRegular()
        binding.copiersText.setBold()
        binding.riskBandHint.setRegular()
        binding.riskLevelText.setBold()
        binding.descriptionText.setRegular()
        binding.profitShareText.setBold()
        binding.collectCount.setRegular()
        binding.actionButton.setBold()
    }

    override fun observeViewModel() {
        // Each emission replaces the cached strategy and redraws the whole header. Through
        // initData, each emission also records one view analytics event.
        viewModel.strategyData.observe(this) { strategy ->
            this.strategy = strategy
            initData()
        }

        // Answers the queryAccountType call that the account dialogs in onFavouriteClick and
        // onCopyClick trigger. applyTpe 2 opens the HTML page with tradeType 17, any other
        // non-null value shows the account dialog, and null is ignored.
        viewModel.accountTypeData.observe(this) { accountType ->
            if (accountType != null && accountType.applyTpe == 2) {
                goToHtml(17)
            } else if (accountType != null) {
                AccountDialogs.showAccountDialog(this, accountType, 0)
            }
        }

        // The label is the raw totalCount string unless compareNumber against "999" returns 1, in
        // which case the fixed "1K+" is shown instead.
        viewModel.fansCountData.observe(this) { dataBean ->
            binding.collectCount.text =
                if (dataBean.totalCount.compareNumber("999") == 1) "1K+" else dataBean.totalCount
            binding.collectIcon.setImageResource(
                if (dataBean.watched == true) R.drawable.bitmap_collect_ce91545
                else R.drawable.bitmap_collect_un_c733d3d3d_c61ffffff
            )
            // Sets the result on every fans-count emission, so the caller receives the watched
            // state from the last one. A favourite toggle that refreshes this data updates the
            // result the same way.
            intent.putExtra("strategyId", strategyId)
            intent.putExtra("watchingStatus", dataBean.watched)
            setResult(RESULT_OK, intent)
        }

        // Records a click event named "Like" or "Unlike" after a favourite toggle.
        viewModel.watchedData.observe(this) { watched ->
            onAnalytics(true, if (watched) "Like" else "Unlike")
        }
    }

    /**
     * Does nothing while strategy is null. Views that depend on summaryData keep their previous
     * content when it is null.
     */
    private fun initData() {
        strategy?.let { data ->
            val toolbar = binding.toolbar
            // The share icon is hidden only when the user owns the strategy and it is offline. In
            // every other case it is visible.
            if (data.owner) {
                toolbar.shareIcon.visibility = if (data.offLine) View.GONE else View.VISIBLE
            } else {
                toolbar.shareIcon.visibility = View.VISIBLE
            }

            ImageLoader.loadImage(this, data.avatar, binding.avatarImage, R.mipmap.ic_launcher)
            binding.titleText.text = data.strategyName
            binding.toolbar.titleView.text = data.strategyName
            binding.providerLabel.text = String.format("${getString(R.string.provider)}%s", "\uff1a")
            binding.providerNameText.text = data.nickname
            binding.idText.text = String.format("ID：%s", data.strategyNo)

            // Null or blank comments hide the view entirely, so setContent is never called with
            // empty text.
            if (data.comments.isNullOrBlank()) {
                binding.commentsView.visibility = View.GONE
            } else {
                binding.commentsView.visibility = View.VISIBLE
                binding.commentsView.setContent(data.comments)
            }

            data.summaryData?.let {
                // A missing return rate is treated as "0". The colour follows the sign of the
                // formatted value: above zero uses c13b16f, exactly 0.0 uses the theme attribute
                // colour, and anything else uses cd2fc61.
                val rate = it.returnRate ?: "0"
                val showRate = rate.formatNumber()
                binding.returnRateText.text = String.format("%s%%", showRate)
                binding.returnRateText.setTextColor(
                    when {
                        showRate.toDoubleOrDefault() > 0 ->
                            ContextCompat.getColor(this@StStrategyDetailsActivity, R.color.c13b16f)

                        showRate.toDoubleOrDefault() == 0.0 ->
                            ThemeManager.instance().resolveColor(this@StStrategyDetailsActivity,
                                R.attr.color_c1d1d1d_cccffffff)

                        else -> ContextCompat.getColor(this@StStrategyDetailsActivity, R.color.cd2fc61)
                    }
                )
                binding.copiersText.text = it.copiers.toString()
                binding.riskLevelText.text = it.riskLevel.toString()
                // Levels "4" to "6" use cf4bc24 and "7" to "10" use cd2fc61. Every other value,
                // including "1" to "3", null and unexpected strings, falls back to c13b16f. For
                // example, "5" gives cf4bc24 and "2" gives c13b16f.
                binding.riskLevelText.setTextColor(
                    ContextCompat.getColor(
                        this@StStrategyDetailsActivity,
                        when (it.riskLevel) {
                            "4" -> R.color.cf4bc24
                            "5" -> R.color.cf4bc24
                            "6" -> R.color.cf4bc24
                            "7" -> R.color.cd2fc61
                            "8" -> R.color.cd2fc61
                            "9" -> R.color.cd2fc61
                            "10" -> R.color.cd2fc61
                            else -> R.color.c13b16f
                        }
                    )
                )
                // A missing ratio falls back through orDefault before it is formatted with 0
                // passed to formatNumber and given a percent sign.
                val profitShare = it.profitShareRatio.orDefault().formatNumber(0)
                binding.profitShareText.text = String.format("%s%%", profitShare)
            }

            // On a copy-trading account, the owner sees "edit strategy" with the favourites
            // hidden. A follower, or a user with a pending application, sees "manage", and anyone
            // else sees "copy". Other accounts always get "copy" with favourites visible, which
            // matches the branches in onCopyClick.
            if (UserSession.isCopyTradingAccount()) {
                if (data.owner) {
                    binding.actionButton.text = getString(R.string.edit_strategy)
                    binding.collectIcon.visibility = View.GONE
                    binding.collectCount.visibility = View.GONE
                } else {
                    if (data.followerStatus == true || data.pendingApplyApproval) {
                        binding.actionButton.text = getString(R.string.manage)
                    } else {
                        binding.actionButton.text = getString(R.string.copy)
                    }
                    binding.collectIcon.visibility = View.VISIBLE
                    binding.collectCount.visibility = View.VISIBLE
                }
            } else {
                binding.actionButton.text = getString(R.string.copy)
                binding.collectIcon.visibility = View.VISIBLE
                binding.collectCount.visibility = View.VISIBLE
            }

            // Logged after every render, so repeated strategyData emissions produce repeated view
            // events.
            onAnalytics(false, null)
        }
    }

    /**
     * Uses strategy.let, not ?.let, so the block runs even when strategy is null and every
     * property falls back to its orDefault or intOrDefault value. return_type is always "3M". Only
     * click events carry button_name.
     */
    private fun onAnalytics(click: Boolean, actionName: String?) {
        val props = JSONObject()
        strategy.let { data ->
            props.put("strategy_title", data?.strategyName.orDefault())
            props.put("provider_name", data?.nickname.orDefault())
            props.put("strategy_id", data?.strategyNo.orDefault())
            props.put("return_ratio", data?.summaryData?.returnRate.orDefault())
            props.put("return_type", "3M")
            props.put("copiers_number", data?.summaryData?.copiers.intOrDefault())
            props.put("risk_level", data?.summaryData?.riskLevel.orDefault())
            props.put("profit_share", data?.summaryData?.profitShareRatio.orDefault())
        }
        if (click) {
            props.put("button_name", actionName)
            AnalyticsTracker.track("StrategiesDetailPage_Click", props)
        } else {
            AnalyticsTracker.track("StrategiesDetailPage_View", props)
        }
    }

    /**
     * Users who are neither logged in nor on a copy-trading account go to login. With no account
     * selected, the dialog's OK asks the view model for the account type, which accountTypeData
     * then handles. A selected copy-trading account toggles the favourite, and the remaining case
     * offers the account manager with is_from 2.
     */
    private fun onFavouriteClick() {
        if (!UserSession.isLogin() && !UserSession.isCopyTradingAccount()) {
            goToPage(LoginActivity::class.java)
        } else {
            if (!UserSession.isAccountSelected()) {
                GenericDialog.Builder()
                    .setDetailString(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
                    .setRightButtonString(getString(R.string.ok)).setRightClick { viewModel.queryAccountType() }
                    .setLeftButtonString(getString(R.string.cancel)).show(this)
            } else if (UserSession.isAccountSelected() && UserSession.isCopyTradingAccount()) {
                viewModel.toggleFavourite(strategyId)
            } else if (!UserSession.isCopyTradingAccount()) {
                GenericDialog.Builder()
                    .setDetailString(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
                    .setRightButtonString(getString(R.string.confirm))
                    .setRightClick { goToPage(AccountManagerActivity::class.java, Bundle().apply { putInt("is_from", 2) }) }
                    .show(this)
            }
        }
        // Recorded on every tap, whichever branch above ran.
        EventLogger.getInstance().saveRecord("ct_strategy_favourite_btn_click", Bundle().apply { putString("Strategy_ID", strategyId) })
    }

    /**
     * Uses the same login and account gating as onFavouriteClick before acting on the cached
     * strategy.
     */
    private fun onCopyClick() {
        if (!UserSession.isLogin() && !UserSession.isCopyTradingAccount()) {
            goToPage(LoginActivity::class.java)
        } else {
            if (!UserSession.isAccountSelected()) {
                GenericDialog.Builder()
                    .setDetailString(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
                    .setRightButtonString(getString(R.string.ok)).setRightClick { viewModel.queryAccountType() }
                    .setLeftButtonString(getString(R.string.cancel)).show(this)
            } else if (UserSession.isAccountSelected() && UserSession.isCopyTradingAccount()) {
                // For an owner, the signal center opens on index 1 when the strategy is offline
                // and on index 0 otherwise.
                if (strategy?.owner == true) {
                    if (strategy?.offLine == true) {
                        startActivity(
                            StSignalCenterActivity.getInstance(
                                this@StStrategyDetailsActivity,
                                index = 1
                            )
                        )
                    } else {
                        startActivity(
                            StSignalCenterActivity.getInstance(
                                this@StStrategyDetailsActivity,
                                index = 0
                            )
                        )
                    }
                } else {
                    // A pending application is checked before followerStatus, so when both are
                    // true the orders screen opens in PENDING_REVIEW rather than OPEN. Both cases
                    // record a "Manage" click.
                    if (strategy?.pendingApplyApproval == true) {
                        goToPage(StStrategyOrdersActivity::class.java, Bundle().apply {
                            putSerializable("data_strategy", StrategyOrderBaseData().apply {
                                type = EnumStrategyFollowState.PENDING_REVIEW
                                signalStrategyId = strategy?.summaryData?.strategyId
                                portfolioId = strategy?.summaryData?.portfolioId
                                followRequestId = strategy?.summaryData?.followRequestId
                            })
                        })
                        onAnalytics(true, "Manage")
                    } else {
                        if (strategy?.followerStatus == true) {
                            goToPage(StStrategyOrdersActivity::class.java, Bundle().apply {
                                putSerializable("data_strategy", StrategyOrderBaseData().apply {
                                    type = EnumStrategyFollowState.OPEN
                                    signalStrategyId = strategy?.summaryData?.strategyId
                                    portfolioId = strategy?.summaryData?.portfolioId
                                    followRequestId = strategy?.summaryData?.followRequestId
                                })
                            })
                            onAnalytics(true, "Manage")
                        } else {
                            // An offline strategy cannot be copied, so a one-button notice appears
                            // and no analytics event is sent.
                            if (strategy?.offLine == true) {
                                GenericDialog.Builder()
                                    .setDetailString(getString(R.string.this_strategy_has_signal_provider))
                                    .setOneButton(true).setOneButtonString(getString(R.string.ok)).show(this)
                            } else {
                                StStrategyCopyActivity.Starter.start(this@StStrategyDetailsActivity, strategyId)
                                onAnalytics(true, "Copy")
                            }
                        }
                    }
                }
            } else if (!UserSession.isCopyTradingAccount()) {
                GenericDialog.Builder()
                    .setDetailString(getString(R.string.please_open_or_switch_to_copy_trading_account_to_proceed))
                    .setRightButtonString(getString(R.string.confirm))
                    .setRightClick { goToPage(AccountManagerActivity::class.java, Bundle().apply{ putInt("is_from", 2) }) }
                    .show(this)
            }
        }
        // Recorded on every tap. The account type is "-" when logged out, "Copy trading" for
        // copy-trading accounts, "Demo" when getAccountType returns "3", and "Live" otherwise.
        EventLogger.getInstance().saveRecord("ct_strategy_copy_btn_click", Bundle().apply {
            putString("Strategy_ID", strategyId)
            putString(
                "Type_of_account",
                if (!UserSession.isLogin()) "-" else if (UserSession.isCopyTradingAccount()) "Copy trading" else if (UserSession.getAccountType() == "3") "Demo" else "Live"
            )
        })
    }

    /**
     * Requires login, even for a copy-trading account. An offline strategy shows the same notice
     * as onCopyClick instead of sharing. The shared bean is read from the view model's current
     * value, which is the same object the strategyData observer cached.
     */
    private fun shareStrategy() {
        if (!UserSession.isLogin()) {
            goToPage(LoginActivity::class.java)
        } else {
            if (strategy?.offLine == true) {
                GenericDialog.Builder()
                    .setDetailString(getString(R.string.this_strategy_has_signal_provider))
                    .setOneButton(true).setOneButtonString(getString(R.string.ok)).show(this)
            } else {
                ShareDialog(this@StStrategyDetailsActivity, 4098)
                    .share(strategyId = strategyId, strategyBean = viewModel.strategyData.value)
                EventLogger.getInstance().saveSimpleRecord("ct_strategy_details_share_btn_click")
            }
        }
    }

    private fun goToCustomerService() {
        goToPage(CustomServiceActivity::class.java)
    }

    /**
     * Only the expand transition opens the popup. The popup has an empty title and the full
     * comments, and nothing happens while strategy or its comments are null.
     */
    private fun onCommentsExpand(expandState: ExpandState) {
        if (expandState == ExpandState.STATUS_EXPAND) {
            strategy?.comments?.let { showHint("", it) }
        }
    }

    /**
     * Uses tradeType 24, while the accountTypeData observer calls the overload below with 17.
     */
    private fun goToHtml() {
        goToPage(HtmlActivity::class.java, Bundle().apply { putInt("tradeType", 24) })
    }

    private fun goToHtml(tradeType: Int) {
        goToPage(HtmlActivity::class.java, Bundle().apply { putInt("tradeType", tradeType) })
    }

    /**
     * Shows a bottom popup with a single title-and-text entry. BottomSelectPopup.create may return
     * null, so both calls use ?. and skip the popup in that case.
     */
    private fun showHint(title: String, comment: String) {
        val adapter = HintAdapter().apply {
            setData(arrayListOf(HintLocalData(title, comment)))
        }
        val popup = BottomSelectPopup.create(this@StStrategyDetailsActivity)
        popup?.setAdapter(adapter)
        popup?.show()
    }

    /**
     * Without a provider id in summaryData, nothing happens: there is no navigation and no event.
     * The account-type value follows the same rule as in onCopyClick.
     */
    private fun openProviderDetail() {
        strategy?.summaryData?.stUserId?.let {
            StSignalDetailsActivity.LAUNCHER.start(this, it)
            EventLogger.getInstance().saveRecord(
                "ct_sp_page_view",
                bundleOf(
                    "Type_of_account" to
                        if (!UserSession.isLogin()) "-" else if (UserSession.isCopyTradingAccount()) "Copy Trading" else if (UserSession.getAccountType() == "3") "Demo" else "Live",
                    "Position" to "Strategy",
                    "Signal_provider_ID" to it.orDefault()
                )
            )
        }
    }
}
