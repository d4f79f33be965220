/*
 * Shows one copy-trading strategy order and lets the user manage it, with almost every screen
 * choice keyed on the order type in viewModel.baseData. onRestoreData fills baseData from the
 * intent and registers for EventBus. For OPEN orders it also loads live strategy data and
 * registers with AccountSessionManager, whose updates reach refreshData. initView lays out the
 * header, tabs, summary figures and the action button for that type. onInitListener binds the
 * view-model LiveData results, and onClick routes the action button to info dialogs, the strategy
 * detail screen or the manage list. Actions taken from the manage list post EventBus tags that
 * come back to onMsgEvent and trigger reloads.
 */
package cn.com.torrovo.trade.st.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.model.StStrategyOrdersViewModel
import cn.com.torrovo.widget.dialog.BottomAgreeRejectDialog
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.brand.config.R.mipmap
import com.google.android.material.appbar.AppBarLayout
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ActivityStack
import unnamed.ActivityStrategyOrdersBinding
import unnamed.AccountSessionManager
import unnamed.AnalyticsTracker
import unnamed.DateFormatter
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusSubscriber
import unnamed.ImageLoader
import unnamed.IndicatorStyle
import unnamed.LogUtil
import unnamed.NumberFormatUtils
import unnamed.SensorsTracker
import unnamed.ShareHelper
import unnamed.ShareMarketManager
import unnamed.StringUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.TabHelper
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * Besides the base MVVM wiring, the activity implements EventBusSubscriber, so string tags posted
 * on the default EventBus, including ones it posts itself, arrive in onMsgEvent.
 */
class StStrategyOrdersActivity :
    BaseMvvmActivity<ActivityStrategyOrdersBinding, StStrategyOrdersViewModel>(),
    EventBusSubscriber {

    /**
     * The currency code is read from UserSession once, on the first getCurrencyCode call, and then
     * cached for the life of the activity, so every label shows the same code even if the session
     * currency changes while the screen is open.
     */
    private val currencyCodeLazy = lazy { loadCurrencyCode() }

    /**
     * Both requests answer through stStrategyFansCountLiveData and stStrategyCopySettingsLiveData,
     * which onInitListener observes; nothing here waits for them.
     */
    override fun initData2() {
        super.initData2()
        viewModel.stStrategyFansCountApi()
        viewModel.stStrategyCopySettings()
    }

    override fun initView() {
        // The share icon shows only for OPEN or HISTORY orders whose sharingDisabled is not true;
        // a null baseData hides it because both type checks fail. The help icon listener is always
        // set.
        binding.headerBar
            .setEndIconVisible(
                (EnumStrategyFollowState.OPEN == viewModel.baseData?.type ||
                        EnumStrategyFollowState.HISTORY == viewModel.baseData?.type) &&
                        viewModel.baseData?.sharingDisabled != true
            )
            .setEndIconClickListener {
                onShareClick()
            }
            .setEndIcon1ClickListener {
                openHelpCenter()
            }

        // Rejected orders hide the detail entry, and the ctlHead click in onClick checks this
        // visibility, so hiding it also blocks opening the strategy detail screen.
        binding.viewDetailEntry.visibility =
            if (EnumStrategyFollowState.REJECTED == viewModel.baseData?.type) View.GONE
            else View.VISIBLE

        // Pages and titles come from the view model; the titles are built by initTabTitleList in
        // onRestoreData, after baseData has been set.
        TabHelper.setupViewPager(
            binding.viewPager2,
            viewModel.fragmentList,
            viewModel.tabTitleList,
            supportFragmentManager,
            this
        )
        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.viewPager2,
            viewModel.tabTitleList,
            IndicatorStyle.WRAP_INDICATOR
        )

        binding.tvCurrency.text = getCurrencyCode()
        // OPEN orders leave equity and PnL blank here; refreshData fills them once live
        // strategy data arrives.
        when (viewModel.baseData?.type) {
            EnumStrategyFollowState.OPEN -> {

            }
            else -> {
                // For non-open orders the figures are fixed values from the intent data; a missing
                // value is formatted from "0" rather than left blank.
                binding.tvEquity.text = NumberFormatUtils.format(
                    viewModel.baseData?.equity ?: "0"
                )
                binding.tvPnl.text = NumberFormatUtils.format(
                    viewModel.baseData?.pnl ?: "0"
                )
                // Red is used only when compare returns -1, meaning below zero; zero and gains are
                // green. For example, pnl "-3.5" is red and "0" is green.
                binding.tvPnl.setTextColor(
                    ContextCompat.getColor(
                        this,
                        if (NumberFormatUtils.compare(
                                viewModel.baseData?.pnl ?: "0",
                                "0"
                            ) == -1
                        ) R.color.cf44040 else R.color.c00c79c
                    )
                )
                // Credit and balance carry the currency code as a suffix, while equity relies on
                // tvCurrency, set above, to show it.
                binding.tvCredit.text = NumberFormatUtils.format(
                    viewModel.baseData?.investmentCredit ?: "0"
                ) + " ${getCurrencyCode()}"
                binding.tvBalance.text = NumberFormatUtils.format(
                    viewModel.baseData?.balance ?: "0"
                ) + " ${getCurrencyCode()}"
            }
        }


        // Pending and rejected orders get the muted button style; the button still responds to
        // taps and shows an info dialog for those types.
        if (EnumStrategyFollowState.REJECTED == viewModel.baseData?.type ||
            EnumStrategyFollowState.PENDING_REVIEW == viewModel.baseData?.type
        ) {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
            binding.tvNext.setTextColor(

                ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff)
            )
        } else {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            binding.tvNext.setTextColor(
                ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e)
            )
        }

        // The label follows the same type split that onClick uses for tvNext; an unknown or null
        // type leaves the button text empty.
        binding.tvNext.text = when (viewModel.baseData?.type) {
            EnumStrategyFollowState.OPEN -> getString(R.string.manage)
            EnumStrategyFollowState.PENDING_REVIEW -> getString(R.string.pending_review)
            EnumStrategyFollowState.REJECTED -> getString(R.string.rejected)
            EnumStrategyFollowState.HISTORY -> getString(R.string.view_more)
            else -> ""
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Registration happens here and onDestroy unregisters, so onMsgEvent only receives tags
        // while the activity exists.
        EventBus.getDefault().register(this)
        // The extra must be a StrategyOrderBaseData for the cast to succeed; without the extra,
        // baseData keeps whatever the view model already held.
        if (intent?.extras?.getSerializable("data_strategy") != null) {
            viewModel.baseData =
                intent?.extras?.getSerializable("data_strategy") as StrategyOrderBaseData

            LogUtil.log("")
        }

        // 跟单策略拿取最新数据
        if (EnumStrategyFollowState.OPEN == viewModel.baseData?.type) {
            viewModel.initShareFollowStrategyData()
            // Only OPEN orders get live account updates through refreshData; onDestroy
            // removes the listener for every type, including ones never added.
            AccountSessionManager.getInstance().register(this)
        }

        // Called after baseData is set, so the tab titles can depend on the order type.
        viewModel.initTabTitleList()
    }

    /**
     * Nothing happens until shareStrategyData has loaded. Equity is balance + profit +
     * investmentCredit, and PnL is totalHistoryProfit + profit. For example, balance "1000",
     * profit 25.5 and credit "200" give equity 1225.5, and history profit 100 gives PnL 125.5.
     */
    override fun refreshData() {
        val strategy = viewModel.shareStrategyData ?: return
        val allProfit = strategy.totalHistoryProfit.plus(strategy.profit)
        val equity = NumberFormatUtils.add(
            NumberFormatUtils.add(
                strategy.balance,
                strategy.profit.toString()
            ),
            strategy.investmentCredit
        )
        binding.tvEquity.text =
            NumberFormatUtils.format(equity)
        binding.tvPnl.text = NumberFormatUtils.formatAmount(allProfit)
        // The colour test compares the formatted PnL string against "0", so a value that rounds to
        // zero when formatted shows green.
        binding.tvPnl.setTextColor(
            ContextCompat.getColor(
                this,
                if (NumberFormatUtils.compare(
                        NumberFormatUtils.formatAmount(allProfit),
                        "0"
                    ) == -1
                ) R.color.cf44040 else R.color.c00c79c
            )
        )
        // The null-safe ifNull is applied only to credit; balance is passed to format as it is.
        binding.tvBalance.text = NumberFormatUtils.format(
            strategy.balance
        ) + " ${getCurrencyCode()}"
        binding.tvCredit.text = NumberFormatUtils.format(
            StringUtils.ifNull(strategy.investmentCredit)
        ) + " ${getCurrencyCode()}"

        // Only an OPEN order with followingStatus "2" and a non-empty pausedDate overrides the
        // date line; in every other case the copy-settings observer's text stays.
        if (EnumStrategyFollowState.OPEN == viewModel.baseData?.type &&
            "2" == viewModel.shareStrategyData?.followingStatus &&
            viewModel.shareStrategyData?.pausedDate?.isNotEmpty() == true
        ) {
            binding.tvCopyDate.text =
                getString(
                    R.string.paused_copying_on_x,
                    StringUtils.ifNull(viewModel.shareStrategyData?.pausedDate)
                )
        }
    }

    private fun getCurrencyCode(): String {
        return currencyCodeLazy.value
    }

    private fun loadCurrencyCode(): String {
        return UserSession.getCurrency()
    }


    // Share an open order or a finished (history) order
    private fun onShareClick() {
        // For OPEN orders the share uses the live shareStrategyData, and nothing is shared before
        // it loads. The analytics event is logged either way.
        if (EnumStrategyFollowState.OPEN == viewModel.baseData?.type) {
            viewModel.shareStrategyData?.let {
                // The shared profit uses the same history-plus-current sum that refreshData shows
                // as PnL.
                val allProfit = it.totalHistoryProfit.plus(it.profit)
                ShareHelper.shareProfit(
                    this,
                    it.strategyName,
                    it.stUserNickname,
                    it.strategyNo,
                    it.profilePictureUrl,
                    it.strategyId,
                    allProfit,
                    it.investmentAmount)
            }
            AnalyticsTracker.logEvent("ct_order_share_btn_click")
        } else {
            // Finished orders share from the copy-settings LiveData plus baseData pnl and roi; any
            // value not yet loaded is passed as null. Pending and rejected orders share nothing
            // here.
            if (EnumStrategyFollowState.HISTORY == viewModel.baseData?.type) {
                ShareHelper.shareCopiedStrategy(
                    this,
                    viewModel.stStrategyCopySettingsLiveData.value?.nickname,
                    viewModel.stStrategyCopySettingsLiveData.value?.strategyNo,
                    viewModel.stStrategyCopySettingsLiveData.value?.avatar,
                    viewModel.stStrategyCopySettingsLiveData.value?.strategyId,
                    viewModel.baseData?.pnl,
                    viewModel.baseData?.roi,
                    viewModel.stStrategyCopySettingsLiveData.value?.copyTime,
                    viewModel.stStrategyCopySettingsLiveData.value?.stopTime)

            }
        }
    }

    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    override fun onInitListener() {
        super.onInitListener()
        // Runs each time copy settings load or reload, for example after a pause or resume. The
        // header title is set but stays hidden until onAfterInit's collapse check shows it.
        viewModel.stStrategyCopySettingsLiveData.observe(this) {
            binding.headerBar.setTitle(StringUtils.ifNull(it?.nickname))
                .setTitleVisible(false)
            ImageLoader.loadImage(
                this,
                it?.avatar,
                binding.ivAvatar,
                mipmap.ic_launcher
            )
            binding.tvNickname.setText(it?.nickname ?: "")

            // Pending and rejected orders use the apply time, open and history orders the copy time
            var countDateStr = ""
            when (viewModel.baseData?.type) {
                EnumStrategyFollowState.OPEN,
                EnumStrategyFollowState.HISTORY -> countDateStr = it?.copyTime ?: ""

                EnumStrategyFollowState.PENDING_REVIEW,
                EnumStrategyFollowState.REJECTED -> countDateStr = it?.applyTime ?: ""

                else -> {}
            }

            // A missing or non-numeric timestamp becomes 0L, and that value is still passed to
            // DateFormatter rather than skipping the date.
            val formatDate = countDateStr.toLongOrNull() ?: 0L
            val date = DateFormatter.format(formatDate, "dd/MM/yyyy")

            when (viewModel.baseData?.type) {
                EnumStrategyFollowState.OPEN -> {
                    // This reads shareStrategyData, which may not have loaded yet; its status is
                    // then null, so "copying since" is shown until refreshData writes the paused
                    // text. Status "2" with an empty pausedDate leaves the line unchanged.
                    if ("2" == viewModel.shareStrategyData?.followingStatus) {
                        if (viewModel.shareStrategyData?.pausedDate?.isNotEmpty() == true) {
                            binding.tvCopyDate.text =
                                getString(
                                    R.string.paused_copying_on_x,
                                    StringUtils.ifNull(viewModel.shareStrategyData?.pausedDate)
                                )
                        }
                    } else {
                        binding.tvCopyDate.text = getString(R.string.copying_since_x, date)
                    }
                }

                // getString(R.string.copied) and the date are joined with no separator, so any
                // spacing has to come from the string resource.
                EnumStrategyFollowState.HISTORY -> binding.tvCopyDate.text =
                    getString(R.string.copied) + date

                else -> binding.tvCopyDate.text = getString(R.string.applied_on_x, date)
            }

            // History orders then append " - " and the stop date, giving the copied text, the copy
            // date, a hyphen and the stop date; a missing stopTime goes through the same 0L
            // fallback.
            if (EnumStrategyFollowState.HISTORY == viewModel.baseData?.type) {
                val stopTime = it?.stopTime?.toLongOrNull() ?: 0L
                val stopDate = DateFormatter.format(stopTime, "dd/MM/yyyy")
                binding.tvCopyDate.text = binding.tvCopyDate.text.toString() + " - " + stopDate
            }

            if (viewModel.baseData?.type == EnumStrategyFollowState.OPEN) {
                return@observe
            }

        }

        // A total above 999 (compare returns 1) shows as "1K+"; "999" itself and smaller counts
        // show unchanged. For example, "1000" becomes "1K+".
        viewModel.stStrategyFansCountLiveData.observe(this) {
            binding.tvCollectCount.text =
                if (NumberFormatUtils.compare(
                        it.totalCount,
                        "999"
                    ) == 1
                ) "1K+" else it.totalCount

            // Only watched == true shows the red favourite; false or null shows the plain icon.
            binding.ivCollect.setImageResource(
                if (it.watched == true) R.drawable.bitmap2_favorite_cf44040
                else R.drawable.draw_bitmap2_favorite12x12_c1e1e1e_cebffffff
            )
        }

        // A successful pause or resume reloads copy settings first, so the date line and
        // status-dependent text refresh behind the success dialog.
        viewModel.responsePauseOrResumeStrategyLiveData.observe(this) {
            viewModel.stStrategyCopySettings()
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setContent(getString(R.string.success))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build()
                .show()
        }

        // The posted tag also reaches this activity's own onMsgEvent and reloads the portfolio and
        // settings tab. The boolean chooses the dialog text. Tapping OK posts a sticky event for
        // the main screen and unwinds the activity stack back to MainActivity.
        viewModel.stAccountRemoveFollowerLiveData.observe(this) {
            EventBus.getDefault().post("change_of_st_copy_trading_orders")
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setContent(
                    if (it) getString(R.string.success)
                    else getString(R.string.the_following_position_closed_please_check_later)
                )
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener {
                    EventBus.getDefault()
                        .postSticky(StickyEvent("main_show_orders_item_strategy_history"))
                    ActivityStack.getInstance().finishToActivity(MainActivity::class.java)
                }.build()
                .show()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ctlHead -> {
                // Same gate as initView: rejected orders have the entry hidden, so tapping the
                // header does nothing for them.
                if (binding.viewDetailEntry.visibility != View.VISIBLE) {
                    return
                }
                StStrategyDetailsActivityMain.startActivity(
                    this,
                    strategyId = viewModel.baseData?.signalStrategyId,
                    offerId = viewModel.baseData?.offerId
                )
            }
            // The favourite icon and the count both toggle following through the view model. The
            // analytics id comes from shareStrategyData, which is only loaded for OPEN orders, so
            // other types log an empty id.
            R.id.ivCollect, R.id.tvCollectCount -> {
                viewModel.initStrategyFollow()
                val bundle = Bundle()
                bundle.putString(
                    "Strategy_ID",
                    viewModel.shareStrategyData?.strategyId ?: ""
                )
                AnalyticsTracker.logEvent("ct_order_favourite_btn_click", bundle)
            }
            R.id.tvNext -> {
                // Checks run in order: pending shows the review deadline, rejected shows the
                // rejection date, history opens strategy details, and OPEN with status "5" shows
                // an info dialog. Any other case, including OPEN orders with other statuses and a
                // null type, falls through to the manage list.
                val type = viewModel.baseData?.type

                if (EnumStrategyFollowState.PENDING_REVIEW == type) {
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setTitle(getString(R.string.pending_review))
                        .setContent(
                            getString(
                                R.string.signal_provider_will_x_your_or_rejected,
                                DateFormatter.format(
                                    viewModel.stStrategyCopySettingsLiveData.value?.reviewDeadline
                                        ?.toLongOrNull() ?: 0L, "dd/MM/yyyy"
                                )
                            )
                        )
                        .setSingleButton(true)
                        .setSingleButtonText(getString(R.string.ok))
                        .build()
                        .show()
                } else if (EnumStrategyFollowState.REJECTED == type) {
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setTitle(getString(R.string.rejected_order))
                        .setContent(
                            getString(
                                R.string.this_order_was_x_your_fully_returned,
                                DateFormatter.format(
                                    viewModel.baseData?.reviewDate?.toLongOrNull()
                                        ?: viewModel.stStrategyCopySettingsLiveData.value?.rejectedTime?.toLongOrNull()
                                        ?: 0L, "dd/MM/yyyy"
                                )
                            )
                        )
                        .setSingleButton(true)
                        .setSingleButtonText(getString(R.string.ok))
                        .build()
                        .show()
                } else if (EnumStrategyFollowState.HISTORY == type) {
                    StStrategyDetailsActivityMain.startActivity(
                        this,
                        strategyId = viewModel.baseData?.signalStrategyId ?: "",
                        offerId = viewModel.baseData?.offerId

                    )
                } else if (type == EnumStrategyFollowState.OPEN &&
                    "5" == viewModel.shareStrategyData?.followingStatus
                ) {
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setContent(getString(R.string.the_copied_position_is_being_closed_please_check_later))
                        .setSingleButton(true)
                        .setSingleButtonText(getString(R.string.ok))
                        .build()
                        .show()
                } else {
                    // Entry 2 of the manage list is relabelled before every showing: status "1"
                    // offers pausing and any other status offers resuming. The list therefore
                    // needs at least three entries.
                    viewModel.popManagerTitleList[2] =
                        getString(
                            if ("1" == viewModel.shareStrategyData?.followingStatus)
                                R.string.pause_copying
                            else R.string.resume_copying
                        )

                    showManageDialog()
                }
            }
        }
    }

    // Confirm pausing or resuming copying
    fun showPauseResumeDialog() {
        // The same status "1" test picks the message, and it is read again inside the confirm
        // listener, so the action matches the status at the moment of confirmation.
        val messageRes =
            if ("1" == viewModel.shareStrategyData?.followingStatus)
                R.string.confirm_pause_copy
            else R.string.confirm_resume_copy

        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(messageRes))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener {
                if ("1" == viewModel.shareStrategyData?.followingStatus) {
                    viewModel.stAccountPauseFollowing()
                } else {
                    viewModel.stAccountResumeFollowing()
                }
            }
            .build()
            .show()
    }

    // manage
    fun showManageDialog() {
        // Item indices drive the action: 0 and 1 open the funds screen (remove and add), 2 pause
        // or resume, 3 stop copying, and 4 update settings. Index 1 starts selected.
        BottomSelectListDialog.Builder(this)
            .setTitle(getString(R.string.manage_order))
            .setDataList(viewModel.popManagerTitleList)
            .setSelectedIndex(1)
            .setOnItemClickListener {
                when (it) {
                    0, 1 -> {
                        val bundle = Bundle()
                        // A fresh StrategyOrderBaseData gets only picture, name, strategy id and
                        // portfolio id, so the funds screen receives just these four fields from
                        // baseData.
                        val tempData = StrategyOrderBaseData()
                        tempData.profilePictureUrl = viewModel.baseData?.profilePictureUrl
                        tempData.signalStrategyName = viewModel.baseData?.signalStrategyName
                        tempData.signalStrategyId = viewModel.baseData?.signalStrategyId
                        tempData.portfolioId = viewModel.baseData?.portfolioId

                        bundle.putSerializable(
                            "data_strategy",
                            tempData
                        )

                        bundle.putString(
                            "strategy_min_follow_amount",
                            StringUtils.ifNull(viewModel.shareStrategyData?.minFollowAmount)
                        )

                        // Index 0 maps to "REMOVE" and index 1 to "ADD"; other indices never reach
                        // this branch.
                        val typeAddOrRemove = if (it == 0) "REMOVE" else "ADD"
                        bundle.putString(
                            "SOURCE_TYPE", typeAddOrRemove
                        )

                        startActivityDelayed(
                            StStrategyAddOrRemoveFundsActivity::class.java,
                            bundle
                        )
                    }

                    2 -> {
                        showPauseResumeDialog()
                    }

                    3 -> {
                        // One-click type "2" first offers to enable one-click trading, "0" asks
                        // for confirmation, and any other value, including null, removes the
                        // follower at once with no dialog.
                        val tempType = UserSession.getOneClickTradingType()

                        if (tempType == "2") {
                            showEnableOneClickDialog()
                        } else if (tempType == "0") {
                            showStopCopyDialog()
                        } else {
                            viewModel.stAccountRemoveFollower()
                        }
                    }

                    4 -> {
                        StStrategyUpdateSettingsActivityMain.start(
                            this,
                            strategyId = viewModel.baseData?.signalStrategyId.orEmpty(),
                            portfolioId = viewModel.baseData?.portfolioId.orEmpty()
                        )

                    }
                }


            }
            .build()
            .show()
    }

    /**
     * The warning text depends on whether the account balance from ShareMarketManager is zero or
     * above, or below zero. Confirming removes the follower, and the result arrives in
     * stAccountRemoveFollowerLiveData.
     */
    fun showStopCopyDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.confirm_stop_copy))
            .setContent(
                if (ShareMarketManager.getStAccountInfo().balance >= 0) {
                    getString(R.string.this_action_will_any_be_deducted)
                } else {
                    getString(R.string.the_manual_trading_stop_balance_confirm)
                }
            )
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener {
                viewModel.stAccountRemoveFollower()
            }
            .build()
            .show()
    }

    /**
     * Both buttons lead to stopping the copy. "Not now" stores one-click type "0" when its flag is
     * true, so the next stop goes straight to showStopCopyDialog, and then it shows that dialog.
     * "Yes" needs the agreement checkbox, saves setting "us0018" as 1 and removes the follower
     * without a second confirmation.
     */
    fun showEnableOneClickDialog() {
        BottomAgreeRejectDialog.AgreeRejectDialogBuilder(this)
            .setTitle(getString(R.string.enable_one_click_trading))
            .setContent(getString(R.string.stop_copying_a_one_tap))
            .setDisclaimerTitle(getString(R.string.disclaimer))
            .setDisclaimerContent(getString(R.string.upon_activation_this_you_you_losses_incurred))

            .setStartText(getString(R.string.not_now))
            .setEndText(getString(R.string.yes_confirm))

            .setShowCheckBox(true)
            .setCheckBoxText(getString(R.string.i_agree_to_above_statement))
            .setAutoDismiss(true)
            .setOnStartListener {
                if (it)
                    UserSession.setOneClickTradingType("0")

                showStopCopyDialog()
                SensorsTracker.track("CopyTradePageEnableOCMenuBtn_Click", JSONObject().apply {
                    put("button_name", "Not Now")
                })
            }
            .setOnEndListener { it, isSelectedAgree ->
                if (!isSelectedAgree) {
                    ToastUtils.showToast(
                        getString(R.string.please_accept_the_terms_conditions)
                    )
                } else {
                    viewModel.userSetItemsetApi(1, "us0018")
                    viewModel.stAccountRemoveFollower()
                    SensorsTracker.track("CopyTradePageEnableOCMenuBtn_Click", JSONObject().apply {
                        put("button_name", "Yes")
                    })
                    // Dismissal is manual only on the accepted path, so the dialog stays open
                    // after the terms toast and the user can tick the box and retry.
                    it.dismiss()
                }
            }
            .build()
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Unregisters from AccountSessionManager for every order type, matching the OPEN-only
        // registration in onRestoreData.
        AccountSessionManager.getInstance().unregister(this)
    }

    /**
     * event bus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(eventTag: String) {
        super.onMsgEvent(eventTag)

        // One tag reloads live strategy data; the other reloads the follower portfolio and
        // refreshes the settings fragment if it exists. Any other tag is left to the super call.
        when (eventTag) {
            "data_success_followers_order_st" -> {
                viewModel.initShareFollowStrategyData()
            }
            "change_of_st_copy_trading_orders" -> {
                viewModel.stProfitSharingProfileFollowerPortfolio()
                viewModel.stSettingsFragment?.refreshCopySettings()
            }
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // The activity's onClick receives all four views, and it dispatches them by view id.
        binding.ctlHead.setOnClickListener(this)
        binding.tvCollectCount.setOnClickListener(this)
        binding.ivCollect.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        // The title shows only when the app bar is fully collapsed, that is when the absolute
        // offset reaches totalScrollRange. Any partial expansion hides it, which matches the
        // hidden title set when copy settings load.
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                binding.headerBar.setTitleVisible(true)
            } else {
                binding.headerBar.setTitleVisible(false)
            }
        })
    }
}
