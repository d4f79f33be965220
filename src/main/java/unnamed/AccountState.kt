/*
 * Tracks the account data load step by step: runningSteps holds the requests in flight and
 * loadedSteps those that answered, and sync requests each step of steps() that is in neither set.
 * load maps a step to its request, runs it on the io scheduler and handles the reply on the main
 * thread, where onStepLoaded acts only when the reply held data. reInit and onAppBackground both
 * cancel every request and empty both sets, but only reInit also empties the shared lists and
 * starts a new sync. The switching flag lasts from a reInit until every step of the current
 * account has loaded.
 */
package unnamed

import android.util.Base64
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.StringBean
import cn.com.torrovo.data.enums.EnumInitStep
import cn.com.torrovo.data.init.AccountInfoBean
import cn.com.torrovo.data.init.PositionOrdersBean
import cn.com.torrovo.data.init.ProductsData
import cn.com.torrovo.data.init.StAccMarginSimplifiedBean
import cn.com.torrovo.data.init.StFollowStrategyBean
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.util.Collections
import java.util.EnumSet
import java.util.zip.GZIPInputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 账户数据加载：产品、持仓订单、账户资金、跟单策略。
 *
 * 通过交易接口取回当前账户的数据，放进 [ShareMarketManager]（页面从那里读取），每一步完成后
 * 发出对应的事件（"data_success_goods"、"data_success_order"、"data_success_followers_order_st"）。
 * 切换账户或重新登录时 [reInit] 清空旧数据后重新加载；应用进入后台超过一分钟后 [onAppBackground]
 * 停止加载，下一次 [sync] 全部重新取。
 */
object AccountState {

    private val gson = Gson()
    /**
     * Clearing this disposes every request still running, so their subscribe callbacks are not
     * delivered and cannot mark a step loaded after a reset.
     */
    private val disposables = CompositeDisposable()

    /** 已经加载完成的步骤 */
    private val loadedSteps: MutableSet<EnumInitStep> =
        Collections.synchronizedSet(EnumSet.noneOf(EnumInitStep::class.java))

    /** 正在加载中的步骤 */
    private val runningSteps: MutableSet<EnumInitStep> =
        Collections.synchronizedSet(EnumSet.noneOf(EnumInitStep::class.java))

    /**
     * Set only by reInit while logged in. It is cleared by a success callback once all of steps()
     * has loaded, or by sync when logged out; a failed step keeps it set until a later sync loads
     * that step.
     */
    @Volatile
    private var switching = false

    /** 切换账户后，新账户的数据尚未全部取回 */
    @JvmStatic
    fun isAccountSwitching(): Boolean = switching

    /** 加载尚未取回的步骤（已登录时） */
    @JvmStatic
    fun sync() {
        if (!UserSession.isLoggedIn()) {
            switching = false
            return
        }
        // A step that is loaded or in flight is skipped, so repeated calls make at most one
        // request per step; a step that failed is in neither set and is retried here.
        steps().forEach { step ->
            if (!loadedSteps.contains(step) && !runningSteps.contains(step)) {
                load(step)
            }
        }
    }

    /** 账户变化（切换、登出、语言、分组变更）：丢弃旧数据，重新加载 */
    @JvmStatic
    fun reInit() {
        // Disposing first means replies to the old account's requests cannot land in the sets or
        // trigger events after they are emptied.
        disposables.clear()
        loadedSteps.clear()
        runningSteps.clear()
        ShareMarketManager.getProductGroups().clear()
        ShareMarketManager.getProductList().clear()
        ShareMarketManager.getOrderList().clear()
        ShareMarketManager.getStrategies().clear()
        ShareMarketManager.getAccountInfo().clear()
        ShareMarketManager.getStAccountInfo().clear()
        // The sync that follows starts every step of the new account, since both sets are now
        // empty.
        switching = UserSession.isLoggedIn()
        sync()
    }

    /** 重新取回一个步骤的数据（持仓或资金变化、产品属性更新等） */
    @JvmStatic
    fun refreshBySourcesStep(step: EnumInitStep) {
        if (!UserSession.isLoggedIn()) {
            return
        }
        // load runs even if this step is already in flight, so two requests for one step can
        // overlap; each loader replaces its list whole.
        loadedSteps.remove(step)
        load(step)
        // The copies' money is the copy-trading account's: a copy's change (funds, a stop) moves its figures too.
        if (step == EnumInitStep.SIGNAL_SOURCE && UserSession.isStAccount()) refreshBySourcesStep(EnumInitStep.USERINFO)
    }

    /** 应用在后台超过一分钟：停止加载，回到前台时全部重新取 */
    @JvmStatic
    fun onAppBackground() {
        // Unlike reInit, the lists in ShareMarketManager and the switching flag are kept, so pages
        // go on showing the last data until the next sync replaces it.
        disposables.clear()
        loadedSteps.clear()
        runningSteps.clear()
    }

    /**
     * This list decides both what sync requests and when a switch counts as finished; copy-trading
     * accounts add SIGNAL_SOURCE.
     */
    private fun steps(): List<EnumInitStep> = if (UserSession.isStAccount()) {
        listOf(EnumInitStep.PRODUCT, EnumInitStep.USERINFO, EnumInitStep.ORDER, EnumInitStep.SIGNAL_SOURCE)
    } else {
        listOf(EnumInitStep.PRODUCT, EnumInitStep.USERINFO, EnumInitStep.ORDER)
    }

    private fun load(step: EnumInitStep) {
        val request: Observable<Boolean> = when (step) {
            EnumInitStep.PRODUCT -> loadProducts()
            EnumInitStep.USERINFO -> loadAccountInfo()
            EnumInitStep.ORDER -> loadOrders()
            // For a non-copy account SIGNAL_SOURCE returns before the step is marked running, so
            // asking for it does nothing.
            EnumInitStep.SIGNAL_SOURCE -> if (UserSession.isStAccount()) loadStrategies() else return
        }
        // Marked before subscribing, so a sync during the request does not start the step again.
        runningSteps.add(step)
        disposables.add(
            request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ changed ->
                    runningSteps.remove(step)
                    loadedSteps.add(step)
                    // A loader yields false when the reply carries no data: the step still counts
                    // as loaded, but no event is posted and no account refresh or socket connect
                    // happens.
                    if (changed) {
                        onStepLoaded(step)
                    }
                    // steps() is read again here. For example, after a reInit of a copy-trading
                    // account, switching stays true until PRODUCT, USERINFO, ORDER and
                    // SIGNAL_SOURCE have all succeeded.
                    if (switching && loadedSteps.containsAll(steps())) {
                        switching = false
                    }
                }, { error ->
                    runningSteps.remove(step)
                    // The step is left neither loaded nor running, so the next sync retries it.
                    LogUtil.e("AccountState", "load $step failed: ${error.message}")
                })
        )
    }

    private fun onStepLoaded(step: EnumInitStep) {
        when (step) {
            EnumInitStep.PRODUCT -> {
                ShareMarketManager.refreshAccount()
                EventBus.getDefault().post("data_success_goods")
                // The loaded products' prices arrive over the account's quote socket.
                (if (UserSession.isStAccount()) CopyTradingSocket.getInstance() else TradingSocket.getInstance()).connect()
            }
            EnumInitStep.ORDER -> {
                ShareMarketManager.refreshAccount()
                EventBus.getDefault().post("data_success_order")
            }
            // Account figures change without an event; pages see them on their next timed refresh.
            EnumInitStep.USERINFO -> ShareMarketManager.refreshAccount()
            EnumInitStep.SIGNAL_SOURCE -> {
                ShareMarketManager.updateStAccount()
                EventBus.getDefault().post("data_success_followers_order_st")
            }
        }
    }

    /**
     * A null value is sent as an empty string rather than as JSON null.
     */
    private fun jsonBody(vararg pairs: Pair<String, Any?>) = JSONObject().apply {
        pairs.forEach { (key, value) -> put(key, value ?: "") }
    }.toString().toRequestBody("application/json".toMediaTypeOrNull())

    /**
     * Falls back to the session token when the MT4 token is empty.
     */
    private fun accountBody() = jsonBody(
        "login" to UserSession.getAccountId(),
        "serverId" to UserSession.getServerId(),
        "token" to UserSession.getMt4Token().ifEmpty { UserSession.getToken() }
    )

    private fun loadProducts(): Observable<Boolean> =
        ApiClient.apiService().getProductListZip(accountBody()).map { bean ->
            val products = parseProducts(bean) ?: return@map false
            // Groups without symbols are dropped, and the product list is their symbols flattened
            // in group order: groups A [x, y], B [] and C [z] give groups A and C and products x,
            // y, z.
            val groups = products.productList.orEmpty().filter { !it.symbolList.isNullOrEmpty() }
            // Two loads may run at once (a product notice during a load): each replaces the lists whole, or
            // their clears and adds interleave into two copies of a group, the ticks reaching the one the pages don't hold.
            synchronized(ShareMarketManager) {
                ShareMarketManager.getProductGroups().clear()
                ShareMarketManager.getProductGroups().addAll(groups)
                ShareMarketManager.getProductList().clear()
                ShareMarketManager.getProductList().addAll(groups.flatMap { it.symbolList.orEmpty() })
            }
            // The server time is replaced only when the reply carries one.
            products.currentTime?.let { ShareMarketManager.serverTimeText = it }
            true
        }

    /** The product list arrives either as plain JSON or gzip-compressed and Base64-encoded. */
    private fun parseProducts(bean: StringBean): ProductsData? {
        // data is preferred over obj; with neither, the step loads as unchanged.
        val text = bean.data ?: bean.obj ?: return null
        // Text that starts with "{" after any leading whitespace is taken as JSON. Anything else
        // goes through Base64 decoding and then gunzip; a payload that fails to decode throws into
        // the error callback.
        val json = if (text.trimStart().startsWith("{")) {
            text
        } else {
            GZIPInputStream(ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
        }
        return gson.fromJson(json, ProductsData::class.java)
    }

    /**
     * Copy-trading accounts read the margin summary by token; other accounts read the trade
     * account detail with the account body.
     */
    private fun loadAccountInfo(): Observable<Boolean> = if (UserSession.isStAccount()) {
        ApiClient.apiService().getAccMarginSimplified(UserSession.getToken(), null).map { bean ->
            storeStAccount(bean)
        }
    } else {
        ApiClient.apiService().getTradeAccountDetail(UserSession.getServerId(), null, accountBody()).map { bean ->
            storeAccount(bean)
        }
    }

    private fun storeAccount(bean: AccountInfoBean): Boolean {
        val data = bean.data ?: return false
        ShareMarketManager.getAccountInfo().apply {
            // Missing figures are stored as 0.0, while the margin call and stop-out levels are
            // copied as given.
            balance = data.balance ?: 0.0
            credit = data.credit ?: 0.0
            margin = data.marginUsed ?: 0.0
            marginCall = data.marginCall
            marginStopOut = data.marginStopOut
        }
        // The currency is overwritten only when present; the leverage is written as given.
        data.currency?.let { UserSession.setCurrencyType(it) }
        SpManager.setLeverage(data.leverage)
        return true
    }

    private fun storeStAccount(bean: StAccMarginSimplifiedBean): Boolean {
        val data = bean.data ?: return false
        ShareMarketManager.getStAccountInfo().apply {
            // Figures arrive as text: "12.5" gives 12.5, while null or non-numeric text gives 0.0.
            balance = data.balance.toDoubleOrZero()
            credit = data.credit.toDoubleOrZero()
            margin = data.margin.toDoubleOrZero()
            closeProfit = data.closeProfit.toDoubleOrZero()
            followBalance = data.followBalance.toDoubleOrZero()
            followFloatingPl = data.followFloatingPl.toDoubleOrZero()
            wholeHistoryProfit = data.wholeHistoryProfit ?: 0.0
            marginCall = data.marginCall
            marginStopOut = data.marginStopOut
        }
        data.currencyType?.let { UserSession.setCurrencyType(it) }
        SpManager.setLeverage(data.leverage)
        return true
    }

    private fun String?.toDoubleOrZero(): Double = this?.toDoubleOrNull() ?: 0.0

    private fun loadOrders(): Observable<Boolean> {
        // An empty portfolio id is sent as null.
        val portfolioId = UserSession.getPortfolioId().ifEmpty { null }
        return ApiClient.apiService().getPositionOrders("1", portfolioId, null).map { bean: PositionOrdersBean ->
            val list = bean.data?.positionList ?: return@map false
            // Takes the same lock as the product load, so a reader holding it sees the whole old
            // list or the whole new one.
            synchronized(ShareMarketManager) {
                ShareMarketManager.getOrderList().clear()
                ShareMarketManager.getOrderList().addAll(list)
            }
            true
        }
    }

    private fun loadStrategies(): Observable<Boolean> =
        ApiClient.apiService().getFollowStrategyDetail(UserSession.getAccountId(), null).map { bean: StFollowStrategyBean ->
            val list = bean.data?.followDetailsList ?: return@map false
            // Unlike products and orders, this replacement runs without the ShareMarketManager
            // lock.
            ShareMarketManager.getStrategies().clear()
            ShareMarketManager.getStrategies().addAll(list)
            true
        }
}
