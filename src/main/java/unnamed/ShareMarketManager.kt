/*
 * Keeps one shared, in-memory copy of a share-trading account's market state: products and their
 * groups, the watchlist, orders, copy-trading strategies and two account summaries. Every list is
 * created lazily and kept for the process's lifetime, and the many getters and properties hand out
 * the same instances. Socket quote batches go into handleSocketData, which writes bid/ask into the
 * products found through the groups, then calcSpread works out spread and change, and
 * refreshAccount copies prices into orders or strategy positions and totals the account figures.
 * checkMarketClose and updateMarketClose set each grouped product's marketClose flag and post
 * "market_close_check" on EventBus. Until the groups are loaded, incoming quotes are held in
 * socketDataMap, and flushSocketData replays them.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.os.Looper
import android.text.TextUtils
import cn.com.torrovo.R
import cn.com.torrovo.data.init.MarketCloseData
import cn.com.torrovo.data.init.ShareAccountInfoData
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.init.ShareProductGroupsData
import cn.com.torrovo.data.init.SocketSymbolData
import cn.com.torrovo.data.init.StShareAccountInfoData
import cn.com.torrovo.data.init.StShareStrategyData
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.pow
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

/**
 * 股票行情管理中心
 *
 * 功能：
 * 1. 产品数据管理：产品分组、报价、账户信息
 * 2. WebSocket数据处理：接收和解析实时市场数据
 * 3. 账户数据计算：余额、净值、保证金等
 * 4. 闭市状态检查
 * 5. 跟单交易：策略管理、跟单订单跟踪
 */
object ShareMarketManager {
    // ==================== 基础数据 ====================
    // 临时产品列表
    @JvmStatic
    @get:JvmName("tempListProperty")
    val tempList by lazy {
        // Built on first access. The @get:JvmName renames the Java getter so that it does not
        // clash on the JVM with getTempList(), which returns this same list.
        createTempList()
    }

    /** The products on the user's watchlist. */
    @JvmStatic
    fun getTempList(): CopyOnWriteArrayList<ShareProductData> = tempList

    /**
     * Returns the same instance as tempList, so an item added through any of the watchlist
     * accessors is seen through all of them.
     */
    @JvmStatic
    fun getOptionalList(): CopyOnWriteArrayList<ShareProductData> = tempList

    /** The same lists and figures under the property names the pages read them by. */
    val orderList: CopyOnWriteArrayList<ShareOrderData>
        /**
         * Each of these properties has a JvmName because its default Java getter would have the
         * same JVM signature as the explicit get… function of the same name below.
         * optionalProductList needs none, since no getOptionalProductList function exists.
         */
        @JvmName("orderListValue") get() = orders

    val productList: CopyOnWriteArrayList<ShareProductData>
        @JvmName("productListValue") get() = products

    val productGroups: CopyOnWriteArrayList<ShareProductGroupsData>
        @JvmName("productGroupsValue") get() = productGroupList

    val accountInfo: ShareAccountInfoData
        @JvmName("accountInfoValue") get() = shareAccountInfo

    val stAccountInfo: StShareAccountInfoData
        @JvmName("stAccountInfoValue") get() = stShareAccountInfo

    val strategies: CopyOnWriteArrayList<StShareStrategyData>
        @JvmName("strategiesValue") get() = strategyList

    val optionalProductList: CopyOnWriteArrayList<ShareProductData>
        get() = tempList

    fun getOptionalProducts(): CopyOnWriteArrayList<ShareProductData> = tempList

    /** The products the user collected on the watchlist. */
    fun getCollectProductList(): CopyOnWriteArrayList<ShareProductData> = tempList

    /**
     * Returns the flat products list, which is not the per-group symbolList that findProduct and
     * the market-close methods walk.
     */
    fun getAllProducts(): CopyOnWriteArrayList<ShareProductData> = getProductList()

    /** The strategies the copy account follows. */
    fun getFollowStrategyList(): CopyOnWriteArrayList<StShareStrategyData> = getStrategies()

    /** Every product of the account, with its live quote. */
    @JvmStatic
    fun getSymbolList(): CopyOnWriteArrayList<ShareProductData> = getProductList()
    
    // ==================== 产品数据 ====================
    private val products by lazy {
        // The flat list read by the order, position and currency-conversion lookups. It is matched
        // by symbol string equality or substring.
        createProductList()
    }
    
    // 产品分组列表
    private val productGroupList by lazy {
        // Each group's symbolList is what findProduct, checkMarketClose and updateMarketClose
        // walk. While this list is empty, handleSocketData also caches incoming quotes.
        createProductGroupList()
    }
    
    // ==================== 市场数据 ====================
    // 服务器时间（文本格式）
    var serverTimeText: String = "0"
    
    // 服务器时间戳（毫秒）
    var serverTimeMillis = -1L
        /**
         * Written only by checkMarketClose. It stays -1 until that method first runs.
         */
        private set
    
    // Socket实时数据缓存
    val socketDataMap by lazy {
        // Keyed by socket symbol name, so only the newest quote per symbol is kept. It is filled
        // by handleSocketData and emptied by flushSocketData.
        createSocketMap()
    }
    
    // ==================== 账户数据 ====================
    // 标准账户信息
    private val shareAccountInfo by lazy {
        // A single mutable instance. refreshAccount overwrites profit, equity, freeMargin and
        // marginLevel in place, while balance, credit and margin are read from whatever was stored
        // in it.
        createAccountInfo()
    }
    
    // 订单列表
    private val orders by lazy {
        // Orders share this one list in both account modes. refreshAccount fills it for the
        // standard account, and updateStAccount fills it for the copy-trading account.
        createOrderList()
    }
    
    // ==================== 跟单数据 ====================
    // 策略列表
    private val strategyList by lazy {
        // Each strategy's positions are priced and totalled in updateStrategies.
        createStrategyList()
    }
    
    // 跟单账户信息
    private val stShareAccountInfo by lazy {
        // Holds the copy account's figures plus the follow* totals that updateStAccount derives.
        createStAccountInfo()
    }
    
    /**
     * 获取产品列表
     */
    @JvmStatic
    fun getProductList(): CopyOnWriteArrayList<ShareProductData> {
        // Returns the live list, not a copy, so whatever a caller adds or removes is seen by every
        // other reader.
        return products
    }

    /**
     * 获取产品分组列表
     */
    fun getProductGroups(): CopyOnWriteArrayList<ShareProductGroupsData> {
        return productGroupList
    }

    /**
     * 获取订单列表
     */
    @JvmStatic
    fun getOrderList(): CopyOnWriteArrayList<ShareOrderData> {
        return orders
    }

    /**
     * 获取账户信息
     */
    fun getAccountInfo(): ShareAccountInfoData {
        return shareAccountInfo
    }

    /**
     * 获取跟单账户信息
     */
    fun getStAccountInfo(): StShareAccountInfoData {
        return stShareAccountInfo
    }

    /**
     * The JvmName keeps this function's Java name apart from the accountInfo-style getters.
     */
    @JvmName("shareAccountInfoData")
    fun getShareAccountInfo(): ShareAccountInfoData = getAccountInfo()

    /** The copy-trading account's figures. */
    fun getCopyAccountInfo(): StShareAccountInfoData = getStAccountInfo()

    /**
     * 获取策略列表
     */
    fun getStrategies(): CopyOnWriteArrayList<StShareStrategyData> {
        return strategyList
    }

    /**
     * 创建临时产品列表
     * @return 临时产品列表
     */
    private fun createTempList(): CopyOnWriteArrayList<ShareProductData> {
        return CopyOnWriteArrayList()
    }

    /**
     * 创建产品分组列表
     * @return 产品分组列表
     */
    private fun createProductGroupList(): CopyOnWriteArrayList<ShareProductGroupsData> {
        return CopyOnWriteArrayList()
    }

    /**
     * 创建订单列表
     * @return 订单列表
     */
    private fun createOrderList(): CopyOnWriteArrayList<ShareOrderData> {
        return CopyOnWriteArrayList()
    }

    /**
     * 创建策略列表
     * @return 策略列表
     */
    private fun createStrategyList(): CopyOnWriteArrayList<StShareStrategyData> {
        return CopyOnWriteArrayList()
    }

    /**
     * 创建产品列表
     * @return 产品列表
     */
    private fun createProductList(): CopyOnWriteArrayList<ShareProductData> {
        return CopyOnWriteArrayList()
    }

    /**
     * 创建Socket数据缓存
     * @return Socket数据缓存
     */
    private fun createSocketMap(): ConcurrentHashMap<String, SocketSymbolData> {
        return ConcurrentHashMap()
    }

    /**
     * 创建跟单账户信息
     * @return 跟单账户信息
     */
    private fun createStAccountInfo(): StShareAccountInfoData {
        return StShareAccountInfoData()
    }

    /**
     * 创建账户信息
     * @return 账户信息
     */
    private fun createAccountInfo(): ShareAccountInfoData {
        return ShareAccountInfoData()
    }

    /**
     * 检查市场是否开启
     * 根据产品的交易时间表判断市场是否处于交易状态
     */
    fun checkMarketClose() {
        // 优先使用服务器时间，如果没有则使用本地时间
        val serverTimeLong = NumberFormatUtils.toLongOrDefault(
            if (serverTimeText == "0") System.currentTimeMillis().toString() else serverTimeText
        )

        // Shifts server time by the difference of two hour offsets. For example, timeZoneOffset 8
        // and AppConfig.timeZoneOffset 2 subtract 6 × 3,600,000 = 21,600,000 ms.
        serverTimeMillis = serverTimeLong -
                (ThemeHelper.getTimeZone() - AppConfig.timeZoneOffset) * 3600 * 1000L
        
        // 1. 获取当前是星期几
        val week = DateFormatter.getDayIndex(serverTimeMillis)
        // An unknown day index returns early: no flags change and no event is posted, although
        // serverTimeMillis has already been updated.
        if (week == -1) return
        
        // 2. 格式化当前时间（加10秒）
        val currentTime = DateFormatter.format(serverTimeMillis + 10000, "HH:mm:ss")
        // The clock is read 10 seconds ahead and then parsed with an "HH:mm" pattern, so it can be
        // compared with the trade-time bounds, which use the same pattern.
        val currentTimeLong = DateFormatter.parseTime(currentTime, "HH:mm")
        
        // 3. 遍历所有分组的产品，检查每个产品的交易时间
        for( group in getProductGroups()) {
            // Groups without a symbol list are skipped entirely.
            val symbolList = group.symbolList ?: continue
            for( symbol in symbolList ){
                // 4. 检查是否有交易时间数据
                val tradeTimes = symbol.tradeTime
                // tradeTime is indexed by the day index. For example, day 3 needs at least 4
                // entries, and with fewer the product is treated as open.
                if (tradeTimes.size < week + 1) {
                    // 没有交易时间数据，默认为开市
                    symbol.marketClose = false
                    symbol.refresh = true
                    continue
                } 
                
                // 5. 获取当前星期的交易时间段
                val tradeTime = tradeTimes.getOrNull(week) ?: continue
                // When the day has no time list, the product keeps its previous flag and refresh
                // is not set.
                val timeDataList = tradeTime.timeList ?: continue
                
                // 6. 默认市场关闭
                var result = true
                
                // 7. 遍历交易时间段，检查当前时间是否在任一时间段内
                for (data in timeDataList) {
                    // A window with no dash keeps the product's previous open/closed flag and
                    // stops the scan.
                    if (!data.contains("-")) {
                        result = symbol.marketClose
                        break
                    }
                    val controlTime = data.split("-").toTypedArray()
                    val beginTime = controlTime.getOrNull(0)
                    val endTime = controlTime.getOrNull(1)
                    // 检查时间格式是否有效
                    if (beginTime.isNullOrEmpty() || endTime.isNullOrEmpty()) {
                        // A malformed window stops the scan while result is still true, so the
                        // product is marked closed.
                        break
                    }

                    val beginTimeLong = DateFormatter.parseTime(beginTime, "HH:mm")
                    // Both bounds are inclusive. For example, with the window "09:30-11:30", a
                    // clock of 11:30 counts as open and 11:31 counts as closed, unless a later
                    // window matches.
                    if (currentTimeLong <= DateFormatter.parseTime(endTime, "HH:mm") && beginTimeLong <= currentTimeLong) {
                        result = false
                        break
                    }
                }
                
                // 8. 更新市场关闭状态
                symbol.marketClose = result
                if(result){
                    // Logging runs in a separate IO coroutine that is launched and not awaited, so
                    // the loop does not wait for it.
                    CoroutineScope(Dispatchers.IO).launch {
                        LogUtils.log(
                            "${symbol.symbol} 已闭市  serverTimeLong:$serverTimeLong  timeDataList:$timeDataList   currentTime:$currentTimeLong  marketClose:$result  week :$week",
                            "-1",
                            System.currentTimeMillis()
                        )
                    }
                }
                // Set for every product that got this far, whether it is open or closed, so the
                // views redraw it.
                symbol.refresh = true
            }
        }
        
        // 9. 通知市场状态已更新
        EventBus.getDefault().post("market_close_check")
    }
    
    /**
     * 更新市场关闭状态数据
     * 从API返回的市场关闭数据更新产品的市场关闭状态
     */
    fun updateMarketClose(data: List<MarketCloseData>) {
        // 遍历所有分组，更新每个产品的市场关闭状态
        for (group in getProductGroups()) {
            // A group with a null symbol list contributes nothing.
            val symbolList = group.symbolList ?: ArrayList()
            for (product in symbolList) {
                // 遍历市场关闭数据，匹配产品
                for (closeData in data) {
                    // Destructured by position, with marketClose as the first component and symbol
                    // as the second.
                    val (marketClose, symbol) = closeData
                    // Products missing from data keep their flag. If a symbol appears more than
                    // once, the last matching entry wins.
                    if (product.symbol == symbol) {
                        // marketClose == "0" 表示闭市
                        product.marketClose = "0" == marketClose
                    }
                }
            }
        }
        
        // 通知市场状态已更新
        EventBus.getDefault().post("market_close_check")
    }

    /**
     * 刷新账户数据
     *
     * 根据账户类型（普通/跟单）和产品数据，重新计算账户的各项指标
     */
    fun refreshAccount() {
        // With no logged-in user, neither the orders nor any account figures are touched.
        if (!UserSession.isLoggedIn()) {
            return
        }
        
        // The copy-trading account is computed by updateStAccount and never reaches the standard
        // calculation below.
        if (UserSession.isSpreadAccount()) {
            // This path also refreshes strategy positions, which the standard path below never
            // does.
            updateStAccount()
            return
        }
        
        // Order prices and totalProfit must be refreshed before they are summed, or the total
        // would use the previous tick's figures.
        updateOrdersFromProducts()
        
        var profit = 0.0
        
        // 计算总浮动盈亏
        for (order in getOrderList()) {
            // Only orders with a non-empty orderId are counted. updateStAccount, by contrast, sums
            // every order.
            if (!TextUtils.isEmpty(order.orderId)) {
                profit = NumberFormatUtils.addDouble(
                    profit,
                    NumberFormatUtils.toDoubleOrDefault(order.totalProfit)
                )
            }
        }
        
        // 更新账户数据
        getAccountInfo().apply {
            // The assignments run in order, so freeMargin reads the equity set just before it. For
            // example, balance 1000, profit 50, credit 0 and margin 200 give equity 1050,
            // freeMargin 850 and marginLevel 525. A margin of zero gives a marginLevel of 0.
            this.profit = profit
            equity = getAccountInfo().balance + profit + getAccountInfo().credit
            freeMargin = getAccountInfo().equity - getAccountInfo().margin
            marginLevel = if (getAccountInfo().margin != 0.0) {
                (getAccountInfo().equity / getAccountInfo().margin) * 100
            } else 0.0
        }
    }

    /**
     * 处理缓存的Socket数据并清空缓存
     */
    fun flushSocketData() {
        // An empty cache returns before handleSocketData, so refreshAccount is not triggered.
        if (socketDataMap.isEmpty()) {
            return
        }

        // A snapshot of the values is handled, and only afterwards is the map cleared.
        val socketList = socketDataMap.values.toList()
        handleSocketData(socketList)
        socketDataMap.clear()
    }

    /**
     * Copies each order's product quote into the order and recomputes its profit. Other methods
     * read totalProfit afterwards.
     */
    fun updateOrdersFromProducts() {
        // 订单列表为空时直接返回
        if (getOrderList().size == 0) {
            return
        }
        for (order in getOrderList()) {
            // 找不到订单对应的产品时跳过该订单
            val product = products.firstOrNull { it.symbol == order.symbol } ?: continue
            order.bid = product.bid
            order.ask = product.ask
            order.bidType = product.bidType
            order.askType = product.askType
            order.lasttime = product.lasttime  //数据刷新时间
            // A buy closes at bid and a sell closes at ask, which matches the price that
            // calcProfit uses.
            order.closePrice = (if (OrderTypes.isBuyOrder(order.orderType)) {
                order.bid
            } else {
                order.ask
            }).toString()
            // profitCurrency is used when the product has no priceCurrency.
            order.priceCurrency = product.priceCurrency ?: product.profitCurrency
            // When both bid and ask are zero, profit is forced to 0 rather than worked out from
            // zero prices. volumeUI is left unchanged in that case.
            if (0f == order.bid && 0f == order.ask) {  //halt check
                order.profit = 0.0
                order.totalProfit = "0"
                order.refresh = true
            } else {
                val profit = calcProfit(
                    product,
                    StringUtils.ifNull(order.openPrice),
                    StringUtils.ifNull(order.volume),
                    StringUtils.ifNull(order.orderType)
                )
                order.profit = profit.toDouble()
                // totalProfit is the price profit plus the order's profitCommission, added as
                // strings.
                order.totalProfit = NumberFormatUtils.add(
                    profit.toString(),
                    order.profitCommission
                )
                order.volumeUI = NumberFormatUtils.format(order.volume, 2)
                order.refresh = true
            }
        }
    }

    /**
     * Applies one batch of socket quotes to the products found through the groups, then recomputes
     * the account once for the whole batch.
     */
    fun handleSocketData(socketSymbolList: List<SocketSymbolData>?) {
        // 产品分组尚未初始化时，先缓存Socket数据，同一产品只保留最新一条
        if (getProductGroups().isEmpty() && socketSymbolList != null) {
            // Caching happens in addition to the loop below, which in this state finds no product
            // because findProduct walks the same empty group list.
            for (symbol in socketSymbolList) {
                // The merge keeps the newer quote. A null symbol name is passed through
                // StringUtils.ifNull before it is used as the key.
                socketDataMap.merge(
                    StringUtils.ifNull(symbol.s),
                    symbol
                ) { _, newData -> newData }
            }
        }

        // 确保socketSymbolList不为null
        val safeSocketList = socketSymbolList ?: ArrayList<SocketSymbolData>()
        for (symbol in safeSocketList) {
            // Quotes for symbols not found in any group are dropped.
            val product = findProduct(StringUtils.ifNull(symbol.s))
            if (product == null) {
                continue
            }
            // The time and the low and high are updated even when the bid and ask have not
            // changed.
            product.lasttime = StringUtils.ifNull(symbol.t)
            product.lowPrice = NumberFormatUtils.toFloatOrDefault(symbol.l)
            product.highPrice = NumberFormatUtils.toFloatOrDefault(symbol.h)

            // An unchanged raw bid and ask skip the price, trend and spread work for this symbol.
            if (product.originalAsk == symbol.a && product.originalBid == symbol.b) {
                continue
            }
            // The raw prices are stored before the spread adjustment, so that the next comparison
            // uses raw values.
            var ask = NumberFormatUtils.toFloatOrDefault(symbol.a)
            var bid = NumberFormatUtils.toFloatOrDefault(symbol.b)
            product.originalAsk = NumberFormatUtils.toFloatOrDefault(ask)
            product.originalBid = NumberFormatUtils.toFloatOrDefault(bid)

            // With a positive spread, the quote is widened. For example, a raw ask of 10.00 with
            // askPips 0.02 becomes 10.02.
            if (product.spread > 0) {
                ask += product.askPips
                bid -= product.bidPips
            }

            // The previous prices are used to decide the direction of the move.
            val tempAsk = product.ask
            val tempBid = product.bid
            product.refresh = true

            // 涨跌判断依据bid
            if (tempBid != 0f) {
                // 1 means the bid rose and 2 means it fell. When it is unchanged, bidType keeps
                // its previous value. The first quote, when the old bid is 0, sets no type.
                if (bid > tempBid) {
                    product.bidType = 1
                } else if (bid < tempBid) {
                    product.bidType = 2
                }
            }

            // 价格涨跌依据bid
            if (tempBid != 0f) {
                if (bid > tempBid) {
                    product.priceDiffType = 1
                } else if (bid < tempBid) {
                    product.priceDiffType = 2
                } else {
                    // Unlike bidType, priceDiffType is reset to 0 when the bid is unchanged.
                    product.priceDiffType = 0
                }
            }

            product.bid = (bid)

            // askType follows the same rules as bidType but is based on ask.
            if (tempAsk != 0f) {
                if (ask > tempAsk) {
                    product.askType = 1
                } else if (ask < tempAsk) {
                    product.askType = 2
                }
            }
            product.ask = (ask)

            // 更新价差相关数据
            postSpreadUpdate(product)
        }

        // 所有产品数据更新完成后刷新账户数据
        refreshAccount()
    }

    /**
     * 更新价差相关数据。
     * 如果当前在主线程，启动协程计算；否则直接计算。
     */
    fun postSpreadUpdate(product: ShareProductData) {
        // On the main thread, the calculation is moved to a GlobalScope coroutine on the default
        // dispatcher. On any other thread, it runs inline before the method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalScope.launch {
                calcSpread(product)
            }
        } else {
            calcSpread(product)
        }
    }

    /**
     * Steps for the copy account. Orders are priced first, strategies are priced next, which sets
     * followFloatingPl, and then the account totals are worked out.
     */
    fun updateStAccount() {
        // Refreshes every order's totalProfit before the sum below.
        updateOrderPrices()
        // 更新跟随策略
        updateStrategies()

        var followFloatingPl = 0.0
        // 计算总浮动盈亏
        for (order in getOrderList()) {
            // Every order is summed with no orderId filter.
            followFloatingPl = NumberFormatUtils.addDouble(
                followFloatingPl,
                NumberFormatUtils.toDoubleOrDefault(order.totalProfit)
            )
        }
        getStAccountInfo().profit = followFloatingPl
         // 更新账户数据
        getStAccountInfo().equity = getStAccountInfo().balance + followFloatingPl + getStAccountInfo().credit
        getStAccountInfo().freeMargin = getStAccountInfo().equity - getStAccountInfo().margin
        // This uses the same formulas as the standard account. For example, balance 500, floating
        // 25, credit 0 and margin 100 give equity 525 and a marginLevel of 525.
        getStAccountInfo().marginLevel = if (getStAccountInfo().margin == 0.0) 0.0 else (getStAccountInfo().equity / getStAccountInfo().margin) * 100
         // 更新跟随账户数据
        val followCredit = NumberFormatUtils.toDoubleOrDefault(
            getStAccountInfo().followCredit
        )
        // Reads followFloatingPl, which updateStrategies has just written. Calling
        // updateStrategies after this line would leave followEquity one step behind.
        getStAccountInfo().followEquity = (getStAccountInfo().followBalance + getStAccountInfo().followFloatingPl + followCredit)
    }

    /**
     * Prices every strategy's positions against the flat products list and totals profit, return
     * and display strings per strategy and for the account.
     */
    fun updateStrategies() {
        // 策略列表为空时清零跟单浮动盈亏并返回
        if (getStrategies().size == 0) {
            // With no strategies, the account's followFloatingPl is reset to zero so that it does
            // not hold an old total.
            getStAccountInfo().followFloatingPl = 0.0
            return
        }
        
        var totalFloatingPl = 0.0
        for (strategy in getStrategies()) {
            val positions = strategy.positions ?: ArrayList()
            var strategyFloatingPl = 0.0
            for (position in positions) {
                // 跳过状态为PENDINGOPEN的持仓
                if (position.status == "PENDINGOPEN") {
                    // A position whose status is still PENDINGOPEN adds nothing to the strategy's
                    // profit.
                    continue
                }
                val symbol = position.symbol
                val product = products.firstOrNull { it.symbol == symbol }
                
                // A position without a matching product keeps its old fields and adds nothing to
                // the totals.
                if (product != null) {
                    position.bid = product.bid
                    position.bidType = product.bidType
                    position.ask = product.ask
                    position.askType = product.askType
                    position.lasttime = product.lasttime  //数据刷新时间
                    position.closePrice = (if (OrderTypes.isBuyOrder(position.orderType)) {
                        position.bid
                    } else {
                        position.ask
                    }).toString()
                    position.priceCurrency = product.priceCurrency ?: product.profitCurrency

                    val profit = calcProfit(
                        product,
                        StringUtils.ifNull(position.openPrice),
                        StringUtils.ifNull(position.volume),
                        StringUtils.ifNull(position.orderType)
                    )

                    position.profit = profit.toDouble()
                    // For a position, swap is added instead of the profitCommission used for
                    // orders.
                    position.totalProfit = NumberFormatUtils.add(
                        profit.toString(),
                        position.swap
                    )
                    position.volumeUI = NumberFormatUtils.format(position.volume, 2)

                    strategyFloatingPl += NumberFormatUtils.toDoubleOrDefault(position.totalProfit)
                    position.refresh = true
                }
            }
            strategy.profit = strategyFloatingPl
            totalFloatingPl += strategyFloatingPl

            // The lifetime figure is the floating profit plus totalHistoryProfit. For example, 20
            // floating plus 30 closed gives 50.
            strategy.followTotalProfit = strategy.profit + strategy.totalHistoryProfit
            strategy.pnlUI = NumberFormatUtils.formatAmount(strategy.followTotalProfit)

            var roiValue = 0.0
            // A missing or "0" investmentAmount gives an ROI of 0. Otherwise the ROI is the
            // lifetime profit over the investment × 100, so 50 on an investment of 1000 gives 5.
            if ("0" != StringUtils.ifNull(strategy.investmentAmount, "0")) {
                val investmentAmount = strategy.investmentAmount
                roiValue = (strategy.followTotalProfit / (if (investmentAmount != null)
                    NumberFormatUtils.toDoubleOrDefault(investmentAmount) else 0.0)) * 100
            }
            strategy.roi = roiValue
            strategy.returnUI = NumberFormatUtils.formatAmount(strategy.roi, "2")
            // Equity for display is balance + floating profit + investmentCredit, added as
            // strings.
            strategy.equityUI = NumberFormatUtils.formatAmount(
                NumberFormatUtils.add(
                    NumberFormatUtils.add(
                        strategy.balance,
                        strategy.profit.toString()
                    ),
                    strategy.investmentCredit
                )
            )
            val investmentAmount = strategy.investmentAmount
            // investedUI is null when the strategy has no investmentAmount.
            strategy.investedUI = if (investmentAmount != null) NumberFormatUtils.formatAmount(investmentAmount) else null
            strategy.totalShareProfitUI = NumberFormatUtils.formatAmount(strategy.totalSharedProfit)
            strategy.isRefresh = true
        }
        // The total is written only after every strategy has been summed.
        getStAccountInfo().followFloatingPl = totalFloatingPl
    }

    /**
     * Does the same as updateOrdersFromProducts, for the copy-trading path.
     */
    fun updateOrderPrices() {
        // 订单列表为空时直接返回
        if (getOrderList().size == 0) {
            return
        }
        for (order in getOrderList()) {
            val symbol = order.symbol
            for (product in products) {
                // As in updateOrdersFromProducts, an unmatched order is skipped, but there is no
                // zero-quote check.
                if (symbol == product.symbol) {
                    order.bid = product.bid
                    order.bidType = product.bidType
                    order.ask = product.ask
                    order.askType = product.askType
                    order.lasttime = product.lasttime  //数据刷新时间
                    order.closePrice = (if (OrderTypes.isBuyOrder(order.orderType)) {
                        order.bid
                    } else {
                        order.ask
                    }).toString()
                    order.priceCurrency = product.priceCurrency ?: product.profitCurrency
                    val profit = calcProfit(
                        product,
                        StringUtils.ifNull(order.openPrice),
                        StringUtils.ifNull(order.volume),
                        StringUtils.ifNull(order.orderType)
                    )
                    order.profit = profit.toDouble()
                    order.totalProfit = NumberFormatUtils.add(
                        profit.toString(),
                        order.profitCommission
                    )
                    order.volumeUI = NumberFormatUtils.format(order.volume, 2)
                    order.refresh = true
                    // The break stops at the first product with an equal symbol.
                    break
                }
            }
        }
    }

    /**
     * Works out the change from the previous close and the spread in points from the product's
     * current bid and ask.
     */
    fun calcSpread(product: ShareProductData) {
        val close = NumberFormatUtils.toFloatOrDefault(product.closePrice)

        // 计算涨跌幅
        product.diff = (product.bid - close)
        // For example, a bid of 105 against a close of 100 gives a diff of 5 and a rose of 5
        // (percent). A close of 0 gives a rose of 0.
        product.rose = if (0f == close) 0f else ((product.diff * 100f) / close)

        // 买卖报价任一为0时价差显示为"--"
        if (product.bid == 0f || product.ask == 0f) {
            product.spreadUI = "--"
        } else {
            // The spread is scaled by 10^digits. For example, ask 1.1003, bid 1.1000 and digits 4
            // give 3 (within float rounding). When "--" is shown, spreadNum is not updated.
            product.spreadNum = (abs(product.ask - product.bid) *
                    10.0.pow(product.digits.toDouble())).toFloat()
            product.spreadUI = ""
        }
    }

    /**
     * 计算浮动盈亏
     * @param product 品种信息
     * @param openPrice 开仓价格
     * @param volume 开仓量
     * @param orderType 订单类型
     * @return 浮动盈亏金额
     */
    fun calcProfit(
        product: ShareProductData,
        openPrice: String?,
        volume: String?,
        orderType: String?
    ): Float {
        // +1 for a buy and -1 for a sell. It is used only to choose bid or ask here.
        val floatOrDefault = if (OrderTypes.isBuyOrder(orderType)) 1.0f else -1.0f
        // 买单取bid，卖单取ask作为平仓价
        val price = if (1.0f == floatOrDefault) {
            product.bid
        } else {
            product.ask
        }
        // The price is converted to text because calcConversionRate does its arithmetic with the
        // NumberFormatUtils string helpers.
        val closePrice = price.toString()
        // The raw amount from calcConversionRate is volume × contractSize × direction × (closePrice
        // − openPrice), where direction is +1 for a buy and −1 for a sell, in the quote currency.
        // This is worked out before any currency conversion. For example, a buy with volume 2,
        // contractSize 100, open 40 and close 50 gives 200 × 10 = 2000.
        return calcConversionRate(product, openPrice, volume, orderType, closePrice)
    }

    /**
     * 计算浮动盈亏（含货币转换）
     * 该方法根据不同的止损模式和账户货币，计算点数价值并换算为账户货币。
     * @param product 品种信息
     * @param openPrice 开仓价格
     * @param volume 交易量
     * @param orderType 订单类型
     * @param closePrice 收盘价格
     * @return 以账户货币计的盈亏
     */
    @JvmStatic
    fun calcConversionRate(
        product: ShareProductData,
        openPrice: String?,
        volume: String?,
        orderType: String?,
        closePrice: String?
    ): Float {
        // 1. 获取品种信息和账户货币
        var symbol =
            StringUtils.ifNull(product.symbol)
        // A USC account is worked out as USD, and the result is multiplied by 100 at the end.
        var accountCurrency = UserSession.getCurrency()//获取当前账户货币
        var isUSC = "USC" == accountCurrency//判断账户货币是否为USC，如果是USC则转换为USD
        accountCurrency = if (isUSC) "USD" else accountCurrency//如果账户货币为USC，则转换为USD进行计算
        accountCurrency = if ("USDT" == accountCurrency) "UST" else accountCurrency//如果账户货币为USDT，则转换为UST
        // 2. 获取订单类型（买入或卖出），用于方向性计算
        val floatOrDefault = if (OrderTypes.isBuyOrder(orderType)) 1.0f else -1.0f
        // 3. 获取合约规模信息
        val contractSize = product.contractSize ?: "1"
        // 4. 计算基础点数价值：(交易量 * 合约规模 * 方向) 的乘积
        val multiplyStrings = NumberFormatUtils.multiply(
            volume,
            contractSize,
            floatOrDefault.toString()
        )
        // 5. 计算开仓和当前价格的点数价值差异
        // 公式：订单量 × (收盘价 - 打开价)
        var conversionRate: Float = NumberFormatUtils.toFloatOrDefault(
            NumberFormatUtils.multiply(multiplyStrings, NumberFormatUtils.subtract(closePrice, openPrice))
        )
        // 6. 根据止损模式处理不同的转换逻辑
        if ("forex" == product.stopLossMode.lowercase(Locale.getDefault())) //货币模式的pl计算处理
        {
            // 6.1 货币模式
            if (!symbol.contains(accountCurrency) || symbol.contains(accountCurrency)) {
                // 截取品种的报价货币和后缀
                val first = if (symbol.length <= 3) "" else if (symbol.length >= 6) symbol.substring(3, 6) else symbol.substring(3, symbol.length)
                // In forex mode, the symbol is split at fixed positions. For example, "EURJPY.s"
                // gives first "JPY" and second ".s", so the lookup searches for "JPYUSD.s" or
                // "USDJPY.s" for a USD account.
                val second = if (symbol.length <= 6) "" else symbol.substring(6)
                var findSymbol: ShareProductData
                // A value of -1 marks that no pair has matched yet. Whichever variable is set, the
                // rate it holds is bid for a buy and ask for a sell.
                var bid = -1f
                var ask = -1f
                // 寻找包含"first+accountCurrency+second"或"accountCurrency+first+second"的交易对
                for (i in products.indices) {
                    findSymbol = products[i]
                    // "first+account" quotes one unit of first in account currency, so the amount
                    // is multiplied. For example, 2000 × 0.0067 ≈ 13.4.
                    if (findSymbol.symbol.contains(first + accountCurrency + second)) {
                        bid = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                        conversionRate = NumberFormatUtils.multiplyFloat(conversionRate, bid)
                        break
                    } else {
                        // "account+first" quotes the inverse, so the amount is divided. For
                        // example, 2000 JPY ÷ 150 ≈ 13.33 USD.
                        if (findSymbol.symbol.contains(accountCurrency + first + second)) {
                            ask = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                            conversionRate = NumberFormatUtils.divideFloat(
                                conversionRate,
                                ask, ConversionConfig.scale()
                            )
                            break
                        }
                    }
                }
                // 如果未找到合适的交易对，继续寻找"USD+first+second"或"first+USD+second"
                if (bid == -1f && ask == -1f) {
                    // The fallback converts through USD. A "USD+first" pair divides, and a
                    // "first+USD" pair multiplies.
                    for (i in products.indices) {
                        findSymbol = products[i]
                        if (findSymbol.symbol.contains("USD$first$second")) {
                            ask = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                            conversionRate = NumberFormatUtils.divideFloat(
                                conversionRate,
                                ask, ConversionConfig.scale()
                            )
                            break
                        } else {
                            if (findSymbol.symbol.contains("$first${"USD"}$second")) {
                                bid = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                                conversionRate = NumberFormatUtils.multiplyFloat(conversionRate, bid)
                                break
                            }
                        }
                    }
                    // 经USD换算后，再通过"USD+accountCurrency"或"accountCurrency+USD"换算为账户货币
                    if (bid != -1f || ask != -1f) {
                        // This second step runs only when the USD step matched, and it converts
                        // the USD amount into the account currency. When nothing matches, the
                        // amount is returned in the quote currency without conversion.
                        for (i in products.indices) {
                            findSymbol = products[i]
                            if (findSymbol.symbol.contains("USD$accountCurrency")) {
                                bid = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                                conversionRate = NumberFormatUtils.multiplyFloat(conversionRate, bid)
                                break
                            } else {
                                if (findSymbol.symbol.contains("${accountCurrency}USD")) {
                                    ask = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                                    conversionRate = NumberFormatUtils.divideFloat(
                                        conversionRate,
                                        ask, ConversionConfig.scale()
                                    )
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 6.2 非货币模式：按产品的计价货币换算
            var pairCurrency =
                if (UserSession.isSpreadAccount()) {
                    // The pricing currency depends on the account type. The copy-trading account
                    // uses currency, accounts that are neither ECN nor raw use marginCurrency, and
                    // ECN or raw accounts use profitCurrency.
                    product.currency
                } else if (!UserSession.isEcnAccount() && !UserSession.isRawAccount()) {
                    // ECN and raw accounts fall through to profitCurrency.
                    product.marginCurrency
                } else {
                    product.profitCurrency
                }
            // When the currencies are equal, no conversion is done. For example, a USD-priced
            // product on a USD account returns the raw amount.
            if (pairCurrency != accountCurrency) //相等就表示交易对就是基础币本身
            {
                var findSymbol: ShareProductData
                var bid = -1f
                var ask = -1f
                // 寻找"pairCurrency+accountCurrency"或"accountCurrency+pairCurrency"交易对
                for (i in products.indices) {
                    findSymbol = products[i]
                    // For example, pairCurrency EUR on a USD account matches "EURUSD", and 100 ×
                    // 1.08 gives 108.
                    if (findSymbol.symbol.contains(pairCurrency + accountCurrency)) {
                        bid = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                        conversionRate = NumberFormatUtils.multiplyFloat(conversionRate, bid)
                        break
                    } else {
                        if (findSymbol.symbol.contains(accountCurrency + pairCurrency)) {
                            ask = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                            conversionRate = NumberFormatUtils.divideFloat(
                                conversionRate,
                                ask, ConversionConfig.scale()
                            )
                            break
                        }
                    }
                }
                // 如果未找到合适的交易对，继续寻找"USD+pairCurrency"或"pairCurrency+USD"
                if (bid == -1f && ask == -1f) {
                    // If neither direct pair exists, the amount is converted through USD and then
                    // to the account currency, with the same multiply/divide rule as forex mode.
                    for (i in products.indices) {
                        findSymbol = products[i]
                        if (findSymbol.symbol.contains("USD$pairCurrency")) {
                            ask = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                            conversionRate = NumberFormatUtils.divideFloat(
                                conversionRate,
                                ask, ConversionConfig.scale()
                            )
                            break
                        } else {
                            if (findSymbol.symbol.contains(pairCurrency + "USD")) {
                                bid = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                                conversionRate = NumberFormatUtils.multiplyFloat(conversionRate, bid)
                                break
                            }
                        }
                    }
                    // 经USD换算后，再通过"USD+accountCurrency"或"accountCurrency+USD"换算为账户货币
                    if (bid != -1f || ask != -1f) {
                        for (i in products.indices) {
                            findSymbol = products[i]
                            if (findSymbol.symbol.contains("USD$accountCurrency")) {
                                bid = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                                conversionRate = NumberFormatUtils.multiplyFloat(conversionRate, bid)
                                break
                            } else {
                                if (findSymbol.symbol.contains(accountCurrency + "USD")) {
                                    ask = if (1f == floatOrDefault) findSymbol.bid else findSymbol.ask
                                    conversionRate = NumberFormatUtils.divideFloat(
                                        conversionRate,
                                        ask, ConversionConfig.scale()
                                    )
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, a profit of 1.5 USD is shown as 150 on a USC account.
        return if (isUSC) NumberFormatUtils.multiplyFloat(conversionRate, 100.0f) else conversionRate
    }

    /**
     * 根据分类代码翻译为显示文本
     * @param context 上下文
     * @param category 分类代码
     * @return 显示文本
     */
    fun translateCategory(context: Context, category: String?): String {
        // A null or empty category returns an empty string.
        if (TextUtils.isEmpty(category)) {
            return ""
        }

        // Matching ignores case. "etf" and "ndfs" give fixed text rather than a resource string,
        // and an unknown category is returned exactly as it was passed in.
        return when (category?.lowercase()) {
            "share cfds", "share" -> context.getString(R.string.share_cfds)
            "crypto" -> context.getString(R.string.crypto)
            "metals" -> context.getString(R.string.metals)
            "etf" -> "ETF"
            "bond" -> context.getString(R.string.bond)
            "ndfs" -> "NDFS"
            "forex" -> context.getString(R.string.forex)
            "synthetic indices" -> context.getString(R.string.synthetic_indices)
            "indices" -> context.getString(R.string.indices)
            "commodities" -> context.getString(R.string.commodities)
            else -> category!!
        }
    }

    /** The name a product group is shown under, in the user's language. */
    fun getGroupDisplayName(context: Context, groupName: String?): String = translateCategory(context, groupName)

    /**
     * 在产品列表中查找指定符号的产品
     * @param symbol 产品符号名称
     * @return 找到的产品数据，未找到返回null
     */
    fun findProduct(symbol: String): ShareProductData? {
        // Searches groups in list order and returns the first product whose symbol equals the
        // argument, or null. Null groups and null symbol lists are skipped.
        for (productGroup in getProductGroups()) {
            val symbolList = productGroup?.symbolList ?: ArrayList()
            for (product in symbolList) {
                if (product.symbol == symbol) {
                    return product
                }
            }
        }
        return null
    }
}
