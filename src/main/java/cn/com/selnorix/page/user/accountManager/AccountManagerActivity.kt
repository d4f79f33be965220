/*
 * Shows the user's demo, live and copy-trading accounts in three lists and lets them expand
 * details, rename, reset, upgrade, switch to, or open accounts. The activity is the view half of a
 * presenter pair. It asks the presenter for data through getAccountFirst at start, on
 * pull-to-refresh, on retry, after some dialogs and activity results, and on EventBus tags. The
 * presenter answers through AccountManagerView methods such as renderAccounts, showLoadingState
 * and the refresh...Item calls. The presenter owns the account lists and flags; the activity hands
 * those lists to the adapters and reorders the live list in place.
 */
package cn.com.selnorix.page.user.accountManager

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
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.AccountTradeBean
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.bindEmail.BindEmailActivity
import cn.com.selnorix.page.user.demoAccountSyn.DemoSynActivity
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.verify.TFAVerifyActivity
import com.blankj.utilcode.util.KeyboardUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountManagerBinding
import unnamed.AccountManagerView
import unnamed.AccountSessionManager
import unnamed.AccountSwitchDialog
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker2
import unnamed.ColorResolver
import unnamed.CopyTradingAdapter
import unnamed.DemoAccountAdapter
import unnamed.ImageLoader
import unnamed.LiveAccountAdapter
import unnamed.PreferenceHelper
import unnamed.SpUtils
import unnamed.StartupGuideHelper
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.formatAmount
import unnamed.ifNull
import unnamed.orDefault
import unnamed.runThrottled

class AccountManagerActivity : BaseFrameActivity<AccountManagerPresenter, AccountManagerModel?>(), AccountManagerView {
    /**
     * Set in readIntentExtras from the "is_from" extra. The value 2 means the plain title bar and
     * "Profile_Page" analytics; any other value shows the welcome header and "Log_In_Page".
     */
    @JvmField
    var fromPage: Int = 0

    /**
     * Inflated on first access, which happens at setContentView in onCreate, so every later
     * binding use sees the same view tree.
     */
    @JvmField
    val bindingDelegate: Lazy<AccountManagerBinding> = lazy { AccountManagerBinding.inflate(layoutInflater) }

    /**
     * Attached to rvDemo in initViews; its rows come from the presenter's demoListData via
     * renderAccounts.
     */
    @JvmField
    var demoAdapter: DemoAccountAdapter = DemoAccountAdapter()

    /**
     * Attached to rvLive; filled from the presenter's liveListData after the current account has
     * been moved to the front.
     */
    @JvmField
    var liveAdapter: LiveAccountAdapter = LiveAccountAdapter()

    /**
     * Attached to rvCopyTrading; filled only while the presenter's isShowStAccount is true.
     */
    @JvmField
    var copyTradingAdapter: CopyTradingAdapter = CopyTradingAdapter()

    /**
     * Built on the first showSwitchAccountDialog and then reused; each later call only replaces
     * its list and listener.
     */
    @JvmField
    val switchDialogDelegate: Lazy<AccountSwitchDialog> = lazy { AccountSwitchDialog(this) }

    val binding: AccountManagerBinding
        get() = bindingDelegate.value

    val switchDialog: AccountSwitchDialog
        get() = switchDialogDelegate.value

    /**
     * The content view is set before registering with EventBus, so onMsgEvent can touch binding as
     * soon as events arrive.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        EventBus.getDefault().register(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Posted while still registered, but onMsgEvent has no branch for this tag, so this
        // activity ignores it.
        EventBus.getDefault().post("account_error_state_init")
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it changes views; tags other than the three listed are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        when (tag) {
            "refresh_account_manager", "refresh_open_account_guide" -> mPresenter.getAccountFirst()
            "upload_photo_succeed" -> binding.refreshLayout.autoRefresh()
        }
    }

    /**
     * Redraws every row of all three lists, for changes that touch more than one item.
     */
    override fun notifyAllAdapters() {
        this.demoAdapter.notifyDataSetChanged()
        liveAdapter.notifyDataSetChanged()
        copyTradingAdapter.notifyDataSetChanged()
    }

    /**
     * The refresh spinner stops in both cases. On error the content and bottom bar are replaced by
     * the error layout, whose tvNextNd button retries through onClick.
     */
    override fun showLoadingState(isError: Boolean) {
        this.binding.refreshLayout.finishRefresh()
        if (isError) {
            this.binding.layoutNetworkError.root.visibility = View.VISIBLE
            this.binding.layoutContent.visibility = View.GONE
            this.binding.layoutBottom.visibility = View.GONE
            return
        }
        this.binding.layoutNetworkError.root.visibility = View.GONE
        this.binding.layoutContent.visibility = View.VISIBLE
        this.binding.layoutBottom.visibility = View.VISIBLE
    }

    override fun showStartGuide() {
        StartupGuideHelper(this).show()
    }

    /**
     * Clears the account session, then relaunches the app's launch activity with CLEAR_TOP and
     * isSwitchAccount=true.
     */
    override fun restartApp() {
        AccountSessionManager.getInstance().reset()
        val i = this.packageManager.getLaunchIntentForPackage(this.application.packageName)
        i?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val bundle = Bundle()
        bundle.putBoolean("isSwitchAccount", true)
        i?.putExtras(bundle)
        startActivity(i)
    }

    override fun openDemoSync() {
        // Request code 101. onActivityResult branches on the result code, not on this request
        // code.
        openActivityForResult(DemoSynActivity::class.java, null, 101)
    }

    /**
     * The adapter receives the demo count in every case. Only with more than one demo account is
     * the switchable list queried, passing false, whereas the switch icon passes true.
     */
    override fun loadMoreDemoAccounts(dataSize: Int) {
        this.demoAdapter.updateDemoCount(dataSize)
        if (dataSize > 1) {
            mPresenter.queryDemoAccountList(false)
        }
    }

    /**
     * -1 redraws the whole list; any other position outside the adapter's data is ignored. For
     * example, 5 with three rows does nothing.
     */
    override fun refreshDemoItem(position: Int) {
        if (position == -1) {
            this.demoAdapter.notifyDataSetChanged()
        } else if (position in 0..<this.demoAdapter.data.size) {
            this.demoAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Same rule as refreshDemoItem, applied to the live list.
     */
    override fun refreshLiveItem(position: Int) {
        if (position == -1) {
            this.liveAdapter.notifyDataSetChanged()
        } else if (position in 0..<this.liveAdapter.data.size) {
            this.liveAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Same rule as refreshDemoItem, applied to the copy-trading list.
     */
    override fun refreshCopyTradingItem(position: Int) {
        if (position == -1) {
            this.copyTradingAdapter.notifyDataSetChanged()
        } else if (position in 0..<this.copyTradingAdapter.data.size) {
            this.copyTradingAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Reloads the guide image inside the copy-trading empty view that renderAccounts installed. It
     * does nothing when no empty layout or image view exists.
     */
    override fun showCopyTradingGuide() {
        val emptyLayout = this.copyTradingAdapter.emptyLayout
        val icon = if (emptyLayout != null) emptyLayout.findViewById<ImageView?>(R.id.ivGuideCopyTrading) else null
        val urlOrRes = SpUtils.getData("account_manage_copy_trading_url", "") as String

        if (icon != null) {
            // An empty stored URL falls back to the bundled guide drawable; otherwise the stored
            // string is loaded.
            val finalPlaceholder: Any = if (urlOrRes.isEmpty()) R.drawable.img_guide_copy_trading else urlOrRes

            ImageLoader.load(icon, finalPlaceholder, icon)
        }
    }

    /**
     * The "supervise_num" preference picks the account tier name and the learn-more page: "1"
     * selects one, and any other value, including the empty default, selects the other.
     */
    fun showUpgradeFailedDialog() {
        val superviseNum: String? =
            PreferenceHelper.getString("supervise_num", "")

        GenericDialog.Builder()
            .setTitle(getString(R.string.upgrade_failed))
            .setDetailString(
                String.format(
                    getString(R.string.your_account_does_x_please_again_later),
                    if ("1" == superviseNum) "Raw Premium" else "Pro ECN"
                )
            )
            .setOneButton(true)
            .setOneButtonString(getString(R.string.ok))
            .setBottomText(getString(R.string.learn_more))
            .setBottomTextColor(ColorResolver.getColor(R.color.cd2fc61))
            .setBottomClick {
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    if ("1" == superviseNum) "https://www.broker.example/en-au/trading/accounts/raw-premium/"
                    else "https://plus.broker.example/premium-clients/premium-trading-accounts/"
                )
                // tradeType 3 and an empty title are the extras HtmlActivity receives along with
                // the chosen URL.
                bundle.putInt("tradeType", 3)
                bundle.putString("title", "")
                openActivity(HtmlActivity::class.java, bundle)
            }
            .show(this)
    }

    /**
     * Uses the same "supervise_num" rule as the failure dialog to name the tier in the message.
     */
    fun showUpgradeSuccessDialog() {
        val superviseNum: String? =
            PreferenceHelper.getString("supervise_num", "")

        GenericDialog.Builder()
            .setTitle(getString(R.string.congratulations))
            .setDetailString(
                String.format(
                    getString(R.string.your_account_has_x),
                    if ("1" == superviseNum) "Raw Premium" else "Pro ECN"
                )
            )
            .setOneButton(true)
            .setOneButtonString(getString(R.string.ok))
            .show(this)
    }

    /**
     * Only the confirm button sends the upgrade request. position is passed through so
     * onAccountOpenResult can refresh that live row (it queries type 2).
     */
    fun showUpgradeDialog(position: Int, accountCd: String) {
        val superviseNum: String? =
            PreferenceHelper.getString("supervise_num", "")

        GenericDialog.Builder()
            .setTitle(
                String.format(
                    getString(R.string.upgrade_to_x),
                    if ("1" == superviseNum) "Raw Premium" else "Pro ECN"
                )
            )
            .setDetailString(getString(R.string.confirm_to_upgrade))
            .setConfirmClick {
                mPresenter.accountUpgradeGroup(position, accountCd)
            }
            .setBottomText(getString(R.string.learn_more))
            .setBottomTextColor(ColorResolver.getColor(R.color.cd2fc61))
            .setBottomClick {
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    if ("1" == superviseNum) "https://www.broker.example/en-au/trading/accounts/raw-premium/"
                    else "https://plus.broker.example/premium-clients/premium-trading-accounts/"
                )
                bundle.putInt("tradeType", 3)
                bundle.putString("title", "")
                openActivity(HtmlActivity::class.java, bundle)
            }
            .show(this)
    }

    /**
     * Status 1 selects the success wording and an OK button; any other status uses the alternate
     * text and a Close button. Both titles read "congratulations", and both buttons reload all
     * accounts.
     */
    override fun showOpenAccountResultDialog(status: Int) {
        val isSuccess = status == 1

        GenericDialog.Builder()
            .setTitle(getString(R.string.congratulations))
            .setIconRes(ThemeManager.getInstance().getAttrResId(mContext, R.attr.icon2FASuccessful))
            .setDetailString(
                if (isSuccess) getString(R.string.you_can_now_account)
                else getString(R.string.you_can_log_account)
            )
            .setOneButtonString(
                if (isSuccess) getString(R.string.ok)
                else getString(R.string.close)
            )
            .setOneButton(true)
            .setOneButtonClick {
                this.mPresenter.getAccountFirst()
            }
            .show(this)
    }

    /**
     * On success the live row at position re-fetches its details before the success dialog opens;
     * on failure only the failure dialog shows.
     */
    override fun onAccountOpenResult(isSuccess: Boolean, position: Int) {
        if (isSuccess) {
            queryItemAccountInfo(2, position)
            this.showUpgradeSuccessDialog()
        } else {
            this.showUpgradeFailedDialog()
        }
    }

    /**
     * Builds all three sections from presenter state after a load finishes and stops the refresh
     * spinner as a success.
     */
    override fun renderAccounts() {
        this.binding.refreshLayout.finishRefresh(true)

        // the welcome title is shown only the first time
        val isFirst: Boolean = SpUtils.getData("demo_welcome", true) as Boolean
        // The flag is cleared on the first render, so a pull-to-refresh in the same session
        // already shows the plain demo title.
        if (isFirst) {
            SpUtils.putData("demo_welcome", false)
        }

        this.binding.tvDemoTitle.text = (if (isFirst) getString(R.string.your_demo_account_ready) else getString(
            R.string.demo_account
        ))
        // The link-account button follows the presenter's needShowBindBtn on every render, which
        // undoes hideGuideViews after a refresh.
        this.binding.tvLinkYourAccount.visibility = if (this.mPresenter.needShowBindBtn) View.VISIBLE else View.GONE
        this.binding.tvDemoTitle.visibility = View.VISIBLE
        // render page according to data
        if (!this.mPresenter.demoListData.isEmpty()) {
            this.binding.tvOpenDemoAccount.visibility = View.VISIBLE
            // An adapter with no rows yet takes the presenter list through setNewInstance; later
            // renders use setList.
            if (this.demoAdapter.data.size > 0) {
                this.demoAdapter.setList(this.mPresenter.demoListData)
            } else {
                this.demoAdapter.setNewInstance(this.mPresenter.demoListData)
            }
        } else {
            this.binding.tvOpenDemoAccount.visibility = View.GONE
            // A fresh empty view is inflated on each render with no demo data, using rvDemo only
            // for layout params and not attaching it.
            val demoEmptyView: View =
                LayoutInflater.from(this).inflate(R.layout.layout_manage_account_demo_empty, this.binding.rvDemo, false)
            this.demoAdapter.setEmptyView(demoEmptyView)
            val tvSignUp = demoEmptyView.findViewById<TextView>(R.id.tvSignUp)
            // Signing up goes through a confirmation dialog that calls addDemoAccount. The
            // analytics event fires when the dialog is shown, not when the user confirms.
            tvSignUp.setOnClickListener {
                GenericDialog.Builder()
                    .setShowCloseIcon(true)
                    .setDetailString(getString(R.string.do_you_open_demo_account))
                    .setOneButton(true)
                    .setOneButtonString(getString(R.string.yes_confirm))
                    .setOneButtonClick {
                        this.mPresenter.addDemoAccount()
                    }
                    .show(this)

                AnalyticsTracker2.getInstance().logEvent(
                    "register_traffic_demo_button_click", hashMapOf(
                        "Position" to "Acc_management"
                    )
                )
            }
        }

        this.liveAdapter.notifyDataSetChanged()

        this.binding.tvLiveTitle.visibility = View.VISIBLE
        // The appraisal banner hides once the presenter's isAppraisal is true; onActivityResult
        // sets that flag for result code 101.
        this.binding.layoutAppraisal.visibility = if (this.mPresenter.isAppraisal) View.GONE else View.VISIBLE

        // a single live account of deal type "4" is shown with the live empty view
        val listData = this.mPresenter.liveListData
        val isSingleType4Account: Boolean =
            (listData.size == 1 && listData[0].accountDealType == "4")
        // A lone type "0" account is listed but hides the new-live-account button; rows of type
        // "0" also ignore taps in bindListeners.
        val isSingleType0Account: Boolean =
            (listData.size == 1 && listData[0].accountDealType == "0")
        // Examples: [] or a single type "4" account goes to the empty view; a single type "0"
        // account or [type "4", another] is listed normally.
        if (listData.isNotEmpty() && !isSingleType4Account) {
            this.binding.tvNewLiveAccount.visibility = if (isSingleType0Account) View.GONE else View.VISIBLE

            // move the current account to the top
            if (this.mPresenter.currentAccountCd?.isNotEmpty().ifNull()) {
                // The match is case-sensitive. With list [A, B, C] and current C, targetIndex is
                // 2.
                val targetIndex: Int =
                    this.mPresenter.liveListData.indexOfFirst {
                        it.acountCd.equals(
                            mPresenter.currentAccountCd,
                            ignoreCase = false
                        )
                    }.orDefault(-1)
                if (targetIndex != -1) {
                    val targetBean: AccountTradeBean? = this.mPresenter.liveListData.getOrNull(targetIndex)
                    if (targetBean != null) {
                        // The presenter's own list is mutated, so [A, B, C] becomes [C, A, B]
                        // there too, and later row positions refer to this new order.
                        this.mPresenter.liveListData.removeAt(targetIndex)
                        this.mPresenter.liveListData.add(0, targetBean)
                    }
                }
            }

            if (liveAdapter.data.size > 0) {
                this.liveAdapter.setList(this.mPresenter.liveListData)
            } else {
                this.liveAdapter.setNewInstance(this.mPresenter.liveListData)
            }

        } else {
            // With no real live account, the new-live-account button appears only when
            // copy-trading accounts exist.
            val hasCopyTradingAccounts: Boolean =
                this.mPresenter.copyTradingListData.isNotEmpty()
            this.binding.tvNewLiveAccount.visibility = if (hasCopyTradingAccounts) View.VISIBLE else View.GONE

            val liveEmptyView: View =
                LayoutInflater.from(this).inflate(R.layout.layout_manage_account_live_empty, this.binding.rvLive, false)
            this.liveAdapter.setEmptyView(liveEmptyView)

            val tvOpenLiveAccount: TextView =
                liveEmptyView.findViewById<TextView>(R.id.tvOpenLiveAccount)
            // A lone type "4" account makes the empty-view button read "continue" instead of "open
            // live account".
            tvOpenLiveAccount.text =
                (if (isSingleType4Account) getString(R.string.tv_continue) else getString(
                    R.string.open_live_account
                ))
            // Starts the MT4 account-type query as a non-copy-trading click and logs two
            // registration events.
            tvOpenLiveAccount.setOnClickListener {
                this.loadAccountTypes(
                    false, false
                )
                AnalyticsTracker2.getInstance()
                    .logEvent("register_traffic_live_button_click", hashMapOf("Position" to "Acc_management"))
                AnalyticsTracker2.getInstance().logEvent(
                    "register_live_lvl1_button_click",
                    hashMapOf("Position" to "Account_management")
                )
            }
        }

        // copy trading empty view
        val isShowCopytradingStatus: Boolean = this.mPresenter.isShowStAccount == true
        this.binding.tvCopyTradingTitle.visibility = if (isShowCopytradingStatus) View.VISIBLE else View.GONE
        this.binding.rvCopyTrading.visibility = if (isShowCopytradingStatus) View.VISIBLE else View.GONE

        if (isShowCopytradingStatus) {
            if (!this.mPresenter.copyTradingListData.isEmpty()) {
                if (copyTradingAdapter.data.size > 0) {
                    this.copyTradingAdapter.setList(this.mPresenter.copyTradingListData)
                } else {
                    this.copyTradingAdapter.setNewInstance(this.mPresenter.copyTradingListData)
                }
            } else {
                // Asks the presenter for the guide image, then loads whatever URL is stored right
                // now into the new empty view. showCopyTradingGuide can later reload that same
                // view.
                this.mPresenter.getCopyTradingDefaultImg()

                val copyTradingEmptyView: View =
                    LayoutInflater.from(this)
                        .inflate(R.layout.layout_manage_account_copy_trading_empty, this.binding.rvCopyTrading, false)
                val ivGuideCopyTrading = copyTradingEmptyView.findViewById<ImageView>(R.id.ivGuideCopyTrading)
                val url: String = SpUtils.getData("account_manage_copy_trading_url", "") as String
                ImageLoader.load(
                    ivGuideCopyTrading,
                    (if (url.isEmpty()) R.drawable.img_guide_copy_trading else url),
                    ivGuideCopyTrading
                )

                this.copyTradingAdapter.setEmptyView(copyTradingEmptyView)

                val tvStartCopyTrading = copyTradingEmptyView.findViewById<TextView>(R.id.tvStartCopy)
                // Both paths mark the query as a copy-trading click; needShowNewLiveBtn decides
                // between the ST and MT4 account-type queries.
                tvStartCopyTrading.setOnClickListener {
                    if (this.mPresenter.needShowNewLiveBtn) {
                        this.loadAccountTypes(true, true)
                    } else {
                        this.loadAccountTypes(false, true)
                    }

                    // isSingleType4Account is captured at render time, so the extra event reflects
                    // the data as of the last render.
                    if (this.mPresenter.liveListData
                            .isEmpty() || isSingleType4Account
                    ) {
                        AnalyticsTracker2.getInstance().logEvent("ct_register_live_button_click")
                    }

                    AnalyticsTracker2.getInstance().logEvent("open_social_trading_account_click")
                }
            }
        }
    }

    /**
     * Wires the three lists, sets up the error layout's retry text, starts the first account load
     * and attaches the click listeners.
     */
    override fun initViews() {
        super.initViews()

        this.binding.rvDemo.setAdapter(this.demoAdapter)
        this.binding.rvLive.setAdapter(this.liveAdapter)
        this.binding.rvCopyTrading.setAdapter(this.copyTradingAdapter)

        this.binding.layoutNetworkError.tvNextNd.visibility = View.VISIBLE
        this.binding.layoutNetworkError.tvTip.text = getString(R.string.something_went_wrong_try_again)

        // This first load is what eventually leads to renderAccounts or showLoadingState(true).
        this.mPresenter.getAccountFirst()

        this.binding.layoutNetworkError.tvNextNd.setOnClickListener(this)
        this.binding.ivTopClose.setOnClickListener(this)

        // Load-more is disabled, so pull-to-refresh is the only gesture. A refresh reloads and
        // hides the guide banner and header links until presenter callbacks show them again.
        this.binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            this.mPresenter.getAccountFirst()
            this.hideGuideViews()
        }

        this.binding.ivLeftBack.setOnClickListener(this)
        this.binding.tvStart.setOnClickListener(this)
        this.binding.tvNewLiveAccount.setOnClickListener(this)
        this.binding.tvLinkYourAccount.setOnClickListener(this)
        this.binding.tvOpenDemoAccount.setOnClickListener(this)

        // show header view or not
        if (fromPage != 2) {
            // Depends on readIntentExtras having set fromPage before this runs.
            this.showWelcomeHeader()
        } else {
            this.binding.layoutTitleBar.visibility = View.VISIBLE
            this.binding.tvHello.visibility = View.GONE
            this.binding.ivTopClose.visibility = View.GONE
        }
        this.binding.tvTitle.text = getString(R.string.account_management)

        // The page-view event uses fromPage to tell the login flow from the profile entry.
        AnalyticsTracker2.getInstance().logEvent(
            "profile_acc_mgmt_page_view", hashMapOf(
                "Position" to if (fromPage != 2) "Log_In_Page" else "Profile_Page"
            )
        )
    }

    /**
     * With no extras fromPage is 2. If extras exist but lack "is_from", getInt returns 0, so the
     * welcome header shows.
     */
    override fun readIntentExtras() {
        super.readIntentExtras()
        val intent = getIntent()
        this.fromPage = if (intent != null && intent.getExtras() != null) intent.getExtras()!!
            .getInt("is_from") else 2
        // The presenter learns the session's current deal type before any account data is
        // requested.
        this.mPresenter.setCurrentAccountDealType(UserSession.getAccountDealType())
    }

    override fun bindListeners() {
        super.bindListeners()

        // Child-view clicks inside a demo row; the bean is the adapter item at that row.
        this.demoAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = demoAdapter.getItem(position)!!

            when (view.id) {
                R.id.llExt -> {
                    // Tapping the expander toggles the detail panel. Only rows whose secondSuccess
                    // is "-1" or "2" fetch details; other values just toggle.
                    bean.showAccountInfo = !bean.showAccountInfo
                    this.demoAdapter.notifyItemChanged(position)

                    if (bean.secondSuccess == "-1" || bean.secondSuccess == "2") {
                        this.queryItemAccountInfo(1, position)
                    }
                }

                // Both reset buttons open the confirmation. The analytics balance is filled only
                // when equitySuccess is "1", otherwise it is empty.
                R.id.tvReset, R.id.tvDemoReset -> {
                    this.showResetDemoDialog(bean.acountCd.ifNull())

                    AnalyticsTracker2.getInstance().logEvent(
                        "profile_acc_mgmt_reset_demo_button_click",
                        hashMapOf(
                            "Demo_Account_Status" to (if (bean.isArchive == true) "Expired" else "Active"),
                            "Previous_Account_Balance" to (
                                if (bean.equitySuccess == "1") {
                                    bean.detailData?.equity?.formatAmount(bean.detailData?.currency.ifNull()).ifNull()
                                } else {
                                    ""
                                })
                        )
                    )
                }

                R.id.ivSwitch -> {
                    // If the switchable demo list was never loaded or is empty, it is queried with
                    // true; otherwise the cached list opens the dialog directly.
                    if (this.mPresenter.switchDemoAccountList.isNullOrEmpty()) {
                        this.mPresenter.queryDemoAccountList(true)
                    } else {
                        this.showSwitchAccountDialog()
                    }
                }

                // Enters nickname edit mode: the display row hides, the edit row shows, and the
                // field is pre-filled with the cursor at its end. The views are looked up on the
                // row currently bound at position.
                R.id.linearLayout -> {
                    KeyboardUtils.showSoftInput(this)

                    val etNick = adapter.getViewByPosition(position, R.id.etNick) as EditText
                    val s1 = adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout

                    s1.visibility = View.GONE

                    val s2 = adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout
                    s2.visibility = View.VISIBLE

                    etNick.setText(bean.nickName.ifNull())
                    etNick.requestFocus()
                    etNick.setSelection(bean.nickName.ifNull().length)
                }

                // Leaves edit mode without saving and hides the keyboard.
                R.id.ivClose -> {
                    val s1 = adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout
                    s1.visibility = View.VISIBLE
                    val s2 = adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout
                    s2.visibility = View.GONE

                    KeyboardUtils.hideSoftInput(this)
                }

                R.id.ivSave -> {
                    val etNick = adapter.getViewByPosition(position, R.id.etNick) as EditText

                    // Type code 1 marks a demo row for modifyNickName; live rows pass 2. The text
                    // is trimmed before sending.
                    this.mPresenter.modifyNickName(
                        bean, etNick.getText().toString().trim(), 1, position
                    )
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        // Tapping a demo row switches to it, or closes the page if it is already current (see
        // selectAccount).
        this.demoAdapter.setOnItemClickListener { adapter, view, position -> this.selectAccount(this.demoAdapter.getItem(position)!!) }

        // Child-view clicks inside a live row; these mirror the demo handlers with live-specific
        // differences.
        this.liveAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = liveAdapter.getItem(position)!!

            when (view.id) {
                R.id.llExt -> {
                    item.showAccountInfo = !item.showAccountInfo
                    this.liveAdapter.notifyItemChanged(position)
                    if (item.secondSuccess == "-1" || item.secondSuccess == "2") {
                        this.queryItemAccountInfo(2, position)
                    }
                }

                // Opens the upgrade confirmation carrying this row's position and account code.
                R.id.tvLiveUpgrade -> this.showUpgradeDialog(position, item.acountCd.ifNull())
                // Archived accounts cannot be renamed and only show a toast.
                R.id.linearLayout -> if (item.isArchive == true) {
                    ToastUtils.showToast(getString(R.string.this_account_has_been_archived_please_customer_service))
                } else {
                    KeyboardUtils.showSoftInput(this)

                    val etNick = adapter.getViewByPosition(position, R.id.etNick) as EditText
                    val s1 = adapter.getViewByPosition(position, R.id.tvAccountType) as TextView
                    // INVISIBLE keeps the account-type label's space, so the row does not shift
                    // while editing.
                    s1.visibility = View.INVISIBLE
                    val s2 = adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout
                    s2.visibility = View.GONE
                    val s3 = adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout
                    s3.visibility = View.VISIBLE

                    etNick.setText(item.nickName.ifNull())
                    etNick.requestFocus()
                    etNick.setSelection(item.nickName.ifNull().length)
                }

                R.id.ivClose -> {
                    val s1 = adapter.getViewByPosition(position, R.id.tvAccountType) as TextView
                    s1.visibility = View.VISIBLE
                    val s2 = adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout
                    s2.visibility = View.VISIBLE
                    val s3 = adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout
                    s3.visibility = View.GONE

                    KeyboardUtils.hideSoftInput(this)
                }

                R.id.ivSave -> {
                    val etNick = adapter.getViewByPosition(position, R.id.etNick) as EditText

                    // nicknames must be 4 to 20 characters long
                    if (etNick.getText().length < 4 || etNick.getText()
                            .length >= 21
                    ) {
                        ToastUtils.showToast(
                            getString(
                                R.string.enter_4_x_characters,
                                "20"
                            )
                        )
                        // Leaves only this lambda, so the edit row and keyboard stay open for
                        // correction.
                        return@setOnItemChildClickListener
                    }
                    this.mPresenter.modifyNickName(
                        item, etNick.getText().toString().trim(), 2, position
                    )
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }

        // Rows with deal type "0" ignore taps; all other live rows go through selectAccount.
        this.liveAdapter.setOnItemClickListener { adapter, view, position ->
            if (liveAdapter.getItem(position)!!.accountDealType != "0") this.selectAccount(
                liveAdapter.getItem(
                    position
                )!!
            )
        }

        // Child-view clicks inside a copy-trading row.
        this.copyTradingAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = copyTradingAdapter.getItem(position)!!

            when (view.id) {
                R.id.llExt -> {
                    val bean = this.copyTradingAdapter.getItem(position)!!
                    bean.showAccountInfo = !bean.showAccountInfo
                    this.copyTradingAdapter.notifyItemChanged(position)
                    if (bean.secondSuccess == "-1" || bean.secondSuccess == "2") {
                        // Type 3 tells queryItemAccountInfo to read the copy-trading adapter.
                        this.queryItemAccountInfo(3, position)
                    }
                }

                // Reactivation shows a dialog that leads to customer service rather than acting on
                // the account.
                R.id.tvReactivate -> this.showReactivateDialog()
                R.id.linearLayout -> {
                    KeyboardUtils.showSoftInput(this)

                    val etNick = adapter.getViewByPosition(position, R.id.etNick) as EditText
                    val s1 = adapter.getViewByPosition(position, R.id.tvAccountType) as TextView
                    s1.visibility = View.INVISIBLE
                    val s2 = adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout
                    s2.visibility = View.GONE
                    val s3 = adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout
                    s3.visibility = View.VISIBLE

                    etNick.setText(item.nickName.ifNull())
                    etNick.requestFocus()
                    etNick.setSelection(item.nickName.ifNull().length)
                }

                R.id.ivClose -> {
                    val s1 = adapter.getViewByPosition(position, R.id.tvAccountType) as TextView
                    s1.visibility = View.VISIBLE
                    val s2 = adapter.getViewByPosition(position, R.id.linearLayout) as LinearLayout
                    s2.visibility = View.VISIBLE
                    val s3 = adapter.getViewByPosition(position, R.id.llEditNick) as LinearLayout
                    s3.visibility = View.GONE

                    KeyboardUtils.hideSoftInput(this)
                }

                R.id.ivSave -> {
                    val etNick = adapter.getViewByPosition(position, R.id.etNick) as EditText

                    // nicknames must be 4 to 20 characters long
                    if (etNick.getText().length < 4 || etNick.getText()
                            .length >= 21
                    ) {
                        ToastUtils.showToast(getString(R.string.enter_4_x_characters, "20"))

                        return@setOnItemChildClickListener
                    }

                    // Copy-trading names use modifyStNickName, which takes no type code.
                    this.mPresenter.modifyStNickName(
                        item, etNick.getText().toString().trim(), position
                    )
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        this.copyTradingAdapter.setOnItemClickListener { adapter, view, position ->
            val item = copyTradingAdapter.getItem(position)

            // Archived copy-trading accounts show a toast instead of switching.
            if (item!!.isArchive == true) ToastUtils.showToast(getString(R.string.this_account_has_been_archived_please_customer_service))
            else this.selectCopyTradingAccount(copyTradingAdapter.getItem(position)!!)
        }

        // Registered with this activity as owner and enabled, so back presses log the page close
        // and finish instead of the default behaviour.
        this.onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    AnalyticsTracker.onPageClosed()
                    finish()
                }
            })
    }

    /**
     * Branches on the result code. 101 marks the appraisal done and hides its banner without
     * reloading; 102 and 255 reload all accounts; other codes do nothing.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            101 -> {
                this.mPresenter.isAppraisal = true
                this.binding.layoutAppraisal.visibility = View.GONE
            }

            102 -> this.mPresenter.getAccountFirst()
            255 -> this.mPresenter.getAccountFirst()
        }
    }

    /**
     * The base handler runs first, then the click is routed by view id.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivTopClose -> {
                // The top close logs the page close; the title-bar back arrow below finishes
                // without logging it.
                AnalyticsTracker.onPageClosed()
                finish()
            }

            R.id.tvNewLiveAccount -> {
                this.loadAccountTypes(
                    false, false
                )
                AnalyticsTracker2.getInstance().logEvent(
                    "register_traffic_live_button_click", hashMapOf(
                        "Position" to "Acc_management_new"
                    )
                )
            }

            R.id.tvLinkYourAccount -> openBindEmail()
            R.id.tvOpenDemoAccount -> openDemoAccountDialog()
            R.id.ivLeftBack -> finish()
            R.id.tvNextNd -> {
                this.mPresenter.getAccountFirst()
                AnalyticsTracker2.getInstance().logEvent("profile_acc_mgmt_try_again_button_click")
            }

            // Reuses the startup guide also exposed to the presenter as showStartGuide.
            R.id.tvStart -> showStartGuide()
        }
    }

    fun openBindEmail() {
        openActivity(BindEmailActivity::class.java)
    }

    /**
     * Unlike the empty-view sign-up, which calls addDemoAccount, this confirmation calls
     * addAndDemoAccount and logs the "_new" position.
     */
    fun openDemoAccountDialog() {
        GenericDialog.Builder()
            .setShowCloseIcon(true)
            .setDetailString(getString(R.string.do_you_open_demo_account))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.yes_confirm))
            .setOneButtonClick {
                this.mPresenter.addAndDemoAccount()
            }
            .show(this)

        AnalyticsTracker2.getInstance().logEvent(
            "register_traffic_demo_button_click", hashMapOf(
                "Position" to "Acc_management_new"
            )
        )
    }

    /**
     * setAccountList returns a nullable builder, so the chain stops quietly on null. Picking an
     * account asks the presenter to sync that demo account.
     */
    override fun showSwitchAccountDialog() {
        this.switchDialog.setAccountList(this.mPresenter.switchDemoAccountList)
            ?.setOnAccountSwitchListener(object : AccountSwitchDialog.OnAccountSwitchListener {
                override fun onAccountSelected(bean: AccountTradeBean) {
                    this@AccountManagerActivity.mPresenter.synDemo(bean)
                }
            })?.showDialog()
    }

    /**
     * Swaps the title bar for the greeting. An empty nickname gives the greeting with "", and a
     * nickname N gives ", N".
     */
    override fun showWelcomeHeader() {
        this.binding.layoutTitleBar.visibility = View.GONE
        this.binding.tvHello.visibility = View.VISIBLE
        this.binding.ivTopClose.visibility = View.VISIBLE
        this.binding.tvHello.text = getString(
            R.string.hi_x,
            (if (TextUtils.isEmpty(UserSession.getUserNickName())) "" else (", " + UserSession.getUserNickName()))
        )
    }

    /**
     * Also closes the login-password and two-factor screens, so every exit path from here, whether
     * back, close or selecting the current account, leaves neither on the stack.
     */
    override fun finish() {
        super.finish()
        ActivityStack.getInstance().finishActivity(LoginPwdActivity::class.java)
        ActivityStack.getInstance().finishActivity(TFAVerifyActivity::class.java)
    }

    fun showReactivateDialog() {
        GenericDialog.Builder()
            .setTitle(getString(R.string.re_activate_account))
            .setShowCloseIcon(true)
            .setIconRes(ThemeManager.getInstance().getAttrResId(mContext, R.attr.icon2FASuccessful))
            .setDetailString(getString(R.string.this_account_has_been_archived_please_customer_service))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.customer_supports))
            .setOneButtonClick { openActivity(CustomServiceActivity::class.java) }
            .show(this)
    }

    /**
     * Only the OK button triggers the reset for the given account code.
     */
    fun showResetDemoDialog(accountCd: String) {
        GenericDialog.Builder()
            .setShowCloseIcon(true)
            .setDetailString(getString(R.string.do_you_want_account))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.ok))
            .setOneButtonClick {
                mPresenter.resetDemoAccount(accountCd)
            }
            .show(this)
    }

    // type: 1 demo, 2 live, 3 copy trading
    fun queryItemAccountInfo(type: Int, position: Int) {
        // Any type other than 1, 2 or 3 passes a null item to the presenter.
        this.mPresenter.queryAccountInfo(
            type, position, when (type) {
                1 -> demoAdapter.getItem(position)

                2 -> liveAdapter.getItem(position)

                3 -> copyTradingAdapter.getItem(position)

                else -> null
            }
        )
    }

    /**
     * Selecting the current account just closes the page, except for deal type "3", which always
     * goes to the presenter.
     */
    fun selectAccount(bean: AccountTradeBean) {
        val accountId: String? = bean.acountCd

        if (accountId == this.mPresenter.currentAccountCd && bean.accountDealType != "3") {
            this.finish()
        } else {
            this.mPresenter.selectCommonAccount(bean)
        }

        // Only state "2" (Live) and "3" (Demo) are logged, even when the page just closes; other
        // states log nothing.
        if (bean.state == "2") {
            AnalyticsTracker2.getInstance()
                .logEvent("switch_account_click", Bundle().apply {
                    putString("Account Type", "Live")
                    putString("Account ID", accountId)
                })
        } else if (bean.state == "3") {
            AnalyticsTracker2.getInstance()
                .logEvent("switch_account_click", Bundle().apply {
                    putString("Account Type", "Demo")
                    putString("Account ID", accountId)
                })
        }
    }

    /**
     * Same as selectAccount without the deal-type exception; the switch event is always logged as
     * copy trading.
     */
    fun selectCopyTradingAccount(bean: AccountTradeBean) {
        val accountId: String? = bean.acountCd
        if (accountId == this.mPresenter.currentAccountCd) {
            this.finish()
        } else {
            this.mPresenter.selectSocialTradingAccount(bean)
        }
        AnalyticsTracker2.getInstance().logEvent("switch_account_click", Bundle().apply {
            putString("Account Type", "Copy Trading")
            putString("Account ID", accountId)
        })
    }

    /**
     * Hides the guide banner and both header links. renderAccounts re-shows the links per
     * presenter state, and showOpenAccountGuide re-shows the banner.
     */
    fun hideGuideViews() {
        this.binding.layoutGuide.visibility = View.GONE
        this.binding.tvOpenDemoAccount.visibility = View.GONE
        this.binding.tvLinkYourAccount.visibility = View.GONE
    }

    /**
     * Does nothing without openAccountData. The live empty-view button is relabelled only if that
     * empty view exists, and the banner shows for type 1 at step "4", type 3 and type 4.
     */
    override fun showOpenAccountGuide() {
        if (this.mPresenter.openAccountData != null) {
            val liveEmptyLayout = this.liveAdapter.emptyLayout
            val tvOpenLiveAccount =
                if (liveEmptyLayout != null) liveEmptyLayout.findViewById<TextView?>(R.id.tvOpenLiveAccount) else null

            when (this.mPresenter.openAccountData?.type) {
                1 -> {
                    val stepValue = this.mPresenter.openAccountData?.step

                    // For type 1, only step "4" asks for ID upload; every other step just relabels
                    // the button "continue".
                    if ("4" == stepValue) {
                        tvOpenLiveAccount?.text = (getString(R.string.modify_profile))
                        showGuideBanner(
                            getString(R.string.id_verification_required),
                            getString(R.string.upload_your_id_to_proceed),
                            getString(R.string.upload)
                        ) { this.confirmUploadId() }
                    } else {
                        tvOpenLiveAccount?.text = (getString(R.string.tv_continue))
                    }
                }

                3 -> {
                    tvOpenLiveAccount?.text = (getString(R.string.modify_profile))
                    showGuideBanner(
                        getString(R.string.verification_required),
                        getString(R.string.update_account_info_proceed),
                        getString(R.string.modify_profile)
                    ) { this.confirmModifyProfile() }
                }

                4 -> {
                    tvOpenLiveAccount?.text = (getString(R.string.modify_profile))
                    showGuideBanner(
                        getString(R.string.id_verification_unsuccessful),
                        getString(R.string.please_reupload_id_proceed),
                        getString(R.string.reupload)
                    ) { this.confirmReuploadId() }
                }
            }
        }
    }

    /**
     * All three banner actions run the same MT4 account-type query and differ only in analytics.
     */
    private fun confirmUploadId() {
        this.loadAccountTypes(
            false, false
        )
        AnalyticsTracker2.getInstance().logEvent("profile_acc_mgmt_upload_button_click")
        AnalyticsTracker2.getInstance().logEvent(
            "register_live_lvl2_button_click", hashMapOf(
                "Position" to "Account_management"
            )
        )
    }

    private fun confirmReuploadId() {
        this.loadAccountTypes(
            false, false
        )
        AnalyticsTracker2.getInstance().logEvent("profile_acc_mgmt_reupload_button_click")
    }

    private fun confirmModifyProfile() {
        this.loadAccountTypes(
            false, false
        )
        AnalyticsTracker2.getInstance().logEvent("profile_acc_mgmt_modify_button_click")
    }

    /**
     * Runs through runThrottled. isStAccType picks the ST or MT4 account-type query, and
     * isCopyTradingClick is passed through unchanged.
     */
    fun loadAccountTypes(
        isStAccType: Boolean, isCopyTradingClick: Boolean = false
    ) {
        runThrottled {
            if (isStAccType) {
                mPresenter.queryStAccountType(isCopyTradingClick)
            } else {
                mPresenter.queryMT4AccountType(isCopyTradingClick)
            }
        }
    }

    /**
     * Each call replaces the banner texts and the button's click listener, so only the latest
     * action runs.
     */
    fun showGuideBanner(
        titleStr: String?,
        note: String?,
        btnText: String?,
        function: Function0<Unit?>
    ) {
        this.binding.layoutGuide.visibility = View.VISIBLE
        this.binding.tvGuideTitle.text = titleStr
        this.binding.tvGuideContent.text = note
        this.binding.tvGuideButton.text = btnText
        this.binding.tvGuideButton.setOnClickListener { function.invoke() }
    }
}
