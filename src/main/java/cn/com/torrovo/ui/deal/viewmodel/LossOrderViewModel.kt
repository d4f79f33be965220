/*
 * Backs the loss coupon page. initData copies the logged-in account from UserSession, and
 * initAccountList loads the user's accounts into accountsLiveData. onRefreshLossOrders loads
 * losing orders for currentAccount: from the strategy trade service when st is true, otherwise
 * from closed positions. Results go out as Result values, except copy trading deals, which go out
 * as a nullable list. useLossCoupon sends the coupon in couponBean, with the chosen order's number
 * and profit, for currentAccount and currentAccountServiceId.
 */
package cn.com.torrovo.ui.deal.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import cn.com.torrovo.data.depositcoupon.UserAccountData
import cn.com.torrovo.data.trade.LossOrdersBean
import cn.com.torrovo.data.trade.TradeLossHistoryBean
import cn.com.torrovo.history.data.HistoryItemDataV2
import cn.com.torrovo.history.data.PositionRequestParamsV2
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * The loss coupon page: the user's accounts, the losing closed orders of the chosen account
 * (deals of a copy trading account come from the strategy trade service), and the coupon used on
 * the picked order.
 */
class LossOrderViewModel : BaseViewModel() {

    /** The coupon to use, from the launching intent. */
    var couponBean: DepositCouponDetail? = null

    /** The label that names a copy trading account. */
    var socialTradingAccountText: String = ""

    /**
     * Sent as the account of the position request and as mt4AccountId in useLossCoupon, and used
     * to find the copy trading row in accountList.
     */
    var currentAccount: String = ""
    var currentAccountServiceId: String = ""
    var currentAccountName: String = ""
    var currentCurrency: String = ""

    /** Index of the chosen row in [accountList]; -1 when none. */
    var currentSelect: Int = -1

    /** True while the chosen account is a copy trading account. */
    var st: Boolean = false

    /**
     * Must hold the accounts before a copy trading refresh, since onRefreshLossOrders looks up the
     * mtsAccount here by currentAccount.
     */
    val accountList = ArrayList<UserAccountData.Account>()
    val dataList = ArrayList<LossOrdersBean.Obj>()
    val tradeDataList = ArrayList<TradeLossHistoryBean.TradeData>()

    /**
     * Each Result carries either the answer on success or the thrown or wrapped error on failure.
     */
    val accountsLiveData by lazy { MutableLiveData<Result<UserAccountData>>() }
    val lossOrdersLiveData by lazy { MutableLiveData<Result<LossOrdersBean>>() }
    val tradeLossOrder by lazy { MutableLiveData<List<TradeLossHistoryBean.TradeData>?>() }
    val userCouponLiveData by lazy { MutableLiveData<Result<BaseBean>>() }

    // 当前登录的账户
    fun initData() {
        // Run it after socialTradingAccountText is set, because a copy trading account takes that
        // label as its name here.
        currentAccount = UserSession.getAccountId()
        currentAccountServiceId = UserSession.getServerId()
        currentCurrency = UserSession.getCurrency()
        st = UserSession.isStAccount()
        currentAccountName = if (st) socialTradingAccountText else currentAccount
    }

    fun initAccountList() {
        requestNetWithLoading(
            api = { ApiClient.hgwApi().getAppWithdrawAccounts() },
            success = { accountsLiveData.value = Result.success(it) },
            error = { accountsLiveData.value = Result.failure(it) },
        )
    }

    /**
     * Only the first page of 20 closed positions is fetched, and only rows with a negative profit
     * are kept. A profit that is missing or not a number counts as 0.0 and is dropped: "-3.5"
     * stays, "abc" goes. The result's code is set to "200" here rather than taken from the server.
     */
    fun onRefreshLossOrders() {
        // A copy trading account with no matching row in accountList sends an empty accountId.
        if (st) {
            getTradeLossOrder(accountList.find { it.accountId == currentAccount }?.mtsAccount ?: "")
            return
        }
        // 当前账户已平仓的订单，只留亏损的
        requestNetWithLoading(
            api = {
                ApiClient.tradeApi().getPositionList(
                    PositionRequestParamsV2(
                        account = currentAccount, symbol = "ALL",
                        pageNum = 1, pageSize = 20, lastCloseTime = "1", lastPositionId = "1"
                    ).toBody()
                )
            },
            success = {
                if (!it.isSuccess()) {
                    // A reported failure is wrapped as an IllegalStateException carrying the
                    // server message, so observers get it like a network error.
                    lossOrdersLiveData.value = Result.failure(IllegalStateException(it.message()))
                    return@requestNetWithLoading
                }
                val list = it.data()?.filter { item -> (item.profit?.toDoubleOrNull() ?: 0.0) < 0 }
                    ?.map { item -> toLossOrder(item) }
                lossOrdersLiveData.value = Result.success(LossOrdersBean(list).apply { code = "200" })
            },
            error = { lossOrdersLiveData.value = Result.failure(it) },
        )
    }

    /**
     * Fields the position lacks are null. A close time that is not a number becomes 0, while an
     * unparseable open time stays null. The volume is the closed volume.
     */
    private fun toLossOrder(item: HistoryItemDataV2) = LossOrdersBean.Obj(
        closePrice = item.closePrice,
        closeTime = item.closeTime?.toLongOrNull() ?: 0L,
        closeTimeStr = item.closeTimeStr,
        cmd = item.orderType,
        comment = null,
        commission = item.commission,
        openPrice = item.openPrice,
        openTime = item.openTime?.toLongOrNull(),
        openTimeStr = item.openTimeStr,
        orderNo = item.orderId,
        profit = item.profit,
        stopLoss = null,
        swap = item.swap,
        symbol = item.symbol,
        takeProfit = null,
        taxes = null,
        volume = item.closeVolume,
    )

    // 跟单账户的亏损成交
    fun getTradeLossOrder(mtsAccount: String) {
        // A reported failure and an error both post null, and a successful answer without data
        // posts null too.
        requestNetWithLoading(
            api = {
                ApiClient.strategyTradeApi().listDealHistoryLoss(hashMapOf<String, Any>("accountId" to mtsAccount))
            },
            success = { tradeLossOrder.value = if (it.isSuccess()) it.data() else null },
            error = { tradeLossOrder.value = null },
        )
    }

    /**
     * Missing coupon ids, order number or profit are sent as empty strings; the user token is read
     * inside the request block when the call runs.
     */
    fun useLossCoupon(orderNo: String?, profit: String?) {
        requestNetWithLoading(
            api = {
                val paramMap = HashMap<String, Any>()
                paramMap["userToken"] = UserSession.getToken()
                paramMap["couponId"] = couponBean?.couponId ?: ""
                paramMap["userCouponId"] = couponBean?.userCouponId ?: ""
                paramMap["mt4AccountId"] = currentAccount
                paramMap["serverId"] = currentAccountServiceId
                paramMap["orderNo"] = orderNo ?: ""
                paramMap["profit"] = profit ?: ""
                ApiClient.networkApi().useLossCoupon(paramMap)
            },
            success = { userCouponLiveData.value = Result.success(it) },
            error = { userCouponLiveData.value = Result.failure(it) },
        )
    }
}
