/*
 * Declares the trading module's Retrofit endpoints as suspend functions, all sent as POST:
 * trade-account login, kline and chart data, history statistics and lists, price alerts, hot and
 * self-selected products, and order and position operations. Callers build every RequestBody
 * themselves; the interface fixes only the path, the query parameters and the response type. Most
 * methods wrap their payload in ApiResponse. tradeCloseHistory returns its bean directly, and
 * closePosition and hedgeClosePosition leave the payload type open. Query parameters such as
 * serverId and eventid are nullable, and Retrofit leaves a query parameter out of the URL when its
 * value is null.
 */
package unnamed

import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.TradeAccountLoginBean
import cn.com.torrovo.data.pricealtert.ProduceAlterGroupListData
import cn.com.torrovo.data.trade.BatchCloseBean
import cn.com.torrovo.data.trade.KChartDataV2
import cn.com.torrovo.data.trade.NewOrderData
import cn.com.torrovo.data.trade.OptionalProductsData
import cn.com.torrovo.data.trade.OrderCancelBean
import cn.com.torrovo.data.trade.OrderUpdateBean
import cn.com.torrovo.data.trade.PositionUpdateBean
import cn.com.torrovo.data.trade.ReverseOpenPositionData
import cn.com.torrovo.history.data.FundingDataV2
import cn.com.torrovo.history.data.HistoryFundStatisticsBean
import cn.com.torrovo.history.data.HistoryItemDataV2
import cn.com.torrovo.history.data.HistoryOrderStatisticsBean
import cn.com.torrovo.history.data.PositionDetailWrapperV2
import cn.com.torrovo.trade.bean.kchart.ChartPriceChange
import cn.com.torrovo.trade.bean.kchart.ChartTradeEmotion
import cn.com.torrovo.trade.bean.kchart.ProductInfoBean

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import cn.com.torrovo.data.trade.TradeClosedHistoryBean
import retrofit2.http.Path

/**
 * 交易模块 - Retrofit Service
 */
interface TradeApi {

    /**
     * Logs in against the service's own base URL. The login method below instead puts the same
     * path under a root the caller supplies. accountRegion and ri default to null, so they are
     * left out of the query when not given.
     */
    @POST("api/trade/account/login")
    suspend fun apiTradeAccountLoginApi(
        @Body requestBody : RequestBody?,
        @Query("serverId") serverId: String?,
        @Query("accountRegion") accountRegion: String? = null,
        @Query("ri") ri: String? = null
    ): ApiResponse<TradeAccountLoginBean.Data>


    /**
     * Fetches kline data for the chart. The body carries the query, and eventid travels in the
     * query string, dropped when null.
     */
    @POST("api/kline/query")
    suspend fun queryKline(@Body requestBody: RequestBody, @Query("eventid") eventId: String?): ApiResponse<KChartDataV2>


    /**
     * Fetches chart price-change data; unlike queryKline, it sends no eventid.
     */
    @POST("api/kline/tradePriceChange")
    suspend fun getTradePriceChange(@Body requestBody: RequestBody): ApiResponse<ChartPriceChange>

    /**
     * Fetches order statistics for history. getFundStatistics below follows the same body-only
     * shape for fund figures.
     */
    @POST("api/trade/orderStatistics")
    suspend fun getOrderStatistics(
        @Body requestBody : RequestBody
    ): ApiResponse<HistoryOrderStatisticsBean>

    @POST("api/trade/fundStatistics")
    suspend fun getFundStatistics(
        @Body requestBody: RequestBody
    ): ApiResponse<HistoryFundStatisticsBean>

    /**
     * Returns position history items as a mutable ArrayList of HistoryItemDataV2.
     */
    @POST("api/trade/deal/getPositionList")
    suspend fun getPositionList(
        @Body requestBody : RequestBody
    ): ApiResponse<ArrayList<HistoryItemDataV2>>

    /**
     * Returns the details of one deal, wrapped in PositionDetailWrapperV2.
     */
    @POST("api/trade/deal/getDetail")
    suspend fun getDealDetail(
        @Body requestBody: RequestBody
    ): ApiResponse<PositionDetailWrapperV2>

    /**
     * Returns fund history entries as an ArrayList of FundingDataV2.
     */
    @POST("api/trade/deal/getFundList")
    suspend fun getFundList(
        @Body requestBody : RequestBody
    ): ApiResponse<ArrayList<FundingDataV2>>

    /**
     * Fetches the list of price alert groups.
     */
    @POST("api/trade/product/getPriceWarn")
    suspend fun getPriceWarnList(
        @Body requestBody: RequestBody
    ): ApiResponse<List<ProduceAlterGroupListData>>

    /**
     * Fetches the list of hot (popular) products.
     */
    @POST("api/trade/symbol/product/hotProd/list")
    suspend fun getHotProductList(
        @Body requestBody: RequestBody
    ): ApiResponse<List<Map<String, ArrayList<String>>>>

    /**
     * Adds or updates a price alert.
     */
    @POST("api/trade/product/addOrUpdatePriceWarn")
    suspend fun addOrUpdatePriceWarn(
        @Body requestBody: RequestBody
    ): ApiResponse<Any>

    /**
     * Deletes a specific price alert.
     */
    @POST("api/trade/product/deletePriceWarn")
    suspend fun deletePriceWarn(
        @Body requestBody: RequestBody
    ): ApiResponse<Any>

    /**
     * Enables or disables price alerts.
     */
    @POST("api/trade/product/enableAndDisablePriceWarn")
    suspend fun enableAndDisablePriceWarn(
        @Body requestBody: RequestBody
    ): ApiResponse<Any>

    /**
     * Posts to order/pending and yields NewOrderData, the same response type that openPosition
     * returns. serverId and eventid go in the query string beside the body.
     */
    @POST("api/trade/order/pending")
    suspend fun getPendingOrder(
        @Query("serverId") serverId: String?,
        @Query("eventid") eventId: String?,
        @Body requestBody: RequestBody?
    ): ApiResponse<NewOrderData>

    /**
     * Lists orders as ShareOrderData entries, using the same serverId, eventid and body
     * arrangement as getPendingOrder.
     */
    @POST("api/trade/order/getList")
    suspend fun getOrderList(
        @Query("serverId") serverId: String?,
        @Query("eventid") eventId: String?,
        @Body requestBody: RequestBody?
    ): ApiResponse<List<ShareOrderData>>

    /**
     * Updates an existing position. Unlike openPosition and closePosition, it sends eventid but no
     * serverId.
     */
    @POST("api/trade/position/update")
    suspend fun updatePosition(
        @Query("eventid") eventId: String?,
        @Body requestBody: RequestBody?
    ): ApiResponse<PositionUpdateBean>


    /**
     * 修改挂单
     */
    @POST("api/trade/order/update")
    suspend fun updateOrder(
        @Body requestBody: RequestBody,
        @Query("eventid") eventId: String?
    ): ApiResponse<OrderUpdateBean>

    /**
     * 取消挂单
     */
    @POST("api/trade/order/cancel")
    suspend fun cancelOrder(
        @Query("serverId") serverId: String?,
        @Body requestBody: RequestBody?
    ): ApiResponse<OrderCancelBean>
    /**
     * 获取交易情绪数据
     */
    @POST("api/trade/order/tradeEmotion")
    suspend fun getTradeEmotion(
        @Body requestBody: RequestBody
    ): ApiResponse<ChartTradeEmotion>

    /**
     * 平仓
     */
    @POST("api/trade/position/close")
    suspend fun closePosition(
        @Query("serverId") serverId: String?,
        @Query("eventid") eventId: String?,
        @Body requestBody: RequestBody?
    ): ApiResponse<*>

    /**
     * 批量平仓
     */
    @POST("api/trade/position/batchClose")
    suspend fun batchClosePositions(
        @Body requestBody: RequestBody
    ): ApiResponse<BatchCloseBean>

    /**
     * 反向开仓
     */
    @POST("api/trade/position/reverseOpen")
    suspend fun reverseOpenPosition(
        @Body requestBody: RequestBody
    ): ApiResponse<ReverseOpenPositionData>

    /**
     * 开仓（POST）
     */
    @POST("api/trade/position/open")
    suspend fun openPosition(
        @Query("serverId") serverId: String?,
        @Query("eventid") eventId: String?,
        @Body requestBody: RequestBody?
    ): ApiResponse<NewOrderData>

    /**
     * 更新自选/自选产品
     */
    @POST("api/trade/product/selfProd/update")
    suspend fun updateSelfProduct(
        @Body requestBody: RequestBody
    ): ApiResponse<Any>

    /**
     * 获取交易品种趋势
     */
    @POST("api/trade/symbol/trend")
    suspend fun getSymbolTrend(
        @Body requestBody: RequestBody
    ): ApiResponse<HashMap<String, ArrayList<String>>>

    /**
     * Fetches the self-selected or popular products as a single OptionalProductsData object. By
     * contrast, getHotProductList returns a list of maps from strings to string lists.
     */
    @POST("api/trade/product/self-or-popular/list")
    suspend fun getSelfOrPopularList(
        @Body requestBody: RequestBody
    ): ApiResponse<OptionalProductsData>

    /**
     * 获取品种详情
     */
    @POST("api/trade/symbol/getDetail")
    suspend fun getSymbolDetail(
        @Body requestBody: RequestBody
    ): ApiResponse<ProductInfoBean>


    /**
     * 对冲平仓
     */
    @POST("api/trade/position/hedgeClose")
    suspend fun hedgeClosePosition(
        @Body requestBody: RequestBody
    ): ApiResponse<*>

    /**
     * Trade-account login against the domain of the account's own region: baseUrl is that domain's
     * root (DomainManager.resolveDomain), so the call leaves the service's base URL.
     */
    @POST("{baseUrl}api/trade/account/login")
    suspend fun login(
        @Body requestBody: RequestBody?,
        @Path(value = "baseUrl", encoded = true) baseUrl: String,
        @Query("serverId") serverId: String?,
        @Query("accountRegion") accountRegion: String?
    ): ApiResponse<TradeAccountLoginBean.Data>

    /**
     * Take-profit and stop-loss of a copy-trading position: portfolioId, positionId, takeProfit and
     * stopLoss in the body.
     */
    @POST("api/trade/st/position/update")
    suspend fun stUpdatePosition(
        @Body requestBody: RequestBody?
    ): ApiResponse<Any?>

    /**
     * The closing deals of one position; the filter is a JSON string nested under "data".
     */
    @POST("api/trade/position/closeHistory")
    suspend fun tradeCloseHistory(
        @Body requestBody: RequestBody?
    ): TradeClosedHistoryBean
}
