/*
 * Runs the account management screen, which lists demo, live and copy-trading accounts in three
 * adapters and lets the user switch, rename, reset, upgrade or open accounts. The view model loads
 * the account list and then emits tagged DataEvents on eventFlow. The collector in onInitListener
 * sends each event to bindAccountData, the retry view, the demo picker, the upgrade dialogs or the
 * per-row refresh handlers. Two LiveData streams drive the opening-guide banner and the loading
 * state. User taps go the other way, from adapter and view listeners into view-model API calls,
 * and most later reloads go through reloadAccountList, which also hides the top banners. When no
 * user is logged in, back presses are swallowed and the close button asks the user to confirm a
 * logout instead.
 */
package cn.com.torrovo.page.user.accountManager.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccountItem
import cn.com.torrovo.data.account.AccountLevelRangesData
import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.trade.LevelRange
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.accountManager.viewmodel.AccountManagerViewModel
import cn.com.torrovo.page.user.bindEmail.BindEmailActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.page.user.openAccoGuide.demo.OpenDemoGuideActivity
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFAVerifyActivity
import cn.com.torrovo.trade.dialog.BottomUnlimitedLeverageTipDialog
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.util.opt.PerfTraceUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import unnamed.AccountDemoListPicker
import unnamed.AccountSessionManager
import unnamed.ActivityAccountManagerBinding
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.CopyTradingAdapter
import unnamed.DemoAccountAdapter
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import unnamed.LayoutRetryBinding
import unnamed.LevelRangeFormatter
import unnamed.LiveAccountAdapter
import unnamed.NavigationTarget
import unnamed.NumberFormatUtils
import unnamed.OpenAccountDialog
import unnamed.RouteNavigator
import unnamed.SensorsTracker
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ViewClickUtils

/**
 * The three list sections share one pattern. Each adapter has a lazily inflated empty view, a
 * child-click listener for the buttons inside a row, and an item-click listener that switches the
 * session to that row's account. Rows are looked up with getItemOrNull, so a position that no
 * longer exists shows a "please refresh" toast instead of failing.
 */
class AccountManagerActivity :
    BaseMvvmActivity<ActivityAccountManagerBinding, AccountManagerViewModel>() {

    /**
     * Inflated against its RecyclerView with attachToRoot false, so it takes that parent's layout
     * params but is attached later by setEmptyView. The listener setup in onAfterInit reads a
     * button from it, so it is inflated at that point rather than when the list first turns out
     * empty.
     */
    private val demoEmptyView by lazy {
        LayoutInflater.from(this).inflate(R.layout.layout_manage_account_demo_empty, binding.rvDemo, false)
    }

    private val liveEmptyView by lazy {
        LayoutInflater.from(this).inflate(R.layout.layout_manage_account_live_empty, binding.rvLive, false)
    }

    private val copyTradingEmptyView by lazy {
        LayoutInflater.from(this).inflate(R.layout.layout_manage_account_copy_trading_empty, binding.rvCopyTrading, false)
    }

    /**
     * The adapters are created lazily and attached to their RecyclerViews in initView.
     * bindAccountData and the refresh handlers fill and redraw them.
     */
    private val demoAdapter by lazy { DemoAccountAdapter() }

    private val liveAdapter by lazy { LiveAccountAdapter() }

    private val copyTradingAdapter by lazy { CopyTradingAdapter() }

    /**
     * One picker is reused for every demo switch, and showDemoAccountList refills it from the view
     * model's cached list each time it opens.
     */
    private val switchDemoPopup by lazy { AccountDemoListPicker(this) }

    private val activityLauncher: ActivityResultLauncher<Intent>

    /**
     * Registered in init because AndroidX allows result callbacks to be registered only before the
     * activity reaches STARTED, and registering later throws. A RESULT_OK from any screen started
     * through this launcher (the demo guide) shows the congratulations dialog, whose button then
     * reloads the account list.
     */
    init {
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                showCongratulationsDialog()
            }
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Copies the session's current deal type into the view model before any list is bound, so
        // later view-model calls can compare against it.
        viewModel.currentAccountDealType = UserSession.getAccountDealType()
        // A missing intent and a missing extra both give an empty string, so needLoginUrl is never
        // null here. navigateToMainWithAccountSwitch forwards it only when it is non-empty.
        viewModel.needLoginUrl = intent?.extras?.getString("param_need_login_url", "") ?: ""

        // Without a logged-in user, this enabled callback swallows every back press. The way out
        // is then the close button, which asks the user to confirm a logout, or one of the
        // account-switch paths that call finish. The callback is tied to this activity's lifecycle
        // and is removed with it.
        if (!UserSession.isLoggedIn()) {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back presses are consumed and ignored
                }
            })
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Handles the buttons inside a demo row: expand details, reset, open the demo switch
        // picker and show leverage ranges.
        demoAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = demoAdapter.getItemOrNull(position)
            if (item == null) {
                ToastUtils.showToast(getString(R.string.unable_to_capture_please_refresh_again))
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.llExt -> {
                    // Flipping the flag and notifying the row redraws it expanded or collapsed.
                    // Details are requested only while secondSuccess is "-1" or "2", so rows with
                    // any other value are not queried again each time they are toggled.
                    item.showAccountInfo = !item.showAccountInfo
                    demoAdapter.notifyItemChanged(position)
                    if (item.secondSuccess == "-1" || item.secondSuccess == "2") {
                        requestAccountInfo(1, position)
                    }
                }

                // Both reset buttons open the demo guide with isReset set to 1 and pass
                // activityLauncher, so a RESULT_OK return shows the congratulations dialog. The
                // trailing block launches the same guide by intent with the matching flag 1.
                R.id.tvReset, R.id.tvDemoReset -> {
                    RouteNavigator.navigate(
                        from = this,
                        path = "/um/demoGuide",
                        bundle = Bundle().apply {
                            putInt("isReset", 1)
                        },
                        launcher = activityLauncher,
                    ) {
                        activityLauncher.launch(
                            OpenDemoGuideActivity.createIntent(this, 1)
                        )
                    }
                    // The status is "Expired" when isArchive is true and "Active" otherwise. The
                    // previous balance is formatted with the row's currency only when
                    // equitySuccess is "1"; otherwise an empty string is logged.
                    AnalyticsTracker.logEvent(
                        "profile_acc_mgmt_reset_demo_button_click",
                        hashMapOf(
                            "Demo_Account_Status" to if (item.isArchive == true) {
                                "Expired"
                            } else "Active",
                            "Previous_Account_Balance" to if (item.equitySuccess == "1") {
                                StringUtils.ifNull(
                                    item.detailData?.equity?.let {
                                        NumberFormatUtils.formatAmount(it, StringUtils.ifNull(item.detailData?.currencyType),
                                        )
                                    }
                                )
                            } else ""
                        )
                    )
                }

                R.id.ivSwitch -> {
                    // When the cached switch list is empty it is requested with true instead of
                    // opening a picker with nothing in it. When it is already loaded, the picker
                    // opens at once.
                    if (viewModel.switchDemoAccountList.isEmpty()) {
                        viewModel.queryDemoAccountListApi(true)
                    } else {
                        showDemoAccountList()
                    }
                }

                R.id.tvLeverage -> {
                    val bean = demoAdapter.getItem(position)
                    // Only rows with isUL "1" ask the view model for level ranges; a tap on the
                    // leverage label of any other row does nothing.
                    if (bean.isUL == "1") {
                        viewModel.getULLevelRangesApi(StringUtils.ifNull(bean.acountCd))
                    }
                }
            }
        }
        // Tapping a demo row switches to it, unless the row is archived, in which case only a
        // toast is shown.
        demoAdapter.setOnItemClickListener { _, _, position ->
            val item = demoAdapter.getItemOrNull(position)
            if (item == null) {
                ToastUtils.showToast(getString(R.string.unable_to_capture_please_refresh_again))
                return@setOnItemClickListener
            }
            if (item.isArchive == true) {
                ToastUtils.showToast(getString(R.string.this_account_has_please_management))
                return@setOnItemClickListener
            }
            onAccountSwitchClick(item)
        }
        // The empty-state sign-up opens the demo guide as a new account (isReset 0) through the
        // same launcher, so success still ends in the congratulations dialog.
        demoEmptyView.findViewById<TextView>(R.id.tvSignUp).setOnClickListener {
            RouteNavigator.navigate(
                from = this,
                path = "/um/demoGuide",
                bundle = Bundle().apply {
                    putInt("isReset", 0)
                },
                launcher = activityLauncher,
            ) {
                activityLauncher.launch(
                    OpenDemoGuideActivity.createIntent(this, 0)
                )
            }
            AnalyticsTracker.logEvent("register_traffic_demo_button_click", hashMapOf("Position" to "Acc_management"))
        }
        // Handles the buttons inside a live row: rename (enter, save, cancel), expand details, KYC
        // setup, upgrade and leverage.
        liveAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = liveAdapter.getItemOrNull(position)
            if (bean == null) {
                ToastUtils.showToast(getString(R.string.unable_to_capture_please_refresh_again))
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.ivSave -> {
                    val editText = adapter.getViewByPosition(position, R.id.etNick) as EditText
                    // Wallet-eligible users may save 0 to 20 characters, and others 4 to 20. For
                    // example, a three-character nickname is accepted in the first case but
                    // rejected with a toast in the second. The length check counts the text as
                    // typed, while the trimmed text is what gets sent.
                    if (SpManager.isEligibleForWallet()) {
                        if (editText.text.length > 20) {
                            ToastUtils.showToast(getString(R.string.enter_0_20_characters))
                            return@setOnItemChildClickListener
                        }
                    } else {
                        if (editText.text.length !in 4..20) {
                            ToastUtils.showToast(
                                getString(
                                    R.string.enter_4_x_characters,
                                    "20"
                                )
                            )
                            return@setOnItemChildClickListener
                        }
                    }
                    viewModel.modifyNickNameApi(bean, editText.text.toString().trim(), 2, position)
                    KeyboardUtil.hideSoftInput(this)
                }

                // Undoes the layout change made by the linearLayout branch: the type label and
                // display row become visible and the edit row is hidden again. Whatever was typed
                // is not sent.
                R.id.ivClose -> {
                    (adapter.getViewByPosition(position, R.id.tvAccountType) as TextView).visibility = View.VISIBLE
                    (adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout).visibility = View.VISIBLE
                    (adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout).visibility = View.GONE
                    KeyboardUtil.hideSoftInput(this)
                }

                R.id.llExt -> {
                    bean.showAccountInfo = !bean.showAccountInfo
                    liveAdapter.notifyItemChanged(position)
                    if (bean.secondSuccess == "-1" || bean.secondSuccess == "2") {
                        requestAccountInfo(2, position)
                    }
                }

                R.id.linearLayout -> {
                    // Archived live rows cannot be renamed. They only show the toast that points
                    // the user to customer service.
                    if (bean.isArchive == true) {
                        ToastUtils.showToast(getString(R.string.this_account_has_been_archived_please_customer_service))
                    } else {
                        // tvAccountType becomes INVISIBLE rather than GONE, so it keeps its space
                        // while the edit row replaces the display row in place.
                        KeyboardUtil.showSoftInput(this)
                        val editText = adapter.getViewByPosition(position, R.id.etNick) as EditText
                        (adapter.getViewByPosition(position, R.id.tvAccountType) as TextView).visibility = View.INVISIBLE
                        (adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout).visibility = View.GONE
                        (adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout).visibility = View.VISIBLE
                        // The pre-filled text is cut to 20 characters, the save limit, so a
                        // 25-character nickname shows its first 20. The cursor is then placed at
                        // the end of the text.
                        val nickName = if (StringUtils.ifNull(bean.nickName).length > 20) {
                            NumberFormatUtils.substringSafe(
                                StringUtils.ifNull(bean.nickName),
                                start = 0,
                                end = 20
                            )
                        } else {
                            StringUtils.ifNull(bean.nickName)
                        }
                        editText.setText(nickName)
                        editText.requestFocus()
                        editText.setSelection(nickName.length)
                    }
                }

                R.id.tvSetupNow -> {
                    // Starts the KYC flow with code "3" from a live row, while the open-live
                    // buttons elsewhere on this screen pass "2".
                    KycVerifyHelper.startVerify(
                        context = this,
                        params = mapOf("code" to "3")
                    )
                }

                R.id.tvLiveUpgrade -> {
                    // Passes the row position along with the account code, so the upgrade result
                    // can later re-query this same row.
                    showUpgradeDialog(position, StringUtils.ifNull(bean.acountCd))
                }

                R.id.tvLeverage -> {
                    val newBean = liveAdapter.getItem(position)
                    if (newBean.isUL == "1") {
                        viewModel.getULLevelRangesApi(StringUtils.ifNull(newBean.acountCd))
                    }
                }
            }
        }
        // Archived rows only show a toast. Rows whose accountDealType is "0" ignore the tap, and
        // all other live rows switch the session to that account.
        liveAdapter.setOnItemClickListener { _, _, position ->
            val item = liveAdapter.getItemOrNull(position)
            if (item == null) {
                ToastUtils.showToast(getString(R.string.unable_to_capture_please_refresh_again))
                return@setOnItemClickListener
            }
            if (true == item.isArchive) {
                ToastUtils.showToast(getString(R.string.this_account_has_been_archived_please_customer_service))
                return@setOnItemClickListener
            }
            if (item.accountDealType != "0") {
                onAccountSwitchClick(item)
            }
        }
        // Wallet-eligible users go straight to KYC, and the others go through requestApplyType.
        // Both analytics events are logged in either case.
        liveEmptyView.findViewById<TextView>(R.id.tvOpenLiveAccount).setOnClickListener {
            if (SpManager.isEligibleForWallet()) {
                KycVerifyHelper.startVerify(
                    context = this,
                    params = mapOf("code" to "2")
                )
            } else {
                requestApplyType(isSelectedCopyTrading = false)
            }
            AnalyticsTracker.logEvent("register_traffic_live_button_click", hashMapOf("Position" to "Acc_management"))
            AnalyticsTracker.logEvent("register_live_lvl1_button_click", hashMapOf("Position" to "Account_management"))
        }
        // Mirrors the live-row handler with three differences: it uses modifyStNickNameApi, sends
        // adapter type 3 for details, and adds a reactivate button. It has no KYC, upgrade or
        // leverage buttons.
        copyTradingAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = copyTradingAdapter.getItemOrNull(position)
            if (bean == null) {
                ToastUtils.showToast(getString(R.string.unable_to_capture_please_refresh_again))
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.ivSave -> {
                    val editText = adapter.getViewByPosition(position, R.id.etNick) as EditText
                    if (SpManager.isEligibleForWallet()) {
                        if (editText.text.length > 20) {
                            ToastUtils.showToast(getString(R.string.enter_0_20_characters))
                            return@setOnItemChildClickListener
                        }
                    } else {
                        if (editText.text.length !in 4..20) {
                            ToastUtils.showToast(
                                getString(
                                    R.string.enter_4_x_characters,
                                    "20"
                                )
                            )
                            return@setOnItemChildClickListener
                        }
                    }
                    viewModel.modifyStNickNameApi(bean, editText.text.toString().trim(), position)
                    KeyboardUtil.hideSoftInput(this)
                }

                R.id.ivClose -> {
                    (adapter.getViewByPosition(position, R.id.tvAccountType) as TextView).visibility = View.VISIBLE
                    (adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout).visibility = View.VISIBLE
                    (adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout).visibility = View.GONE
                    KeyboardUtil.hideSoftInput(this)
                }

                R.id.llExt -> {
                    bean.showAccountInfo = !bean.showAccountInfo
                    copyTradingAdapter.notifyItemChanged(position)
                    if (bean.secondSuccess == "-1" || bean.secondSuccess == "2") {
                        // Adapter type 3 makes requestAccountInfo read the item from
                        // copyTradingAdapter.
                        requestAccountInfo(3, position)
                    }
                }

                R.id.linearLayout -> {
                    KeyboardUtil.showSoftInput(this)
                    val editText = adapter.getViewByPosition(position, R.id.etNick) as EditText
                    (adapter.getViewByPosition(position, R.id.tvAccountType) as TextView).visibility = View.INVISIBLE
                    (adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout).visibility = View.GONE
                    (adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout).visibility = View.VISIBLE
                    val nickName = if (StringUtils.ifNull(bean.nickName).length > 20) {
                        NumberFormatUtils.substringSafe(
                            StringUtils.ifNull(bean.nickName),
                            start = 0,
                            end = 20
                        )
                    } else {
                        StringUtils.ifNull(bean.nickName)
                    }
                    editText.setText(nickName)
                    editText.requestFocus()
                    editText.setSelection(nickName.length)
                }

                R.id.tvReactivate -> {
                    // The reactivate dialog only routes the user to the help center; it does not
                    // change the account itself.
                    showReactivateDialog()
                }
            }
        }
        // Archived copy-trading rows only show a toast, and every other row goes through
        // onCopyTradingSwitchClick.
        copyTradingAdapter.setOnItemClickListener { _, _, position ->
            val item = copyTradingAdapter.getItemOrNull(position)
            if (item == null) {
                ToastUtils.showToast(getString(R.string.unable_to_capture_please_refresh_again))
                return@setOnItemClickListener
            }
            if (true == item.isArchive) {
                ToastUtils.showToast(getString(R.string.this_account_has_been_archived_please_customer_service))
                return@setOnItemClickListener
            }
            onCopyTradingSwitchClick(item)
        }
        copyTradingEmptyView.findViewById<TextView>(R.id.tvStartCopy).setOnClickListener {
            // Wallet-eligible users start KYC with an extra flag that asks for a copy-trading
            // account. Everyone else goes through requestApplyType with the copy-trading flag set,
            // and the analytics event is logged only in that branch.
            if (SpManager.isEligibleForWallet()) {
                KycVerifyHelper.startVerify(
                    context = this,
                    params = mapOf(
                        "code" to "2",
                        "createCopyTradingAccount" to "1",
                    )
                )
            } else {
                requestApplyType(isSelectedCopyTrading = true)
                AnalyticsTracker.logEvent("open_social_trading_account_click")
            }
        }
    }

    override fun initView() {
        // Runs once, when setRetryVisible(true) first makes the ViewStub visible and it inflates.
        // It styles the error view and wires its button to hide the retry view and reload the
        // list.
        binding.vsRetry.setOnInflateListener { stub, inflated ->
            LayoutRetryBinding.bind(inflated).run {
                evRefresh.setBackgroundColor(ThemeUtils.getAttrColor(this@AccountManagerActivity, R.attr.mainLayoutBg))
                evRefresh.setHintMessage(getString(R.string.something_went_wrong_try_again))
                evRefresh.setBottomBtnText(getString(R.string.try_again))
                evRefresh.setBottomBtnViewClickListener {
                    setRetryVisible(false)
                    reloadAccountList()
                    AnalyticsTracker.logEvent("profile_acc_mgmt_try_again_button_click")
                }
            }
        }
        binding.rvDemo.adapter = demoAdapter
        binding.rvLive.adapter = liveAdapter
        binding.rvCopyTrading.adapter = copyTradingAdapter
        binding.ivTopClose.setOnClickListener(this)
        // Load-more is off, so the refresh layout serves only as pull-to-refresh, which reloads
        // the whole list.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            reloadAccountList()
        }
        binding.tvStart.setOnClickListener(this)
        binding.tvNewLiveAccount.setOnClickListener(this)
        binding.tvLinkYourAccount.setOnClickListener(this)
        binding.tvOpenDemoAccount.setOnClickListener(this)
        // An empty or missing nickname is passed as an empty string, so the greeting still renders
        // with no name in it.
        binding.tvGreeting.text = getString(
            R.string.hi_x,
            if (TextUtils.isEmpty(UserSession.getUserNick())) "" else UserSession.getUserNick()
        )
        updateLoginViews()
        // The page-view event records whether the screen was reached logged out ("Log_In_Page") or
        // logged in ("Profile_Page").
        AnalyticsTracker.logEvent(
            "profile_acc_mgmt_page_view",
            hashMapOf(
                "Position" to if (!UserSession.isLoggedIn()) {
                    "Log_In_Page"
                } else "Profile_Page"
            )
        )
    }

    override fun onInitListener() {
        super.onInitListener()
        // Collected in lifecycleScope with a plain launch, so events are handled even while the
        // screen is in the background, and collection stops only when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.eventFlow.collectLatest {
                // Only DataEvent instances carry a tag and a payload, so any other emission is
                // dropped.
                if (it !is DataEvent) return@collectLatest
                when (it.tag) {
                    "event_tag_account_list_retry" -> {
                        setRetryVisible(it.data as Boolean)
                    }

                    "event_tag_account_list_set_first_data" -> {
                        // The safe cast turns a payload that is not an AccountItem into null.
                        // bindAccountData then treats it as no email binding and no copy-trading
                        // section.
                        bindAccountData(it.data as? AccountItem)
                    }

                    "event_tag_switch_demo_list_popup" -> {
                        showDemoAccountList()
                    }

                    "event_tag_synchro_demo_success" -> {
                        (it.data as? AccountTradeBean)?.let { bean ->
                            onAccountSwitchClick(bean)
                        }
                    }

                    "event_tag_upgrade_ecn_success" -> {
                        // The success payload is the live row position, which onUpgradeResult uses
                        // to re-query that row's details.
                        onUpgradeResult(true, it.data as Int)
                    }

                    "event_tag_upgrade_ecn_failed" -> {
                        onUpgradeResult(false, -1)
                    }

                    "event_tag_refresh_all_adapter" -> {
                        ViewClickUtils.notifyAdapters(demoAdapter, liveAdapter, copyTradingAdapter)
                    }

                    "event_tag_refresh_demo_adapter_by_position" -> {
                        // The payload is a row index, or -1 to redraw the whole demo adapter (see
                        // refreshDemoAdapterItem).
                        refreshDemoAdapterItem(it.data as Int)
                    }

                    "event_tag_refresh_live_adapter_by_position" -> {
                        refreshLiveAdapterItem(it.data as Int)
                    }

                    "event_tag_refresh_copy_trading_adapter_by_position" -> {
                        refreshCopyTradingAdapterItem(it.data as Int)
                    }

                    "event_tag_refresh_copy_trading_img" -> {
                        loadCopyTradingImage()
                    }

                    "event_tag_restart_app" -> {
                        // Restarts into MainActivity with a cleared task. finish then also closes
                        // the login and two-factor screens through the overridden finish.
                        navigateToMainWithAccountSwitch()
                        finish()
                    }

                    "event_tag_crm_get_mt4_apply_type" -> {
                        // The payload is a pair: first the account type object, then the
                        // copy-trading flag that requestApplyType sent. Both are handed to the
                        // account-opening guide.
                        val pair = it.data as Pair<*, *>
                        NavigationTarget.openAccountGuide(
                            this@AccountManagerActivity,
                            pair.first as MT4AccountTypeObj,
                            0,
                            pair.second as Boolean
                        )
                    }

                    "event_tag_hide_soft_input" -> {
                        KeyboardUtil.hideSoftInput(this@AccountManagerActivity)
                    }

                    "event_tag_show_ul_unlimited_leverage_range" -> {
                        showLeverageDialog(it.data as? AccountLevelRangesData)
                    }

                    else -> {
                        // Ignore
                    }
                }
            }
        }
        // Shows the opening-guide state. Type 1 at step "4" and types 3 and 4 each show a banner
        // and relabel the empty-view button. Type 1 at any other step only relabels that button to
        // "continue", and other types change nothing. Every banner button calls
        // requestApplyType(false).
        viewModel.openingGuideLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            val tvOpenLiveAccount =  liveEmptyView.findViewById<TextView>(R.id.tvOpenLiveAccount)
            when (it.type) {
                1 -> {
                    if ("4" == it.step) {
                        tvOpenLiveAccount?.setText(getString(R.string.modify_profile))
                        showUpgradeBanner(
                            title = getString(R.string.id_verification_required),
                            info = getString(R.string.upload_your_id_to_proceed),
                            btnText = getString(R.string.upload)
                        ) {
                            requestApplyType(false)
                            AnalyticsTracker.logEvent("profile_acc_mgmt_upload_button_click")
                            AnalyticsTracker.logEvent(
                                "register_live_lvl2_button_click",
                                hashMapOf(
                                    "Position" to "Account_management"
                                )
                            )
                        }
                    } else {
                        tvOpenLiveAccount?.setText(getString(R.string.tv_continue))
                    }
                }

                3 -> {
                    tvOpenLiveAccount?.setText(getString(R.string.modify_profile))
                    showUpgradeBanner(
                        title = getString(R.string.verification_required),
                        info = getString(R.string.update_account_info_proceed),
                        btnText = getString(R.string.modify_profile)
                    ) {
                        requestApplyType(false)
                        AnalyticsTracker.logEvent("profile_acc_mgmt_modify_button_click")
                    }
                }

                4 -> {
                    tvOpenLiveAccount?.setText(getString(R.string.modify_profile))
                    showUpgradeBanner(
                        title = getString(R.string.id_verification_unsuccessful),
                        info = getString(R.string.please_reupload_id_proceed),
                        btnText = getString(R.string.reupload)
                    ) {
                        requestApplyType(false)
                        AnalyticsTracker.logEvent("profile_acc_mgmt_reupload_button_click")
                    }
                }

                else -> {
                }
            }
        }
        // true starts loading and false ends it. Before the view model is initialized, the
        // full-page loadingView is used and layoutContent is revealed when loading ends; after
        // that, the base class's showLoading and hideLoading are used. Every end of loading also
        // closes a running pull-to-refresh.
        viewModel.firstLoadingNotify.observe(this) {
            if (it) {
                if (viewModel.isInitialized) {
                    showLoading()
                } else {
                    binding.loadingView.show()
                }
            } else {
                binding.refreshLayout.finishRefresh()
                if (viewModel.isInitialized) {
                    hideLoading()
                } else {
                    binding.loadingView.hide()
                    binding.layoutContent.visibility = View.VISIBLE
                }
            }
        }
        // Asked once the screen listens: the list's events are not kept for a later listener.
        viewModel.queryAccountListApi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the screen's performance trace and hooks the first frame of the root view. The
        // same Perf_v6_Account_First_Finish key is also stopped at the end of each
        // bindAccountData.
        PerfTraceUtil.startTrace(
            PerfTraceUtil.StartTrace.Perf_v6_Account_Create_First
        )
        PerfTraceUtil.addFirstFrameTrace(
            view = binding.root,
            startTrace = PerfTraceUtil.StartTrace.Perf_v6_Account_Create_First,
            stopTrace = PerfTraceUtil.StartTrace.Perf_v6_Account_First_Finish,
        )
        // Registered for EventBus here and unregistered in onDestroy. Tags that arrive are handled
        // in onMsgEvent.
        EventBus.getDefault().register(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode alone, not requestCode, so any screen started for a result from
        // here counts. 255 and 102 reload the list, 101 sets isAppraisal and hides the appraisal
        // banner, and other codes do nothing.
        when (resultCode) {
            255 -> {
                reloadAccountList()
            }

            101 -> {
                viewModel.isAppraisal = true
                binding.layoutAppraisal.visibility = View.GONE
            }

            102 -> {
                reloadAccountList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted on every destroy, including one caused by a configuration change, and sent before
        // unregistering.
        EventBus.getDefault().post("account_error_state_init")
        EventBus.getDefault().unregister(this)
    }

    override fun onMsgEvent(tag: String) {
        when (tag) {
            "refresh_account_manager" -> {
                reloadAccountList()
            }

            "upload_photo_succeed" -> {
                // Triggers the refresh layout itself rather than calling the reload directly. Its
                // listener from initView then runs reloadAccountList with the refresh header
                // shown.
                binding.refreshLayout.autoRefresh()
            }
            "refresh_open_account_guide" -> {
                reloadAccountList()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivTopClose -> {
                // ivTopClose is made visible only when logged out (updateLoginViews). In that
                // state, closing means logging out, after the user confirms; a logged-in close
                // flushes analytics and just finishes.
                if (!UserSession.isLoggedIn()) {
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setContent(getString(R.string.are_you_sure_log_out))
                        .setStartText(getString(R.string.yes_confirm))
                        .setOnStartListener {
                            EventBus.getDefault().post("logout_account")
                            finish()
                        }
                        .build()
                        .show()
                } else {
                    SensorsTracker.flush()
                    finish()
                }
            }

            R.id.tvNewLiveAccount -> {
                // Wallet-eligible users go to KYC. Others go through requestApplyType, with the
                // analytics event logged only in that branch.
                if (SpManager.isEligibleForWallet()) {
                    KycVerifyHelper.startVerify(
                        context = this,
                        params = mapOf("code" to "2")
                    )
                } else {
                    requestApplyType(isSelectedCopyTrading = false)
                    AnalyticsTracker.logEvent(
                        "register_traffic_live_button_click",
                        hashMapOf(
                            "Position" to "Acc_management_new"
                        )
                    )
                }
            }

            R.id.tvLinkYourAccount -> {
                openBindEmail()
            }

            R.id.tvOpenDemoAccount -> {
                // Same flow as the empty-view sign-up (isReset 0 through activityLauncher), but
                // logged with the Position "Acc_management_new".
                RouteNavigator.navigate(
                    from = this,
                    path = "/um/demoGuide",
                    bundle = Bundle().apply {
                        putInt("isReset", 0)
                    },
                    launcher = activityLauncher,
                ) {
                    activityLauncher.launch(
                        OpenDemoGuideActivity.createIntent(this, 0)
                    )
                }
                AnalyticsTracker.logEvent(
                    "register_traffic_demo_button_click",
                    hashMapOf(
                        "Position" to "Acc_management_new"
                    )
                )
            }

            R.id.tvStart -> {
                // The start button opens the account-opening dialog rather than a specific account
                // type.
                OpenAccountDialog(this).show()
            }
        }
    }

    /**
     * On success, re-queries the upgraded live row and shows the success dialog. On failure, the
     * failed dialog is shown and the -1 position is not used.
     */
    private fun onUpgradeResult(isSuccess: Boolean, clickPos: Int) {
        if (isSuccess) {
            requestAccountInfo(2, clickPos)
            showCopyTradingSuccessDialog()
        } else {
            showUpgradeFailedDialog()
        }
    }

    /**
     * Each call replaces the button's listener, so only the latest action runs. The banner stays
     * visible until hideTopBanners runs on the next reload.
     */
    private fun showUpgradeBanner(title: String, info: String, btnText: String, onClick: () -> Unit) {
        binding.layoutUpgradeBanner.visibility = View.VISIBLE
        binding.tvBannerTitle.text = title
        binding.tvBannerInfo.text = info
        binding.tvBannerButton.text = btnText
        binding.tvBannerButton.setOnClickListener {
            onClick.invoke()
        }
    }

    private fun bindAccountData(data: AccountItem?) {
        // With more than one demo account, the switch list is fetched in advance with false. The
        // switch button passes true when it has to fetch on demand.
        val demoNum = NumberFormatUtils.toIntOrDefault(data?.demoAccountNum)
        val bindingEmail = data?.bindingEmail == true

        demoAdapter.setDemoCount(demoNum)
        if (demoNum > 1) {
            viewModel.queryDemoAccountListApi(false)
        }
        binding.tvDemoTitle.text = getString(R.string.demo_account)
        // The link-account button shows only when bindingEmail is true and the user is not
        // wallet-eligible.
        binding.tvLinkYourAccount.visibility =
            if (bindingEmail && !SpManager.isEligibleForWallet()) View.VISIBLE else View.GONE
        binding.layoutContent.visibility = View.VISIBLE
        binding.tvDemoTitle.visibility = View.VISIBLE
        // A non-empty demo list also shows the extra open-demo button. An empty one hides that
        // button and shows the sign-up empty view instead.
        if (viewModel.demoListData.isNotEmpty()) {
            binding.tvOpenDemoAccount.visibility = View.VISIBLE
            demoAdapter.setList(viewModel.demoListData)
        } else {
            binding.tvOpenDemoAccount.visibility = View.GONE
            demoAdapter.setEmptyView(demoEmptyView)
        }
        liveAdapter.notifyDataSetChanged()
        binding.tvLiveTitle.visibility = View.VISIBLE
        binding.layoutAppraisal.visibility = if (viewModel.isAppraisal) View.GONE else View.VISIBLE
        // The live list is treated as not shown when it holds exactly one account with deal type
        // "4". For example, [{accountDealType "4"}] shows the empty view labelled "continue",
        // while two entries, even with one being "4", show the list.
        val hasTds2Account =
            viewModel.liveListData.size == 1 && viewModel.liveListData[0].accountDealType == "4"
        // The new-live-account button shows when any trading account has deal type "6" or state
        // "2". For example, one account with state "2" is enough.
        val hasLiveAccount =
            viewModel.listTradingAccount.any { it.accountDealType == "6" }
        val hasOtherAccount = viewModel.listTradingAccount.any { it.state == "2" }
        binding.tvNewLiveAccount.visibility = if (hasLiveAccount || hasOtherAccount) View.VISIBLE else View.GONE

        if (viewModel.liveListData.isNotEmpty() && !hasTds2Account) {
            if (viewModel.currentAccountCd?.isNotEmpty() == true) {
                // Puts the current account first. When l is current, the comparison is
                // compareValues(false, true), which is negative, so l sorts earlier. The sort is
                // stable and changes the view model's list in place, so [A, B, C] with B current
                // becomes [B, A, C].
                viewModel.liveListData.sortWith(
                    Comparator<AccountTradeBean?> { l: AccountTradeBean?, r: AccountTradeBean? ->
                        val sortId1 = (r?.acountCd == viewModel.currentAccountCd)
                        val sortId2 = (l?.acountCd == viewModel.currentAccountCd)
                        compareValues(
                            sortId1,
                            sortId2
                        )
                    }
                )
            }
            // The first fill uses setNewInstance, and later binds replace the data with setList.
            if (liveAdapter.data.isNotEmpty()) {
                liveAdapter.setList(viewModel.liveListData)
            } else {
                liveAdapter.setNewInstance(viewModel.liveListData)
            }
        } else {
            liveAdapter.setEmptyView(liveEmptyView)
            liveEmptyView.findViewById<TextView>(R.id.tvOpenLiveAccount)
                .setText(getString(if (hasTds2Account) R.string.tv_continue else R.string.open_live_account))
        }
        // The copy-trading title and list are hidden entirely unless showStAccount is true.
        val copyTrading = data?.showStAccount == true
        binding.tvCopyTradingTitle.visibility = if (copyTrading) View.VISIBLE else View.GONE
        binding.rvCopyTrading.visibility = if (copyTrading) View.VISIBLE else View.GONE
        if (copyTrading) {
            if (viewModel.copyTradingListData.isNotEmpty()) {
                if (viewModel.currentAccountCd?.isNotEmpty() == true) {
                    viewModel.copyTradingListData.sortWith(
                        Comparator<AccountTradeBean?> { l: AccountTradeBean?, r: AccountTradeBean? ->
                            val sortId1 = (r?.acountCd == viewModel.currentAccountCd)
                            val sortId2 = (l?.acountCd == viewModel.currentAccountCd)
                            compareValues(
                                sortId1,
                                sortId2
                            )
                        }
                    )
                }
                if (copyTradingAdapter.data.isNotEmpty()) {
                    copyTradingAdapter.setList(viewModel.copyTradingListData)
                } else {
                    copyTradingAdapter.setNewInstance(viewModel.copyTradingListData)
                }
            } else {
                // For an empty copy-trading list, the default image is requested from the server
                // while the currently stored one is loaded at once. The
                // event_tag_refresh_copy_trading_img handler loads it again later.
                viewModel.getCopyTradingDefaultImgApi()
                loadCopyTradingImage()
                copyTradingAdapter.setEmptyView(copyTradingEmptyView)
            }
        }
        // Called at the end of every bind, not only the first, with the key that onCreate hooked
        // to the first frame.
        PerfTraceUtil.stopTrace(
            PerfTraceUtil.StartTrace.Perf_v6_Account_First_Finish,
        )
    }

    /**
     * Maps the adapter type to its row before asking the view model. For example, (2, 3) passes
     * live row 3, or null if that row is gone, and any type other than 1 to 3 passes null.
     */
    private fun requestAccountInfo(adapterType: Int, position: Int) {
        viewModel.queryAccountInfo(
            adapterType,
            position,
            when (adapterType) {
                1 -> demoAdapter.getItemOrNull(position)
                2 -> liveAdapter.getItemOrNull(position)
                3 -> copyTradingAdapter.getItemOrNull(position)
                else -> null
            }
        )
    }

    private fun reloadAccountList() {
        // The list query is followed by hiding the top banners, so a banner reappears only if the
        // opening-guide data asks for it again.
        viewModel.queryAccountListApi()
        hideTopBanners()
    }

    private fun requestApplyType(isSelectedCopyTrading: Boolean) {
        // Runs after a delay. Wallet-eligible users open the guide directly. Others ask the view
        // model for the apply type, and the event_tag_crm_get_mt4_apply_type handler opens the
        // guide with it.
        ViewClickUtils.runDelayed {
            if (SpManager.isEligibleForWallet()) {
                NavigationTarget.openAccountGuide(
                    context = this,
                    isSelectedCopyTrading = isSelectedCopyTrading
                )
            } else {
                viewModel.crmGetMt4AccountApplyTypeApi(isSelectedCopyTrading)
            }
        }
    }

    private fun refreshDemoAdapterItem(position: Int) {
        // -1 redraws the whole adapter, and any index outside the current data is ignored. For
        // example, 5 with three rows does nothing, while 1 redraws the second row.
        if (position == -1) {
            ViewClickUtils.notifyAdapters(demoAdapter)
        } else {
            if (position in demoAdapter.data.indices) {
                demoAdapter.notifyItemChanged(position)
            }
        }
    }

    private fun refreshLiveAdapterItem(position: Int) {
        // Same rule as refreshDemoAdapterItem: -1 redraws everything, and out-of-range indexes are
        // skipped.
        if (position == -1) {
            ViewClickUtils.notifyAdapters(liveAdapter)
        } else {
            if (position in liveAdapter.data.indices) {
                liveAdapter.notifyItemChanged(position)
            }
        }
    }

    private fun refreshCopyTradingAdapterItem(position: Int) {
        // Same rule for the copy-trading list.
        if (position == -1) {
            ViewClickUtils.notifyAdapters(copyTradingAdapter)
        } else {
            if (position in copyTradingAdapter.data.indices) {
                copyTradingAdapter.notifyItemChanged(position)
            }
        }
    }

    private fun hideTopBanners() {
        binding.layoutUpgradeBanner.visibility = View.GONE
        binding.layoutAppraisal.visibility = View.GONE
    }

    /**
     * Ends any pull-to-refresh, then shows either the retry view or the account content, never
     * both. Making vsRetry visible the first time inflates it, which runs the listener set in
     * initView.
     */
    private fun setRetryVisible(isShowRetry: Boolean) {
        binding.refreshLayout.finishRefresh()
        binding.vsRetry.visibility = if (isShowRetry) View.VISIBLE else View.GONE
        binding.layoutAccounts.visibility = if (isShowRetry) View.GONE else View.VISIBLE
        binding.layoutContent.visibility = if (isShowRetry) View.GONE else View.VISIBLE
    }

    private fun updateLoginViews() {
        // A logged-in user sees the title bar, while a logged-out user sees the greeting and the
        // close button instead.
        val isLogin = UserSession.isLoggedIn()
        binding.titleBar.visibility = if (isLogin) View.VISIBLE else View.GONE
        binding.tvGreeting.visibility = if (isLogin) View.GONE else View.VISIBLE
        binding.ivTopClose.visibility = if (isLogin) View.GONE else View.VISIBLE
    }

    private fun onAccountSwitchClick(normalData: AccountTradeBean) {
        // A deal-type "1" account while isAppraisal is false opens the account-opening dialog
        // instead of switching.
        if ("1" == normalData.accountDealType && !viewModel.isAppraisal) {
            OpenAccountDialog(this).show()
        } else {
            // A missing server is sent as "-1". After the migration check, choosing the account
            // that is already active just closes this screen; any other account is logged in
            // through the view model.
            viewModel.serverMigrationListApi(normalData.accountServer ?: "-1") {
                EventBus.getDefault().post("main_server_migration_close")
                if (normalData.acountCd == UserSession.getAccountNo()) {
                    finish()
                } else {
                    viewModel.tradeAccountLoginApi(normalData)
                }
            }
        }

        // The analytics event is logged whichever branch ran above: state "2" as Live, "3" as
        // Demo, and any other state is not logged.
        when (normalData.state) {
            "2" -> {
                AnalyticsTracker.logEvent("switch_account_click",
                    Bundle().apply {
                        putString("Account Type", "Live")
                        putString("Account ID", normalData.acountCd)
                    }
                )
            }

            "3" -> {
                AnalyticsTracker.logEvent("switch_account_click",
                    Bundle().apply {
                        putString("Account Type", "Demo")
                        putString("Account ID", normalData.acountCd)
                    }
                )
            }

            else -> {
                // Ignore
            }
        }
    }

    private fun onCopyTradingSwitchClick(stData: AccountTradeBean) {
        // Unlike live and demo rows, there is no deal-type check here: isAppraisal alone decides
        // between the opening dialog and switching.
        if (!viewModel.isAppraisal) {
            OpenAccountDialog(this).show()
        } else {
            viewModel.serverMigrationListApi(stData.accountServer ?: "-1") {
                EventBus.getDefault().post("main_server_migration_close")
                if (stData.acountCd == UserSession.getAccountNo()) {
                    finish()
                } else {
                    viewModel.stAccountLoginApi(stData)
                }
            }
        }
        val bundle = Bundle().apply {
            putString("Account Type", getString(R.string.copy_trading))
            putString("Account ID", stData.acountCd)
        }
        // The account type is logged as the localized copy-trading string, so its value depends on
        // the app language.
        AnalyticsTracker.logEvent("switch_account_click", bundle)
    }

    private fun navigateToMainWithAccountSwitch() {
        // Clears the account session before restarting. The clear-task flags leave MainActivity as
        // the only activity, and is_switch_account is always set to true.
        AccountSessionManager.getInstance().clear()
        startActivity(Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtras(Bundle().apply {
                putBoolean("is_switch_account", true)
                if (!viewModel.needLoginUrl.isNullOrEmpty()) {
                    putString("main_show_need_login_url", viewModel.needLoginUrl)
                }
            })
        })
    }

    private fun showUpgradeDialog(clickPos: Int, mt4Account: String) {
        // The product name in the title is "Raw Premium" when superviseNum is "1" and "Pro ECN"
        // otherwise. Confirming sends the row position, which returns as the Int payload of the
        // upgrade success event.
        val superviseNum = SpManager.getSuperviseNum("")
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.upgrade_to_x, if (superviseNum == "1") "Raw Premium" else "Pro ECN"))
            .setContent(getString(R.string.confirm_to_upgrade))
            .setOnStartListener {
                viewModel.accountUpgradeGroupApi(clickPos, mt4Account)
            }.setLinkText(getString(R.string.learn_more))
            .setOnLinkListener {
                startActivityDelayed(
                    HtmlActivity::class.java,
                    Bundle().apply {
                        putString("url", if (superviseNum == "1") {
                            ""
                        } else ""
                        )
                        putInt("tradeType", 3)
                        putString("title", "")
                    }
                )
            }
            .build()
            .show()
    }

    /**
     * Shown after a RESULT_OK from the demo guide. Its single button reloads the list so the new
     * or reset demo account appears.
     */
    private fun showCongratulationsDialog() {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.congratulations))
            .setLottieIcon(R.raw.lottie_dialog_ok)
            .setContent(getString(R.string.you_can_log_account))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.close))
            .setOnSingleButtonListener {
                reloadAccountList()
            }
            .build()
            .show()
    }

    private fun showReactivateDialog() {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.re_activate_account))
            .setLottieIcon(R.raw.lottie_dialog_ok)
            .setSingleButton(true)
            .setContent(getString(R.string.this_account_has_been_archived_please_customer_service))
            .setSingleButtonText(getString(R.string.customer_supports))
            .setOnSingleButtonListener {
                openActivity(HelpCenterActivity::class.java)
            }
            .build()
            .show()
    }

    private fun showUpgradeFailedDialog() {
        // Uses the same superviseNum rule as showUpgradeDialog to name the product in the failure
        // message.
        val superviseNum = SpManager.getSuperviseNum("")
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.upgrade_failed))
            .setContent(getString(R.string.your_account_does_x_please_again_later,
                if (superviseNum == "1") "Raw Premium" else "Pro ECN"))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .setLinkText(getString(R.string.learn_more))
            .setOnLinkListener {
                startActivityDelayed(
                    HtmlActivity::class.java,
                    Bundle().apply {
                        putString("url", if (superviseNum == "1") {
                            ""
                        } else ""
                        )
                        putInt("tradeType", 3)
                        putString("title", "")
                    }
                )
            }
            .build()
            .show()
    }

    private fun showCopyTradingSuccessDialog() {
        // Shown only from onUpgradeResult on success, naming the product with the same
        // superviseNum rule.
        val superviseNum = SpManager.getSuperviseNum("")
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.congratulations))
            .setContent(getString(R.string.your_account_has_x,
                if (superviseNum == "1") "Raw Premium" else "Pro ECN"))
            .setSingleButton(true)
            .setEndText(getString(R.string.ok))
            .build()
            .show()
    }

    private fun loadCopyTradingImage() {
        // An empty stored URL falls back to the bundled guide drawable. The safe call skips
        // loading if the empty view has no such ImageView.
        val image = SpManager.getAccountManageCopyTradingUrl("")
        copyTradingEmptyView.findViewById<ImageView?>(R.id.ivGuideCopyTrading)?.let { iv ->
            ImageLoader.loadImage(
                iv,
                image.ifEmpty { R.drawable.img_guide_copy_trading },
                iv,
            )
        }
    }

    private fun showDemoAccountList() {
        // setData returns a nullable picker, and when it is null, nothing is shown. A selection
        // calls synchroDemoApi, and the event_tag_synchro_demo_success handler then switches to
        // the returned account.
        switchDemoPopup.setData(viewModel.switchDemoAccountList)?.setOnSelectListener(
            object : AccountDemoListPicker.OnSelectListener {
                override fun onSelect(bean: AccountTradeBean) {
                    viewModel.synchroDemoApi(bean)
                }
            })?.show()
    }

    private fun showLeverageDialog(bean: AccountLevelRangesData?) {
        // If levelRanges is missing or not an ArrayList, the cast gives null and the formatter
        // receives null.
        BottomUnlimitedLeverageTipDialog.TipBuilder(this)
            .setTitle(getString(R.string.unlimited_leverage))
            .setLeverageList(
                LevelRangeFormatter.toLeverageList(bean?.levelRanges as? ArrayList<LevelRange>),
            ).build()
            .show()
    }

    private fun openBindEmail() {
        openActivity(BindEmailActivity::class.java)
    }

    override fun finish() {
        // Every way of leaving this screen also closes any open LoginPwdActivity and
        // TFAVerifyActivity, so the user does not return to them afterwards.
        super.finish()
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
    }
}
