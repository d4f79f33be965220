/*
 * Builds and shows share popups for posters, screenshots, orders, profit figures and copy-trading
 * strategies. Every public share method funnels into prepareDataAndShow. It blocks a second tap
 * with isSharing, runs a coroutine on the activity's lifecycle scope and fills a ShareTradeData
 * with invitation data (QR code, invite code, link). For live accounts it also loads the account
 * list, then runs the caller's init block to add type-specific text and colors before opening
 * SharePopup. Invitation data goes through the SpManager cache only when useLocalInvitation allows
 * it, and loading indicators stay up until the popup opens or an exception reaches the handler.
 */
package cn.com.torrovo.common.view.share

import android.app.Activity
import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.base.mvvm.BaseDataBindingActivity
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.data.ib.InvitationsObj
import cn.com.torrovo.flutter.VauFlutterBoostActivity
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityStack
import unnamed.DateFormatter
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.ProductItem
import unnamed.ShareTradeData
import unnamed.UserSession
import unnamed.compareNumber
import unnamed.formatAmount
import unnamed.formatDecimal
import unnamed.ifNull
import unnamed.mathMul
import unnamed.toDoubleSafe
import unnamed.toIntSafe
import unnamed.toLongSafe
import unnamed.ViewShotUtils

abstract class ShareHelper {

    private val defaultColorRes by lazy { R.color.cebffffff }
    /**
     * Holds the popup returned by the most recent SharePopup.show call; each share replaces it,
     * and nothing here clears it.
     */
    var sharePopup: SharePopup? = null
    //埋个flag，避免重复点击
    var isSharing = false

    /**
     * 统一处理 loading
     */
    private fun showLoading(activity: Activity){
        // Picks the loading call by activity type and the first matching branch wins. Any other
        // activity gets no indicator, and Flutter host activities use their own dialog method.
        when (activity) {
            is BaseMvvmBindingActivity<*> -> {
                activity.showLoading()
            }
            is BaseDataBindingActivity<*> -> {
                activity.showLoading()
            }
            is BaseActivity -> {
                activity.showLoading()
            }
            is VauFlutterBoostActivity -> {
                activity.showLoadingDialog()
            }
        }
    }

    private fun hideLoading(activity: Activity){
        // Mirrors showLoading branch for branch, so the indicator a type showed is the one
        // dismissed; unmatched activity types do nothing.
        when (activity) {
            is BaseMvvmBindingActivity<*> -> {
                activity.hideLoading()
            }
            is BaseDataBindingActivity<*> -> {
                activity.hideLoading()
            }
            is BaseActivity -> {
                activity.hideLoading()
            }
            is VauFlutterBoostActivity -> {
                activity.dismissLoadingDialog()
            }
        }
    }


    /**
     * 获取邀请信息（二维码、邀请码、链接）
     */
    private suspend fun loadRefereeInfo(acountCd: String?, activity: Activity, viewModel: ShareViewModel, type: Int, shareParams: ShareTradeData) {
        // The cached object is used only when useLocalInvitation allows it and SpManager holds
        // one; otherwise a loading indicator is shown and the view model makes the request.
        // Example: type 4097 with a blank acountCd reads the cache, while type 4101 or a non-blank
        // acountCd always requests.
        val invitationsObj: InvitationsObj? = if (useLocalInvitation(type, acountCd) && SpManager.getInvitationsObj() != null) {
            SpManager.getInvitationsObj()
        } else {
            showLoading(activity)
            viewModel.getRefereeInfo(acountCd, type)?.obj
        }
        // A null result leaves shareParams untouched, so the popup keeps whatever ShareTradeData
        // was constructed with.
        if (invitationsObj != null) {
            // Only the account-independent result is cached; a result fetched for a specific
            // acountCd or for type 4101 is never written to the cache.
            if (useLocalInvitation(type, acountCd)) {
                SpManager.saveInvitationsObj(GsonUtil.toJson(invitationsObj))
            }
            shareParams.qrCodeUrl = invitationsObj.qrcodeUrl
            // Preloads the QR image so it is more likely to be ready when the popup draws it.
            ImageLoader.preload(shareParams.qrCodeUrl)
            shareParams.inviteCode = invitationsObj.inviteCode
            shareParams.refereeUrl = invitationsObj.refereeUrl
            // Only the first activity picture is used; a null or empty list leaves activityPicUrl
            // as it was.
            if (!invitationsObj.listActivityPic.isNullOrEmpty()) {
                shareParams.activityPicUrl = invitationsObj.listActivityPic?.getOrNull(0)
            }
        }
    }

    /**
     * 获取 ib 邀请信息
     */
    private suspend fun loadIbRefereeInfo(acountCd: String?, activity: Activity, viewModel: ShareViewModel, type: Int, shareParams: ShareTradeData) {
        //ib一切需要接口的，需要先获取到值才能去请求
        if (SpManager.getAccountCd().isBlank()){
            // Returns before any cache read or request when no account code is stored.
            // prepareDataAndShow calls loadAccountList first, so a code can be saved before this
            // check.
            return
        }
        // Same cache rule as loadRefereeInfo, but against the separate IB slot in SpManager, so
        // the two invitation kinds never overwrite each other.
        val invitationsObj: InvitationsObj? = if (useLocalInvitation(type, acountCd) && SpManager.getIbInvitationsObj() != null) {
            SpManager.getIbInvitationsObj()
        } else {
            showLoading(activity)
            viewModel.getRefereeInfoIB(acountCd, type)?.obj
        }
        if (invitationsObj != null) {
            if (useLocalInvitation(type, acountCd)) {
                SpManager.saveIbInvitationsObj(GsonUtil.toJson(invitationsObj))
            }
            ImageLoader.preload(invitationsObj.qrcodeUrl)
            shareParams.qrCodeUrl = invitationsObj.qrcodeUrl
            shareParams.inviteCode = invitationsObj.inviteCode
            shareParams.refereeUrl = invitationsObj.refereeUrl
            if (!invitationsObj.listActivityPic.isNullOrEmpty()) {
                shareParams.activityPicUrl = invitationsObj.listActivityPic?.getOrNull(0)
            }
        }
    }

    /**
     * 非 4101 类型且 acountCd 为空时，使用本地缓存的邀请信息
     */
    fun useLocalInvitation(type: Int, acountCd: String?): Boolean {
        // Example: (4097, null) and (4100, "  ") give true; (4101, null) and (4097, "A1") give
        // false.
        return type != 4101 && acountCd.isNullOrBlank()
    }


    /**
     * 海报分享
     */
    fun sharePoster(context: AppCompatActivity, bitmap: Bitmap, url: String, onDismiss: (() -> Unit)?) {
        // The bitmap and URL are set inside init, which runs after invitation data is loaded, so
        // they are applied last.
        prepareDataAndShow(context, 4097, onDismiss = onDismiss, init = { shareParams, viewModel ->
            shareParams.posterBitmap = bitmap
            shareParams.mainText = url
        })

    }

    /**
     * 系统截屏分享
     */
    fun shareCurrentScreen() {
        // Uses whichever activity is on top of ActivityStack; an activity that is neither a
        // Flutter host nor an AppCompatActivity starts no share.
        val activity = ActivityStack.getInstance().currentActivity()
        if (activity is VauFlutterBoostActivity){
            // Flutter screens are captured by the activity itself and shared from its callback,
            // instead of through shareScreenshot's decor-view capture.
            activity.captureBitmap { bitmap ->
                prepareDataAndShow(activity, 4104, init = { shareParams, viewModel ->
                    shareParams.screenshotBitmap = bitmap
                })
            }
        }else if (activity is AppCompatActivity){
            shareScreenshot(activity)
        }
    }

    fun shareScreenshot(context: AppCompatActivity){
        prepareDataAndShow(context, 4104, init = { shareParams, viewModel ->
            shareParams.screenshotBitmap = withContext(Dispatchers.Main) {
                ViewShotUtils.viewToBitmap(context.window.decorView)
            }
        })
    }

    /***
     * 订单已关闭分享
     */
    fun shareClosedOrder(
        context: AppCompatActivity,
        orderCode: String,
        symbol: String,
        volume: String,
        openPrice: String,
        profit: String,
        margin: String?,
        orderId: String,
        closeTime: String,
        closePrice: String
    ) {
        // The close time is used twice, both times reformatted from dd/MM/yyyy HH:mm:ss to
        // yyyy.MM.dd: once for orderTime and once inside the closed-on sentence.
        prepareDataAndShow(context, 4100, init = { shareParams, viewModel ->
            shareParams.mainText = symbol
            shareParams.volume = volume
            shareParams.openPrice = openPrice
            shareParams.closePrice = closePrice
            shareParams.orderTime = DateFormatter.convert(closeTime, "dd/MM/yyyy HH:mm:ss", "yyyy.MM.dd")
            var rate = 0.0
            if (profit.compareNumber("0") != 0) {
                // A margin that is null or not a number counts as 0.0, which skips the division.
                if (volume.compareNumber("0") != 0 && (margin?.toDoubleOrNull() ?: 0.0) != 0.0) {
                    // The rate is the profit as a percentage of margin, for example profit 25 with
                    // margin 500 gives 5.0, shown as "+5.00%". It stays 0.0 when profit, volume or
                    // margin is zero.
                    rate = 100 * (profit.toDoubleSafe() / (margin?.toDoubleOrNull()
                        ?: 0.0))
                }
            }
            if (profit.compareNumber("0") == 1) {
                // Sign rule shared by the profit shares here: a positive value gets an explicit
                // plus on both amount and rate with c00c79c. Zero keeps c00c79c without a plus,
                // and anything else uses cf44040.
                shareParams.profitText = "+" + profit.formatAmount()
                shareParams.profitRateText = "+" + rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.c00c79c)
            } else if (profit.compareNumber("0") == 0) {
                shareParams.profitText = profit.formatAmount()
                shareParams.profitRateText = rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.c00c79c)
            } else {
                shareParams.profitText = profit.formatAmount()
                shareParams.profitRateText = rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.cf44040)
            }
            shareParams.profitLabel = context.getString(R.string.profit_loss) + " (" + UserSession.getCurrency() + ")"
            shareParams.orderId = orderId
            shareParams.closedTimeText =
                context.getString(
                    R.string.order_was_closed_on_x,
                    DateFormatter.convert(closeTime, "dd/MM/yyyy HH:mm:ss", "yyyy.MM.dd")
                )
        })
    }

    /***
     * 订单分享
     */
    fun shareOrder(
        context: AppCompatActivity,
        orderCode: String,
        symbol: String,
        volume: String,
        openPrice: String,
        profit: String,
        margin: String?,
        orderId: String,
        digits: Int?,
        openTime: String,
        currentPrice: String
    ) {
        // Unlike the closed-order share, openPrice is rounded to digits and the current price goes
        // into closePrice; no profit label or closed-time sentence is set.
        prepareDataAndShow(context, 4099, init = { shareParams, viewModel ->
            shareParams.mainText = symbol
            shareParams.volume = volume
            LogUtil.log("orderShare", "margin = $margin")
            shareParams.openPrice = openPrice.formatDecimal(digits.ifNull(), false)
            shareParams.orderTime = openTime
            shareParams.closePrice = currentPrice
            var rate = 0.0
            if (profit.compareNumber("0") != 0) {
                if (volume.compareNumber("0") != 0 && (margin?.toDoubleOrNull() ?: 0.0) != 0.0) {
                    // This is the same percentage as the closed-order share: 100 × profit ÷
                    // margin, left at 0.0 for zero profit, volume or margin.
                    rate = 100 * (profit.toDoubleSafe() / (margin?.toDoubleOrNull()
                        ?: 0.0))
                }
            }

            if (profit.compareNumber("0") == 1) {
                shareParams.profitText = "+" + profit.formatAmount()
                shareParams.profitRateText = "+" + rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.c00c79c)
            } else if (profit.compareNumber("0") == 0) {
                shareParams.profitText = profit.formatAmount()
                shareParams.profitRateText = rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.c00c79c)
            } else {
                shareParams.profitText = profit.formatAmount()
                shareParams.profitRateText = rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.cf44040)
            }
            shareParams.orderId = orderId
        })
    }

    /***
     * 盈亏分享
     */
    fun shareProfit(
        context: AppCompatActivity,
        title: String?,
        subtitle: String?,
        tag: String?,
        imageUrl: String?,
        popupTitle: String?,
        profit: Double,
        profitBase: String?
    ) {
        // popupTitle is both the popup title and, through prepareDataAndShow, the acountCd handed
        // to the invitation loaders.
        prepareDataAndShow(context, 4102, popupTitle.ifNull(), init = { shareParams, viewModel ->
            shareParams.headerTitle = title
            shareParams.headerSubtitle = subtitle
            shareParams.headerTag = tag
            shareParams.headerImageUrl = imageUrl
            val rate = if (profit == 0.0 || profitBase.compareNumber("0") == 0) {
                0.0
            } else {
                // Example: profit 50.0 on a profitBase of "1000" gives 5.0, shown as "+5.00%";
                // zero profit or a zero base gives 0.0 before any division.
                profit / (profitBase?.toDoubleOrNull() ?: 0.0) * 100
            }
            if (profit > 0.0) {
                shareParams.profitText = "+" + profit.formatAmount()
                shareParams.profitRateText = "+" + rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.c00c79c)
            } else if (profit == 0.0) {
                shareParams.profitText = profit.formatAmount()
                shareParams.profitRateText = rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.c00c79c)
            } else {
                shareParams.profitText = profit.formatAmount()
                shareParams.profitRateText = rate.formatDecimal(2, true) + "%"
                shareParams.profitColor = ContextCompat.getColor(context, R.color.cf44040)
            }
        })
    }

    /***
     * 策略分享
     */
    fun shareStrategy(
        activity: AppCompatActivity,
        strategyId: String?,
        title: String?,
        subtitle: String?,
        imageUrl: String?
        ) {
        // strategyId is passed as title, so it also becomes the acountCd for the invitation
        // lookup. init then makes four view-model requests one after another, and each null result
        // leaves its fields unset.
        prepareDataAndShow(activity, 4098, strategyId.ifNull(), init = { shareParams, viewModel ->
            showLoading(activity)
            shareParams.headerTitle = title
            shareParams.headerSubtitle = subtitle
            shareParams.headerImageUrl = imageUrl
            val shareData = viewModel.strategySharePostertByStrategyIdApi(strategyId)
            if (shareData != null) {
                // A plus appears only for a strictly positive rate, and the ratio is scaled with
                // mathMul by 100, so "0.1234" reads "+12.34%". Zero and positive values get
                // c00c79c, negative ones cf44040.
                shareParams.returnRateText = (if (shareData.returnRate.compareNumber("0") == 1) "+" else "") +
                        shareData.returnRate.mathMul("100").formatDecimal(2) + "%"
                shareParams.returnRateColor = ContextCompat.getColor(
                    activity,
                    if (shareData.returnRate.compareNumber("0") == -1) R.color.cf44040 else R.color.c00c79c
                )
                // Missing copier counts show as "0".
                shareParams.totalCopiers = shareData.totalCopiersCount.ifNull("0")
                shareParams.currentCopiers = shareData.currentCopiersCount.ifNull("0")
            }
            val monthlyReturnRate = viewModel.getMonthlyReturnRate(strategyId)
            if (monthlyReturnRate != null) {
                // Year-to-date and best-month returns follow the same sign, scaling and color rule
                // as the return rate above.
                shareParams.returnYtdText = (if (monthlyReturnRate.returnYTD.compareNumber("0") == 1) "+" else "") +
                        monthlyReturnRate.returnYTD.mathMul("100").formatDecimal(2) + "%"
                shareParams.returnYtdColor = ContextCompat.getColor(
                    activity,
                    if (monthlyReturnRate.returnYTD.compareNumber("0") == -1) R.color.cf44040 else R.color.c00c79c
                )
                shareParams.maxMonthlyReturnText = (if (monthlyReturnRate.maxMonthlyReturn.compareNumber("0") == 1) "+" else "") +
                        monthlyReturnRate.maxMonthlyReturn.mathMul("100").formatDecimal(2) + "%"
                shareParams.maxMonthlyReturnColor = ContextCompat.getColor(
                    activity,
                    if (monthlyReturnRate.maxMonthlyReturn.compareNumber("0") == -1) R.color.cf44040 else R.color.c00c79c
                )
            }
            val categoryObj = viewModel.getCategoryObj(activity, strategyId)
            if (categoryObj != null) {
                // Passing the total through toIntSafe shows it as a whole number.
                shareParams.totalTrades = categoryObj.totalTrades.toIntSafe().toString()
                shareParams.profitableTradesText = categoryObj.profitableTradesPercent.formatDecimal(2, true) + "%"
                // A percent that does not parse counts as 0.0, which is non-negative and gets
                // c00c79c; only negative values use ce35728.
                shareParams.profitableTradesColor = if (categoryObj.profitableTradesPercent.toDoubleSafe(0.0) >= 0.0) {
                    ContextCompat.getColor(activity, R.color.c00c79c)
                } else {
                    ContextCompat.getColor(activity, R.color.ce35728)
                }
            }
            val productList = viewModel.getProductList(strategyId)
            if (productList != null) {
                // 最多取前三个产品
                shareParams.productList = productList.asSequence().take(3).map {
                    // Each row holds the product name, its profitable-trades percent to two
                    // decimals and the base symbol, with null text passed through ifNull.
                    ProductItem(
                        it.product.ifNull(),
                        it.profitableTradesPercent.formatDecimal(2, true) + "%",
                        it.baseSymbol.ifNull()
                    )
                }.toMutableList()
                // Pads the list to three rows so the poster always has three entries.
                shareParams.productList?.let { fillProductList(it) }
            }
            shareParams.slogan = activity.getString(R.string.replicate_the_success_on_x_app, activity.getString(R.string.app_name))
        })
    }

    /****
     * 复制分享
     */
    fun shareCopiedStrategy(
        context: AppCompatActivity,
        title: String?,
        subtitle: String?,
        imageUrl: String?,
        popupTitle: String?,
        profit: String?,
        profitRate: String?,
        startTime: String?,
        endTime: String?
    ) {
        // The copy period joins two epoch values formatted as dd/MM/yyyy after the localized
        // copied label.
        prepareDataAndShow(context, 4103, popupTitle.ifNull(), init = { shareParams, viewModel ->
            shareParams.headerTitle = title
            shareParams.headerSubtitle = subtitle
            shareParams.headerImageUrl = imageUrl
            val copiedText = context.getString(R.string.copied)
            shareParams.copiedPeriodText = copiedText + " " + DateFormatter.format(startTime.toLongSafe(), "dd/MM/yyyy") + " - " +
                    DateFormatter.format(endTime.toLongSafe(), "dd/MM/yyyy")
            val profitPercentage = profitRate.mathMul("100").formatDecimal(2)
            if (profit.compareNumber("0") == 1) {
                // profitRate is a ratio: "0.052" becomes "5.20" and shows as "+5.20%" when profit
                // is positive.
                shareParams.profitText = ("+" + profit.formatAmount())
                shareParams.profitRateText = ("+" + profitPercentage.formatDecimal(2, true) + "%")
                shareParams.profitColor =
                    ContextCompat.getColor(
                        context,
                        R.color.c00c79c
                    )
            } else if (profit.compareNumber("0") == 0) {
                shareParams.profitText = (profit.formatAmount())
                shareParams.profitRateText = (profitPercentage.formatDecimal(2, true) + "%")
                shareParams.profitColor =
                    ContextCompat.getColor(
                        context,
                        R.color.c00c79c
                    )
            } else {
                shareParams.profitText = (profit.formatAmount())
                shareParams.profitRateText = (profitPercentage.formatDecimal(2, true) + "%")
                shareParams.profitColor =
                    ContextCompat.getColor(
                        context,
                        R.color.cf44040
                    )
            }
        })
    }

    /**
     * 默认分享
     */
    fun shareDefault(context: AppCompatActivity){
        // With no init block and type 4101, the account list and IB path are skipped and
        // useLocalInvitation is false, so this popup always requests fresh invitation data.
        prepareDataAndShow(context, 4101)
    }

    /***
     * 不足三条时用 "--" 补齐
     */
    private fun fillProductList(datas: MutableList<ProductItem>) {
        // Adds one placeholder per call and recurses until the size reaches three. A list of one
        // ends with two placeholders, and lists of three or more are left as they are.
        if (datas.size.ifNull() < 3) {
            datas.add(ProductItem("--", "--", "--"))
            fillProductList(datas)
        }
    }

    /**
     * 预加载邀请信息，本地没有时请求接口并保存
     */
    fun preloadRefereeInfo(context: AppCompatActivity) {
        // Gets the activity-scoped ShareViewModel, the same instance prepareDataAndShow later
        // obtains for this activity.
        val viewModel = ViewModelProvider(context)[ShareViewModel::class.java]
        context.lifecycleScope.launch(CoroutineExceptionHandler { coroutineContext, throwable ->
            hideLoading(context)
            LogUtil.log("分享接口请求异常：${throwable.message}")
            coroutineContext.cancel()
        }) {
            // With a cached object there is nothing to do. Otherwise the default referee request
            // runs, and a non-null result fills the cache that loadRefereeInfo reads.
            if (SpManager.getInvitationsObj() != null) {
                return@launch
            }
            viewModel.getRefereeInfo()?.obj?.let {
                SpManager.saveInvitationsObj(GsonUtil.toJson(it))
            }
        }
    }

    /***
     * 准备分享数据并弹出分享弹窗
     */
    fun prepareDataAndShow(
        context: Activity,
        type: Int,
        title: String = "",
        onDismiss: (() -> Unit)? = null,
        init: (suspend (ShareTradeData, ShareViewModel) -> Unit)? = null
    ) {
        //埋个flag，避免重复点击
        if (isSharing){
            // A second call while one is still loading is dropped; the flag is cleared after the
            // popup opens or in the exception handler.
            return
        }
        isSharing = true
        // An AppCompatActivity gets its activity-scoped view model; any other activity gets a new
        // instance not tied to a lifecycle.
        val viewModel = if (context is AppCompatActivity){
            ViewModelProvider(context)[ShareViewModel::class.java]
        }else{
            ShareViewModel()
        }
        // The coroutine runs in the activity's lifecycle scope, so the loading stops when that
        // lifecycle ends.
        if (context is LifecycleOwner){
            // An exception from loading or init hides the indicator and releases isSharing, so the
            // user can tap again.
            context.lifecycleScope.launch(CoroutineExceptionHandler { coroutineContext, throwable ->
                hideLoading(context)
                isSharing = false
                LogUtil.log("分享接口请求异常：${throwable.message}")
                coroutineContext.cancel()
            }) {
                val shareTradeData = ShareTradeData(type)
                val isTradeAccount = UserSession.isLive()
                var accountList: List<AccountTradeBean>? = null
                // Logged-out users get only a fixed QR image, with no account or invitation
                // request.
                if (!UserSession.isLoggedIn()) {
                    // 未登录时使用固定二维码
                    shareTradeData.qrCodeUrl = "https://cdn.example/activity/configure_image/joxb5t76_qr_code.png"
                } else {
                    // Accounts are loaded before the invitation so a first account code can be
                    // saved, which loadIbRefereeInfo needs to pass its blank check.
                    accountList = loadAccountList(type, isTradeAccount, context, shareTradeData, viewModel)
                    // The IB invitation is used only for live accounts with at least one account,
                    // on types other than 4101 and 4104; every other case uses the general
                    // invitation.
                    if (type != 4101 && type != 4104 && isTradeAccount && !accountList.isNullOrEmpty()) {
                        loadIbRefereeInfo(title, context, viewModel, type, shareTradeData)
                    } else {
                        loadRefereeInfo(title, context, viewModel, type, shareTradeData)
                    }
                }
                // init runs after the shared data, so its fields go on top of it. It also runs
                // before hideLoading, so any requests it makes stay under the indicator.
                init?.invoke(shareTradeData, viewModel)
                hideLoading(context)
                // The account-switch flag and the list go to the popup together; the flag is false
                // whenever the list is null or empty.
                sharePopup = SharePopup.show(
                    context,
                    type,
                    title,
                    viewModel,
                    shareTradeData,
                    isTradeAccount && !accountList.isNullOrEmpty(),
                    accountList,
                    onDismiss
                )
                // The popup now covers the screen; the next share may load again.
                isSharing = false
            }
        }
    }

    private suspend fun loadAccountList(type: Int, isTradeAccount: Boolean, context: Activity, shareParams: ShareTradeData, viewModel: ShareViewModel): List<AccountTradeBean>? {
        // Returns null with no request for types 4101 and 4104 and for non-live accounts, which
        // also keeps prepareDataAndShow off the IB path.
        if (type == 4101 || type == 4104 || !isTradeAccount) {
            return null
        }
        // The stored code is copied in first, so a non-blank saved code is kept even when the
        // request returns accounts.
        showLoading(context)
        shareParams.accountCd = SpManager.getAccountCd()
        val list = viewModel.getAccountListApi()
        if (list != null) {
            // 本地没有 acountCd 时取第一个账户并保存
            if (SpManager.getAccountCd().isBlank()) {
                // With no saved code, the first account becomes current; an empty list saves an
                // empty string, so the IB check still sees a blank code.
                val acountCd = list.firstOrNull()?.acountCd ?: ""
                shareParams.accountCd = acountCd
                SpManager.saveAccountCd(acountCd)
            }
        }
        // A null from the request is returned as null, which the caller treats the same as an
        // empty list.
        return list
    }


}
