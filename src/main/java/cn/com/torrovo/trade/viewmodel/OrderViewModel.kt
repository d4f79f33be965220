package cn.com.torrovo.trade.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.trade.StTradePositionUpdateBean
import cn.com.torrovo.page.StickyEvent
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.os.Bundle
import androidx.core.os.bundleOf
import org.json.JSONObject
import unnamed.AppContextProvider
import unnamed.LabelProvider
import unnamed.NumberFormatUtils
import unnamed.OrderTypes
import unnamed.PriceMisquoteManager
import unnamed.ProductState
import unnamed.ProductStateMapper
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The order ticket (OpenOrderView and its volume, price, TP/SL and price-change views). One
 * instance lives in MainActivity's scope; [openOrder] fills it with the product and side and
 * shows the trade tab.
 *
 * Trade type "0" is buy and "1" sell; [tradeTypeIndex] 0 market, 1 limit, 2 stop, 3 stop limit.
 * Volume unit "1" is lots, "2" the amount of margin in the account currency.
 */
class OrderViewModel : BaseViewModel() {

    /** One row of the order-type and unit lists. */
    private class ListItem(private val text: String) : LabelProvider {
        override fun getShowItemValue(): String = text
    }

    // region LiveData

    val tradeTypeChangeLiveData by lazy { MutableLiveData<Int>() }
    val buyOrSellChangeLiveData by lazy { MutableLiveData<String>() }
    val productDataChangeLieData by lazy { MutableLiveData<ShareProductData>() }
    val refreshProductDataLiveData by lazy { MutableLiveData<ShareProductData>() }
    val productStateLiveData by lazy { MutableLiveData<ProductState>() }
    val requestMarginChangeLiveData by lazy { MutableLiveData<String>() }
    val leverageChangeDataLiveData by lazy { MutableLiveData<String>() }
    val feesChangeLiveData by lazy { MutableLiveData<String>() }
    val submitOrderSuccessLiveData by lazy { MutableLiveData<String?>() }
    val fundLackLiveData by lazy { MutableLiveData<Long>() }
    val tokenErrorLiveData by lazy { MutableLiveData<String>() }
    val hintDataDialogLiveData by lazy { MutableLiveData<String>() }
    val checkDelayLiveData by lazy { MutableLiveData<Long>() }
    val takeProfitCheckLiveData by lazy { MutableLiveData<String?>() }
    val stopLessCheckLiveData by lazy { MutableLiveData<String?>() }
    private val maxOpenChangeLiveData by lazy { MutableLiveData<String>() }
    private val volumeInvalidChangeLiveData by lazy { MutableLiveData<Pair<Boolean, String>>() }
    private val atPriceChangeLiveData by lazy { MutableLiveData<String>() }
    private val stopLimitPriceChangeLiveData by lazy { MutableLiveData<String>() }

    fun getMaxOpenChangeLiveData(): LiveData<String> = maxOpenChangeLiveData
    fun getVolumeInvalidChangeLiveData(): LiveData<Pair<Boolean, String>> = volumeInvalidChangeLiveData
    fun getAtPriceChangeLiveData(): LiveData<String> = atPriceChangeLiveData
    fun getStopLimitPriceChangeLiveData(): LiveData<String> = stopLimitPriceChangeLiveData

    // endregion

    // region ticket state

    var productData: ShareProductData? = null
        private set

    /** Price digits of the product. */
    var digits: Int = 2
        private set

    var tradeType: String = "0"
        set(value) {
            if (field == value) return
            field = value
            buyOrSellChangeLiveData.value = value
        }

    var tradeTypeIndex: Int = 0
        set(value) {
            field = value
            tradeTypeChangeLiveData.value = value
        }

    val tradeTypeList = ArrayList<LabelProvider>()
    private val unitTypeList = ArrayList<LabelProvider>()

    /** Set by [openOrder] for a new order: the view then returns the type to market. */
    var isNeedResetTradeType = false

    /** Volume unit: "1" lots, "2" amount; the last choice is kept in SpManager. */
    var unit: String = SpManager.getValue("open_position_unit", "1")

    /** The volume in lots, whatever the unit shown. */
    var inputVolume: String = ""
    private var inputAmount: String = ""
    private var inputVolumeFromKeyBoard = false
    private var switchUnit = false

    var atPriceInput: String = ""
        set(value) {
            field = value
            atPriceChangeLiveData.value = value
        }
    var stopLimitPriceInput: String = ""
        set(value) {
            field = value
            stopLimitPriceChangeLiveData.value = value
        }

    /**
     * The price the order opens at: the market price of the side for a market order, the limit
     * price of a stop-limit order, else the pending price typed.
     */
    val inputPrice: String
        get() = when (tradeTypeIndex) {
            0 -> marketPrice()
            3 -> stopLimitPriceInput.ifBlank { atPriceInput }
            else -> atPriceInput
        }

    var tpSlIsCheckEd = false
    var tpInputValue: String = ""
    var slInputValue: String = ""
    private var tpRange: String = ""
    private var slRange: String = ""

    // Request parameters, built by createApiParam.
    @set:JvmName("assignVolumeParam")
    var volumeParam: String = ""
    var atPriceParam: String = ""
    var stopLimitPriceParam: String = ""
    var tpParam: String = ""
    var slParam: String = ""
    var takeProfitCb = false
    var stopLossCb = false
    private var submitPrice: String = ""

    /** The user ticked "do not show again" in the confirmation dialog. */
    var orderConfirmation = false

    var uiLeverage: String? = "--"
    var fees: String? = ""
    private var margin: String = "0"
    private var maxOpenVolume: String = "0"
    private var maxOpenAmount: String = "0"

    // endregion

    // region account

    /** Unlimited-leverage accounts: leverage follows the product and fees are shown. */
    val isUnLimitAccount: Boolean
        get() = UserSession.isSuperLeverage()

    val freeMargin: String
        get() = if (UserSession.isStAccount()) {
            ShareMarketManager.getStAccountInfo().freeMargin.toString()
        } else {
            ShareMarketManager.getAccountInfo().freeMargin.toString()
        }

    private val equity: String
        get() = if (UserSession.isStAccount()) {
            ShareMarketManager.getStAccountInfo().equity.toString()
        } else {
            ShareMarketManager.getAccountInfo().equity.toString()
        }

    private val usedMargin: String
        get() = if (UserSession.isStAccount()) {
            ShareMarketManager.getStAccountInfo().margin.toString()
        } else {
            ShareMarketManager.getAccountInfo().margin.toString()
        }

    /** The product's largest volume per order. */
    val maxVolume: String
        get() = productData?.maxVolume.orEmpty()

    val isGreaterMaxVolume: Boolean
        get() = maxVolume.isNotEmpty() && NumberFormatUtils.compare(inputVolume, maxVolume) == 1

    // endregion

    init {
        EventBus.getDefault().register(this)
        onMsgEvent("data_success_goods")
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /** The ticket that [openOrder] asks for: its product and side. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEvent(event: StickyEvent) {
        val order = (event.data as? Bundle)?.takeIf { event.tag == "open_order" } ?: return
        isNeedResetTradeType = order.getBoolean("isNewOrder")
        if (isNeedResetTradeType) tradeTypeIndex = 0
        tradeType = order.getString("tradeType", "0")
        setProduceData(ShareMarketManager.findProduct(order.getString("symbol").orEmpty()))
    }

    /** With no product chosen, the ticket takes the first tradable one (enable "2") once the products load, as the first order screen did. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        if (tag == "data_success_goods" && productData == null) setProduceData(ShareMarketManager.getProductList().firstOrNull { it.enable == "2" })
    }

    // region product

    fun setProduceData(shareProductData: ShareProductData?) {
        productData = shareProductData ?: return
        digits = shareProductData.digits
        atPriceInput = ""
        stopLimitPriceInput = ""
        tpInputValue = ""
        slInputValue = ""
        productDataChangeLieData.value = shareProductData
        productStateLiveData.value = ProductState.Reset
        productStateLiveData.value = ProductStateMapper.map(shareProductData)
    }

    /** Picks the product's latest quote from ShareMarketManager. */
    fun refreshProduce() {
        val symbol = productData?.symbol ?: return
        val latest = ShareMarketManager.findProduct(symbol) ?: return
        val oldState = ProductStateMapper.map(productData)
        productData = latest
        digits = latest.digits
        refreshProductDataLiveData.value = latest
        val newState = ProductStateMapper.map(latest)
        if (newState != oldState) productStateLiveData.value = newState
    }

    fun checkProduceCanTrade(): Boolean {
        val product = productData ?: return false
        return ProductStateMapper.map(product) == ProductState.Open && !UserSession.isTradeRestricted()
    }

    private fun isBuy(): Boolean = tradeType == "0"

    /** Ask for a buy, bid for a sell, at the product's digits. */
    private fun marketPrice(): String {
        val product = productData ?: return ""
        return NumberFormatUtils.format(if (isBuy()) product.ask else product.bid, product.digits)
    }

    /** The smallest price step of the product (one point). */
    private fun point(): String = NumberFormatUtils.divide("1", "1" + "0".repeat(digits.coerceAtLeast(0)), digits.coerceAtLeast(0))

    /** The distance pending prices and TP/SL keep from the price (the stop level in points). */
    private fun stopDistance(): String = NumberFormatUtils.multiply(productData?.stopLevel ?: "0", point())

    private fun formatPrice(value: String): String = NumberFormatUtils.format(value, digits, true)

    // endregion

    // region order type and unit lists

    fun initTradeTypeList(context: Context) {
        tradeTypeList.clear()
        tradeTypeList.add(ListItem(context.getString(R.string.market_order)))
        tradeTypeList.add(ListItem(context.getString(R.string.limit_order)))
        tradeTypeList.add(ListItem(context.getString(R.string.stop_order)))
        if (UserSession.isStopLimitEnabled()) {
            tradeTypeList.add(ListItem(context.getString(R.string.stop_limit_order)))
        }
        if (tradeTypeIndex >= tradeTypeList.size) tradeTypeIndex = 0
    }

    fun initUintTypeList(context: Context) {
        unitTypeList.clear()
        unitTypeList.add(ListItem(context.getString(R.string.lots)))
        unitTypeList.add(ListItem(UserSession.getCurrency()))
    }

    fun getUnitTypeList(): List<LabelProvider> = unitTypeList

    // endregion

    // region volume

    fun getInputAmount(): String = inputAmount

    fun setInputAmount(amount: String) {
        inputAmount = amount
    }

    fun isInputVolumeFromKeyBoard(): Boolean = inputVolumeFromKeyBoard

    fun setInputVolumeFromKeyBoard(fromKeyBoard: Boolean) {
        inputVolumeFromKeyBoard = fromKeyBoard
    }

    fun setSwitchUnit(switch: Boolean) {
        switchUnit = switch
    }

    fun setVolumeParam(volume: String) {
        volumeParam = volume
    }

    fun getMinVolume(): String = productData?.minVolume?.takeIf { it.isNotEmpty() } ?: "0.01"

    fun getStepVolume(): String = productData?.stepVolume?.takeIf { NumberFormatUtils.compare(it, "0") == 1 } ?: "0.01"

    fun getMaxOpenVolume(): String = maxOpenVolume

    fun getMaxOpenAmount(): String = maxOpenAmount

    /** The margin of the smallest order at [price]. */
    fun getMinAmount(price: String): String =
        OrderTypes.volumeToAmount(productData, getMinVolume(), tradeType, price.ifBlank { marketPrice() })

    /** Decimals of the account currency: none for yen, else two. */
    fun getCurrencyDigits(): Int = if (UserSession.getCurrency() == "JPY") 0 else 2

    /** The volume a new ticket starts with: the last lots ordered for the product, else the minimum. */
    fun initVolume(): String {
        val symbol = productData?.symbol.orEmpty()
        val stored = lotsPreferences().getString(symbol, null).orEmpty()
        return stored.ifEmpty { getMinVolume() }
    }

    fun storageProduceLots(volume: String) {
        val symbol = productData?.symbol ?: return
        lotsPreferences().edit().putString(symbol, volume).apply()
    }

    /** The last volume ordered per symbol. */
    private fun lotsPreferences(): SharedPreferences =
        AppContextProvider.getContext().getSharedPreferences("order_produce_lots", Context.MODE_PRIVATE)

    fun formatVolume(text: String): String {
        if (text.isBlank()) return text
        return if (unit == "2") {
            NumberFormatUtils.format(text, getCurrencyDigits(), false)
        } else {
            NumberFormatUtils.format(text, 2, false)
        }
    }

    /** One step up: a volume step in lots, or the margin of one step in the amount unit. */
    fun addVolume(text: String, price: String): String = stepVolume(text, price, true)

    fun subVolume(text: String, price: String): String = stepVolume(text, price, false)

    private fun stepVolume(text: String, price: String, up: Boolean): String {
        if (unit == "2") {
            val step = OrderTypes.volumeToAmount(productData, getStepVolume(), tradeType, price.ifBlank { marketPrice() })
            val min = getMinAmount(price)
            if (text.isBlank()) return NumberFormatUtils.format(min, getCurrencyDigits())
            var result = if (up) NumberFormatUtils.add(text, step) else NumberFormatUtils.subtract(text, step)
            if (NumberFormatUtils.compare(result, min) == -1) result = min
            return NumberFormatUtils.format(result, getCurrencyDigits())
        }
        val min = getMinVolume()
        if (text.isBlank()) return NumberFormatUtils.format(min, 2)
        var result = if (up) NumberFormatUtils.add(text, getStepVolume()) else NumberFormatUtils.subtract(text, getStepVolume())
        if (NumberFormatUtils.compare(result, min) == -1) result = min
        if (maxVolume.isNotEmpty() && NumberFormatUtils.compare(result, maxVolume) == 1) result = maxVolume
        return NumberFormatUtils.format(result, 2)
    }

    /** Posts whether the volume is out of range, with the text to show. */
    fun checkVolume() {
        volumeInvalidChangeLiveData.value = volumeError()?.let { true to it } ?: (false to "")
    }

    private fun volumeError(): String? {
        if (productData == null || inputVolume.isBlank()) return null
        if (NumberFormatUtils.compare(inputVolume, getMinVolume()) == -1) {
            return getString(R.string.min_lots_per_order) + " " + getMinVolume()
        }
        if (maxVolume.isNotEmpty() && NumberFormatUtils.compare(inputVolume, maxVolume) == 1) {
            return getString(R.string.over_platform_max_x_please_the_lots, maxVolume)
        }
        if (!NumberFormatUtils.isStepMultiple(inputVolume, getStepVolume())) {
            return getString(R.string.please_enter_correct_volume)
        }
        return null
    }

    fun checkInputVolumeValid(context: Context): Boolean {
        if (inputVolume.isBlank() || NumberFormatUtils.compare(inputVolume, "0") != 1) {
            ToastUtils.showToast(context.getString(R.string.please_enter_correct_volume))
            return false
        }
        val error = volumeError() ?: return true
        ToastUtils.showToast(error)
        return false
    }

    /** The most the free margin opens: in lots (within the product's maximum) and as an amount. */
    fun reCalculateMaxOpen() {
        val product = productData ?: return
        val price = inputPrice.ifBlank { marketPrice() }
        val perLot = OrderTypes.volumeToAmount(product, "1", tradeType, price)
        val free = freeMargin
        maxOpenAmount = NumberFormatUtils.format(
            if (NumberFormatUtils.compare(free, "0") == 1) free else "0", getCurrencyDigits(), false
        )
        var lots = if (NumberFormatUtils.compare(perLot, "0") == 1) {
            val steps = NumberFormatUtils.divide(
                NumberFormatUtils.divide(maxOpenAmount, perLot, 8), getStepVolume(), 0,
                java.math.BigDecimal.ROUND_DOWN
            )
            NumberFormatUtils.multiply(steps, getStepVolume())
        } else {
            "0"
        }
        if (maxVolume.isNotEmpty() && NumberFormatUtils.compare(lots, maxVolume) == 1) lots = maxVolume
        maxOpenVolume = NumberFormatUtils.format(lots, 2, false)
        maxOpenChangeLiveData.value = if (unit == "2") maxOpenAmount else maxOpenVolume
    }

    // endregion

    // region margin, leverage and fees

    /** The margin [volume] lots need at [price] (the market price when blank); posted to the ticket. */
    fun getMargin(volume: String, price: String): String {
        margin = OrderTypes.volumeToAmount(productData, volume, tradeType, price.ifBlank { marketPrice() })
        requestMarginChangeLiveData.value = margin
        return margin
    }

    /** Equity over the used margin with this order added, in percent. */
    fun getMarginLevelAfterTrading(product: ShareProductData?, volume: String, price: String): String {
        val orderMargin = OrderTypes.volumeToAmount(product, volume, tradeType, price.ifBlank { marketPrice() })
        val totalMargin = NumberFormatUtils.add(usedMargin, orderMargin)
        if (NumberFormatUtils.compare(totalMargin, "0") != 1) return "0"
        return NumberFormatUtils.multiply(NumberFormatUtils.divide(equity, totalMargin, 8), "100")
    }

    /** The spread the order pays at the current quote, in the account currency. */
    fun getFees() {
        val product = productData ?: return
        val volume = inputVolume.ifBlank { "0" }
        val cost = ShareMarketManager.calcConversionRate(
            product, product.ask.toString(), volume, "0", product.bid.toString()
        )
        fees = NumberFormatUtils.format(kotlin.math.abs(cost), getCurrencyDigits())
        if (isUnLimitAccount) feesChangeLiveData.value = fees // the ticket's fees row; otherwise that row shows free margin
    }

    /** The product's leverage (the account's when the product has none). */
    fun getLeverageForUnlimit() {
        val leverage = productData?.leverage?.takeIf { NumberFormatUtils.compare(it, "0") == 1 } ?: "--"
        uiLeverage = leverage
        leverageChangeDataLiveData.value = leverage
    }

    fun refreshLeverage() {
        getLeverageForUnlimit()
    }

    /** The product's rules changed: leverage and the most the account opens follow. */
    fun reloadUnLimitRuleData() {
        getLeverageForUnlimit()
        reCalculateMaxOpen()
    }

    fun checkUnLimitIsCanOpenOrder(): Boolean =
        NumberFormatUtils.compare(getMargin(inputVolume, inputPrice), freeMargin) != 1

    // endregion

    // region pending prices

    /**
     * The limit of the pending price: below the ask for a buy limit, above it for a buy stop; above
     * the bid for a sell limit, below it for a sell stop; always the stop level away.
     */
    val defaultAtPrice: String
        get() {
            val price = marketPrice().ifBlank { return "" }
            val above = if (isBuy()) tradeTypeIndex != 1 else tradeTypeIndex == 1
            return formatPrice(
                if (above) NumberFormatUtils.add(price, stopDistance())
                else NumberFormatUtils.subtract(price, stopDistance())
            )
        }

    /** The limit of the stop-limit price: below the trigger for a buy, above it for a sell. */
    fun getStopLimitPrice(atPrice: String): String {
        if (atPrice.isBlank()) return ""
        return formatPrice(
            if (isBuy()) NumberFormatUtils.subtract(atPrice, stopDistance())
            else NumberFormatUtils.add(atPrice, stopDistance())
        )
    }

    fun addPendingPrice(current: String, default: String): String? =
        if (current.isBlank()) default else formatPrice(NumberFormatUtils.add(current, point()))

    fun subPendingPrice(current: String, default: String): String? =
        if (current.isBlank()) default else formatPrice(NumberFormatUtils.subtract(current, point()))

    // endregion

    // region take profit and stop loss

    /** A take profit lies above the price for a buy, below it for a sell; a stop loss the other way. */
    fun initTpSlRange() {
        val price = inputPrice.ifBlank { marketPrice() }.ifBlank { return }
        val up = formatPrice(NumberFormatUtils.add(price, stopDistance()))
        val down = formatPrice(NumberFormatUtils.subtract(price, stopDistance()))
        tpRange = if (isBuy()) up else down
        slRange = if (isBuy()) down else up
    }

    fun checkTakeProfit(value: String) {
        tpInputValue = value
        if (value.isBlank()) {
            takeProfitCheckLiveData.value = null
            return
        }
        initTpSlRange()
        takeProfitCheckLiveData.value = when {
            isBuy() && NumberFormatUtils.compare(value, tpRange) == -1 ->
                getString(R.string.take_profit_price_to_be_more_x, tpRange)
            !isBuy() && NumberFormatUtils.compare(value, tpRange) == 1 ->
                getString(R.string.take_profit_price_to_be_less_x, tpRange)
            else -> null
        }
    }

    fun checkStopLess(value: String) {
        slInputValue = value
        if (value.isBlank()) {
            stopLessCheckLiveData.value = null
            return
        }
        initTpSlRange()
        stopLessCheckLiveData.value = when {
            isBuy() && NumberFormatUtils.compare(value, slRange) == 1 ->
                getString(R.string.stop_loss_price_to_be_less_x, slRange)
            !isBuy() && NumberFormatUtils.compare(value, slRange) == -1 ->
                getString(R.string.stop_loss_price_to_be_more_x, slRange)
            else -> null
        }
    }

    fun addTakeProfit(current: String): String? = stepTpSl(current, true, true)

    fun subTakeProfit(current: String): String? = stepTpSl(current, true, false)

    fun addStopLoss(current: String): String? = stepTpSl(current, false, true)

    fun subStopLoss(current: String): String? = stepTpSl(current, false, false)

    /** An empty field starts at its limit; otherwise the price moves one point. */
    private fun stepTpSl(current: String, isTakeProfit: Boolean, up: Boolean): String? {
        if (current.isBlank()) {
            initTpSlRange()
            return (if (isTakeProfit) tpRange else slRange).ifBlank { null }
        }
        return formatPrice(
            if (up) NumberFormatUtils.add(current, point()) else NumberFormatUtils.subtract(current, point())
        )
    }

    fun formatTpSl(text: String): String = if (text.isBlank()) "" else formatPrice(text)

    /** The profit (negative: loss) of the order when closed at [closePrice], in the account currency. */
    fun getTpEstimated(closePrice: String): String? {
        val product = productData ?: return null
        if (closePrice.isBlank()) return null
        val profit = ShareMarketManager.calcConversionRate(
            product, inputPrice.ifBlank { marketPrice() }, inputVolume, tradeType, closePrice
        )
        return NumberFormatUtils.format(profit, getCurrencyDigits())
    }

    // endregion

    // region submit

    /** Copies the inputs into the request parameters. */
    fun createApiParam() {
        volumeParam = inputVolume
        atPriceParam = if (tradeTypeIndex != 0) formatPrice(atPriceInput.ifBlank { "0" }) else ""
        stopLimitPriceParam = if (tradeTypeIndex == 3) formatPrice(stopLimitPriceInput.ifBlank { "0" }) else ""
        takeProfitCb = tpSlIsCheckEd && tpInputValue.isNotBlank()
        stopLossCb = tpSlIsCheckEd && slInputValue.isNotBlank()
        tpParam = if (takeProfitCb) tpInputValue else ""
        slParam = if (stopLossCb) slInputValue else ""
        submitPrice = marketPrice()
    }

    private fun jsonBody(json: JsonObject): RequestBody =
        json.toString().toRequestBody("application/json".toMediaTypeOrNull())

    /** The server's pending-order type: buy/sell limit "2"/"3", stop "4"/"5", stop limit "6"/"7". */
    private fun pendingCmd(): String = (tradeTypeIndex * 2 + if (isBuy()) 0 else 1).toString()

    /**
     * Market order. With [checkDelay] 1 an order whose quote moved since the ticket was read is held
     * and checkDelayLiveData asks the user; 0 sends it at the current price.
     */
    fun submitOrder(checkDelay: Int = 1) {
        val product = productData ?: return
        if (checkDelay == 1 && submitPrice.isNotEmpty() && submitPrice != marketPrice()) {
            PriceMisquoteManager.getInstance().onPriceMisquote()
            checkDelayLiveData.value = System.currentTimeMillis()
            return
        }
        PriceMisquoteManager.getInstance().cancelPriceMisquote()
        if (!isUnLimitAccount && NumberFormatUtils.compare(getMargin(volumeParam, ""), freeMargin) == 1) {
            fundLackLiveData.value = System.currentTimeMillis()
            return
        }
        val json = JsonObject().apply {
            addProperty("referenceId", UserSession.getAccountNo() + System.currentTimeMillis())
            addProperty("account", UserSession.getAccountNo())
            addProperty("symbol", product.symbol)
            addProperty("cmd", tradeType)
            addProperty("volume", volumeParam)
            addProperty("price", marketPrice())
            addProperty("tp", tpParam.ifEmpty { "0" })
            addProperty("sl", slParam.ifEmpty { "0" })
        }
        val body = jsonBody(json)
        requestNetWithLoadingDefaults(
            request = { fetchOrderResponse(ThemeHelper.getEventId(), body) },
            onSuccess = { handleTradeResponse(it) }
        )
    }

    fun submitPendingOrder() {
        val product = productData ?: return
        val json = JsonObject().apply {
            addProperty("referenceId", UserSession.getAccountNo() + System.currentTimeMillis())
            addProperty("account", UserSession.getAccountNo())
            addProperty("symbol", product.symbol)
            addProperty("cmd", pendingCmd())
            addProperty("volume", volumeParam)
            if (tradeTypeIndex == 3) {
                addProperty("triggerPrice", atPriceParam)
                addProperty("orderPrice", stopLimitPriceParam)
            } else {
                addProperty("orderPrice", atPriceParam)
            }
            addProperty("tp", tpParam.ifEmpty { "0" })
            addProperty("sl", slParam.ifEmpty { "0" })
        }
        val body = jsonBody(json)
        requestNetWithLoadingDefaults(
            request = { updatePendingOrderResponse(ThemeHelper.getEventId(), body) },
            onSuccess = { handleTradeResponse(it) }
        )
    }

    private fun handleTradeResponse(response: ApiResponse<*>) {
        when {
            "400503" == response.code() -> tokenErrorLiveData.value = response.message()
            "400001" == response.code() -> hintDataDialogLiveData.value = response.message()
            !response.isSuccess() -> showFailedMessage(response.message())
            else -> submitOrderSuccessLiveData.value = response.message()
        }
    }

    private fun stJson(): JsonObject = JsonObject().apply {
        addProperty("portfolioId", UserSession.getPortfolioId())
        addProperty("symbol", productData?.symbol.orEmpty())
        addProperty("volume", volumeParam)
        addProperty("tradeAction", if (isBuy()) "BUY" else "SELL")
        addProperty("takeProfit", tpParam)
        addProperty("stopLoss", slParam)
    }

    /** Copy-trading account: market order. */
    fun stSubmitOrder() {
        if (productData == null) return
        val body = jsonBody(stJson())
        requestNetWithLoadingDefaults(
            request = { createOrderResponse(ThemeHelper.getEventId(), body) },
            onSuccess = { handleTradeResponse(it) }
        )
    }

    /** Copy-trading account: limit, stop or stop-limit order. */
    fun stSubmitPendingOrder() {
        if (productData == null) return
        val json = stJson().apply {
            addProperty(
                "orderType", when (tradeTypeIndex) {
                    1 -> "LIMIT"
                    2 -> "STOP"
                    else -> "STOP_LIMIT"
                }
            )
            if (tradeTypeIndex == 3) {
                addProperty("triggerPrice", atPriceParam)
                addProperty("priceOrder", stopLimitPriceParam)
            } else {
                addProperty("priceOrder", atPriceParam)
            }
        }
        val body = jsonBody(json)
        requestNetWithLoadingDefaults(
            request = { submitOrderBodyResponse(body) },
            onSuccess = { response: StTradePositionUpdateBean? ->
                when {
                    response == null -> showFailedMessage(getString(R.string.the_set_open_is_invalid))
                    "200" == response.code -> submitOrderSuccessLiveData.value = response.msg
                    else -> showFailedMessage(response.msg.orEmpty())
                }
            }
        )
    }

    /** The "do not show again" choice of the confirmation dialog turns confirmation off. */
    fun tradeOpenConfirm(doNotShowAgain: Boolean) {
        if (doNotShowAgain) UserSession.setOrderConfirmation("1")
    }

    // endregion

    // region tracking

    private fun trackProperties(): JSONObject = JSONObject().apply {
        put("symbol", productData?.symbol.orEmpty())
        put("trade_direction", if (isBuy()) "Buy" else "Sell")
        put("order_type", tradeTypeList.getOrNull(tradeTypeIndex)?.showItemValue.orEmpty())
        put("account_type", if (UserSession.isDemo()) "Demo" else "Live")
    }

    fun sensorsTrack() {
        SensorsTracker.track("TradePage_Order_Submit", trackProperties().apply {
            put("volume", volumeParam)
            put("take_profit", tpParam)
            put("stop_loss", slParam)
        })
    }

    fun tradeOpenButtonClickSensorsTrack() {
        SensorsTracker.track("TradePage_OpenButton_Click", trackProperties())
    }

    fun tradePageInsufficientMarginPopupView() {
        SensorsTracker.track("TradePage_InsufficientMarginPopup_View", trackProperties())
    }

    fun tradePageInsufficientMarginPopupClick(button: String = "Close") {
        SensorsTracker.track("TradePage_InsufficientMarginPopup_Click", trackProperties().put("button_name", button))
    }

    fun tradePageLeverageAnnotationClick(button: String = "Open") {
        SensorsTracker.track("TradePage_LeverageAnnotation_Click", trackProperties().put("button_name", button))
    }

    fun tradePageMarginAnnotationClick(button: String = "Open") {
        SensorsTracker.track("TradePage_MarginAnnotation_Click", trackProperties().put("button_name", button))
    }

    fun tradePageOrderTypesAnnotationClick() {
        SensorsTracker.track("TradePage_OrderTypesAnnotation_Click", trackProperties())
    }

    fun tradePagePlusMinusBtnClick(field: String, action: String) {
        SensorsTracker.track(
            "TradePage_PlusMinusBtn_Click",
            trackProperties().put("field_name", field).put("button_name", action)
        )
    }

    fun tradePageVolumeControlClick() {
        SensorsTracker.track("TradePage_VolumeControl_Click", trackProperties())
    }

    // endregion

    companion object {

        /**
         * Opens the order ticket for [symbol] on side [tradeType] ("0" buy, "1" sell). Called from
         * another screen, it starts a new MainActivity (the chart then finishes the old one); the
         * sticky "open_order" event carries the symbol, side and flags to the trade tab's ticket
         * ([onStickyEvent]) and switches MainActivity to that tab.
         * [isDeep] and [isShowGuide] say where the call came from (a deep link, a first visit).
         */
        fun openOrder(
            activity: Activity,
            symbol: String,
            tradeType: String = "0",
            isDeep: Boolean = false,
            isShowGuide: Boolean = false,
            isNewOrder: Boolean = true
        ) {
            if (activity !is MainActivity) activity.startActivity(Intent(activity, MainActivity::class.java))
            EventBus.getDefault().postSticky(StickyEvent("open_order", bundleOf(
                "symbol" to symbol, "tradeType" to tradeType, "isDeep" to isDeep,
                "isShowGuide" to isShowGuide, "isNewOrder" to isNewOrder
            )))
        }
    }
}
