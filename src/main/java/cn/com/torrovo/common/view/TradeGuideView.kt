/*
 * Switches a trade-page container among five lazily inflated panels (not logged in,
 * account-opening guide, not deposited, logged in and virtual MT5) based on login state, wallet
 * eligibility, audit status, guide object and deposit flag. updateStatus is the entry point. It
 * sets each ViewStub's visibility, and a stub inflates the first time it becomes visible; its
 * inflate listener then stores the panel and gives it the matching callback. Account data is then
 * pushed into the visible panel through the update methods, which do nothing for panels that were
 * never inflated or are hidden. Callback setters must run before a panel is first shown, because
 * the callback fields are read only when its stub inflates.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccountOpeningGuideObj
import cn.com.torrovo.data.enums.EnumLoginStatus
import cn.com.torrovo.data.init.ShareAccountInfoData

import unnamed.ThemeUtils

/**
 * 交易页面引导视图容器
 * 管理5种状态：未登录 / 开户引导 / 未入金 / 已登录 / 模拟MT5状态
 */
class TradeGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Stubs are looked up once in init. Setting a stub VISIBLE inflates it on first use, and later
     * visibility changes on the stub are applied to its inflated panel. Setting GONE on an
     * uninflated stub leaves it uninflated.
     */
    private var notLoginStub: ViewStub? = null
    private var accountGuideStub: ViewStub? = null
    private var notDepositStub: ViewStub? = null
    private var loggedInStub: ViewStub? = null
    private var virtualMt5Stub: ViewStub? = null

    /**
     * These stay null until their stub inflates and the inflated view has the expected type, since
     * the listener uses a safe cast. Every use goes through ?. so a missing panel is skipped.
     */
    private var notLoginView: AccountNotLoginView? = null
    private var accountGuideView: AccountGuideView? = null
    private var notDepositView: AccountNotDepositView? = null
    private var loggedInView: AccountLoggedInView? = null
    private var virtualMt5View: AccountVirtualMT5View? = null

    // 回调函数
    private var registerCallback: (() -> Unit)? = null
    /**
     * Each callback field holds whatever its setter last stored and is copied into its panel only
     * once, inside that stub's inflate listener.
     */
    private var loginCallback: (() -> Unit)? = null
    private var goLiveCallback: (() -> Unit)? = null
    private var depositCallback: (() -> Unit)? = null
    private var marginLevelCallback: (() -> Unit)? = null
    private var virtualSetupCallback: (() -> Unit)? = null

    init {
        // Inflates the layout holding the stubs into this ConstraintLayout, which must happen
        // before the findViewById calls below can find anything.
        View.inflate(context, R.layout.layout_trade_guide, this)

        notLoginStub = findViewById(R.id.viewStubNotLogin)
        accountGuideStub = findViewById(R.id.viewStubAccountGuide)
        notDepositStub = findViewById(R.id.viewStubNotDeposit)
        loggedInStub = findViewById(R.id.viewStubLoggedInAccount)
        virtualMt5Stub = findViewById(R.id.viewStubVirtual)

        // ViewStub inflate 完成后注入回调
        notLoginStub?.setOnInflateListener { _, inflated ->
            notLoginView = inflated as? AccountNotLoginView
            // Null callbacks are passed on to the panel as null.
            notLoginView?.setOnRegisterCallback(registerCallback)
            notLoginView?.setOnLoginCallback(loginCallback)
        }
        accountGuideStub?.setOnInflateListener { _, inflated ->
            accountGuideView = inflated as? AccountGuideView
            accountGuideView?.setOnGoLiveCallback(goLiveCallback)
        }
        notDepositStub?.setOnInflateListener { _, inflated ->
            notDepositView = inflated as? AccountNotDepositView
            notDepositView?.setOnDepositCallback(depositCallback)
        }
        loggedInStub?.setOnInflateListener { _, inflated ->
            loggedInView = inflated as? AccountLoggedInView
            // Unlike the other panels, the margin-level handler is attached only when one has been
            // set, so a null field leaves the panel's handler untouched.
            marginLevelCallback?.let { loggedInView?.setOnMarginLevelClick(it) }
        }
        virtualMt5Stub?.setOnInflateListener { _, inflated ->
            virtualMt5View = inflated as? AccountVirtualMT5View
            virtualMt5View?.setOnVirtualSetupCallback(virtualSetupCallback)
        }
    }

    /** 刷新所有可见子视图 */
    fun refreshViews() {
        // Each check is false for a panel that was never inflated, so only panels currently shown
        // are reset: three show placeholders and the guide panel resets its texts.
        if (loggedInView?.visibility == View.VISIBLE) {
            loggedInView?.showPlaceholders()
        }
        if (notDepositView?.visibility == View.VISIBLE) {
            notDepositView?.showPlaceholders()
        }
        if (accountGuideView?.visibility == View.VISIBLE) {
            accountGuideView?.resetTexts()
        }
        if (virtualMt5View?.visibility == View.VISIBLE) {
            virtualMt5View?.showPlaceholders()
        }
    }

    /**
     * Each setter returns this for chaining; the stored value reaches a panel only if that panel's
     * stub inflates after the call.
     */
    fun setRegisterCallback(callback: (() -> Unit)?): TradeGuideView {
        registerCallback = callback
        return this
    }

    fun setLoginCallback(callback: (() -> Unit)?): TradeGuideView {
        loginCallback = callback
        return this
    }

    fun setDepositCallback(callback: (() -> Unit)?): TradeGuideView {
        depositCallback = callback
        return this
    }

    fun setGoLiveCallback(callback: (() -> Unit)?): TradeGuideView {
        goLiveCallback = callback
        return this
    }

    fun setMarginLevelCallback(callback: (() -> Unit)?): TradeGuideView {
        marginLevelCallback = callback
        return this
    }

    fun setVirtualSetupCallback(callback: (() -> Unit)?): TradeGuideView {
        virtualSetupCallback = callback
        return this
    }

    /**
     * Colors are resolved on first use from the view's context; the neutral one comes from the
     * current theme attribute.
     */
    private val redColor by lazy { ContextCompat.getColor(context, R.color.ce35728) }
    private val greenColor by lazy { ContextCompat.getColor(context, R.color.c00c79c) }
    private val neutralColor by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff) }

    /** 根据盈亏值返回对应的颜色 */
    fun getProfitColor(shareAccountBean: ShareAccountInfoData): Int = when {
        // Example: a profit of -12.5 gives redColor, 3 gives greenColor and exactly 0 gives
        // neutralColor.
        shareAccountBean.profit < 0 -> redColor
        shareAccountBean.profit > 0 -> greenColor
        else -> neutralColor
    }

    fun updateLoggedInView(enableColorRes: Int, shareAccountBean: ShareAccountInfoData?) {
        // Returns without effect when the logged-in panel is not inflated, is hidden, or the bean
        // is null.
        if (loggedInView?.visibility == View.VISIBLE) {
            shareAccountBean?.let { loggedInView?.updateAccountInfo(enableColorRes, it) }
        }
    }

    fun updateNotDepositView(shareAccountBean: ShareAccountInfoData?) {
        if (notDepositView?.visibility == View.VISIBLE) {
            shareAccountBean?.let { notDepositView?.updateEquity(it) }
        }
    }

    // 刷新开户引导视图
    fun updateAccountGuideView(enableColorRes: Int, shareAccountBean: ShareAccountInfoData?) {
        if (accountGuideView?.visibility == View.VISIBLE) {
            shareAccountBean?.let { accountGuideView?.refreshAccountInfo(enableColorRes, it) }
        }
    }

    fun updateVirtualMt5View(shareAccountBean: ShareAccountInfoData?) {
        if (virtualMt5View?.visibility == View.VISIBLE) {
            shareAccountBean?.let { virtualMt5View?.updateEquity(it) }
        }
    }

    /**
     * 统一状态更新入口
     * @param state 当前登录状态
     * @param guideObj 开户引导对象
     * @param isDeposited 是否已入金
     * @param shareAccountBean 账户数据
     * @param accountAuditStatus 账户审核状态
     */
    fun updateStatus(
        state: EnumLoginStatus?,
        guideObj: AccountOpeningGuideObj?,
        isDeposited: Boolean,
        shareAccountBean: ShareAccountInfoData,
        accountAuditStatus: String,
    ): TradeGuideView {
        // Read once per call. It decides whether demo and live logins branch on audit status and
        // deposit flag, or on the guide object.
        val isEligibleForWallet = SpManager.isEligibleForWallet()
        when (state) {
            // 虚拟账户
            EnumLoginStatus.LOGIN_VIRTUAL_ACCOUNT -> {
                notLoginStub?.visibility = GONE
                accountGuideStub?.visibility = GONE
                notDepositStub?.visibility = GONE
                loggedInStub?.visibility = GONE
                // Making the stub visible inflates the virtual panel on the first call, so its
                // field is already set when updateVirtualMt5View checks it.
                virtualMt5Stub?.visibility = VISIBLE
                updateVirtualMt5View(shareAccountBean)
            }

            EnumLoginStatus.LOGIN_DEMO -> {
                notLoginStub?.visibility = GONE
                virtualMt5Stub?.visibility = GONE
                // For demo logins the not-deposited panel is always hidden, whatever isDeposited
                // says.
                notDepositStub?.visibility = GONE

                if (isEligibleForWallet) {
                    // Audit statuses "-1", "4" and "9" show the guide panel; any other string
                    // shows the logged-in panel.
                    when (accountAuditStatus) {
                        "-1", "4", "9" -> {
                            loggedInStub?.visibility = GONE
                            accountGuideStub?.visibility = VISIBLE
                            // This runs after the stub is made visible, so on first display the
                            // inflate listener has already assigned accountGuideView.
                            accountGuideView?.bindGuideTexts()
                            updateAccountGuideView(getProfitColor(shareAccountBean), shareAccountBean)
                        }
                        else -> {
                            loggedInStub?.visibility = VISIBLE
                            accountGuideStub?.visibility = GONE
                            updateLoggedInView(getProfitColor(shareAccountBean), shareAccountBean)
                        }
                    }
                } else {
                    // 类型 1/3/4，或类型 2 且 step 为 "0" 时显示开户引导
                    val isGuideActive = when (guideObj?.type) {
                        1, 3, 4 -> true
                        // Example: type 2 with step "0" shows the guide, while type 2 with step
                        // "1" does not. A null guideObj gives a null type and falls through to
                        // false.
                        2 -> guideObj?.step == "0"
                        else -> false
                    }
                    if (isGuideActive) {
                        loggedInStub?.visibility = GONE
                        accountGuideStub?.visibility = VISIBLE
                        accountGuideView?.setNormalDemoStatus(guideObj)
                        updateAccountGuideView(getProfitColor(shareAccountBean), shareAccountBean)
                    } else {
                        loggedInStub?.visibility = VISIBLE
                        accountGuideStub?.visibility = GONE
                        updateLoggedInView(getProfitColor(shareAccountBean), shareAccountBean)
                    }
                }
            }

            // With wallet eligibility, only the deposit flag chooses between the not-deposited and
            // logged-in panels. Otherwise an active guide takes precedence over both, and the
            // deposit flag decides after that.
            EnumLoginStatus.LOGIN_LIVE -> {
                notLoginStub?.visibility = GONE
                virtualMt5Stub?.visibility = GONE

                if (isEligibleForWallet) {
                    if (!isDeposited) {
                        notDepositStub?.visibility = VISIBLE
                        loggedInStub?.visibility = GONE
                        accountGuideStub?.visibility = GONE
                        updateNotDepositView(shareAccountBean)
                    } else {
                        loggedInStub?.visibility = VISIBLE
                        notDepositStub?.visibility = GONE
                        accountGuideStub?.visibility = GONE
                        updateLoggedInView(getProfitColor(shareAccountBean), shareAccountBean)
                    }
                } else {
                    // 类型 1/3/4，或类型 2 且 step 为 "0" 时显示开户引导
                    val isGuideActive = when (guideObj?.type) {
                        1, 3, 4 -> true
                        2 -> guideObj?.step == "0"
                        else -> false
                    }
                    if (isGuideActive) {
                        loggedInStub?.visibility = GONE
                        notDepositStub?.visibility = GONE
                        accountGuideStub?.visibility = VISIBLE
                        accountGuideView?.setLiveStatus(guideObj)
                        updateAccountGuideView(getProfitColor(shareAccountBean), shareAccountBean)
                    } else if (!isDeposited) {
                        notDepositStub?.visibility = VISIBLE
                        loggedInStub?.visibility = GONE
                        accountGuideStub?.visibility = GONE
                        updateNotDepositView(shareAccountBean)
                    } else {
                        loggedInStub?.visibility = VISIBLE
                        notDepositStub?.visibility = GONE
                        accountGuideStub?.visibility = GONE
                        updateLoggedInView(getProfitColor(shareAccountBean), shareAccountBean)
                    }
                }
            }

            // 未登录
            else -> {
                // Reached for a null state and for any status other than the three above;
                // setStatus receives that same state, which may be null.
                notLoginStub?.visibility = VISIBLE
                accountGuideStub?.visibility = GONE
                notDepositStub?.visibility = GONE
                loggedInStub?.visibility = GONE
                virtualMt5Stub?.visibility = GONE
                notLoginView?.setStatus(state)
            }
        }
        // Returns this so the call can be chained with the callback setters.
        return this
    }

    fun setBannerVisible(visible: Boolean) {
        // Banner changes are ignored unless the logged-in panel is inflated and visible.
        if (loggedInView?.visibility == View.VISIBLE) {
            loggedInView?.setBannerVisible(visible)
        }
    }
}
