/*
 * Declares the Retrofit endpoints behind the trade, history and copy-trading features: order and
 * fund history, strategies and signals, copy settings, agent links, watch relations, positions and
 * charts. Each method maps one HTTP call from its annotations. A caller supplies a ready-made
 * RequestBody or Gson JsonObject body, query values or a query map, and sometimes an eventid,
 * token, accountRegion or ri header. Most replies are wrapped in ApiResponse, some decode straight
 * into a bean, and one returns an RxJava Observable instead of suspending. The methods keep no
 * shared state and need no call order.
 */
package unnamed

import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.StAccMarginBean
import cn.com.torrovo.data.account.StAccountLoginBean
import cn.com.torrovo.data.depositcoupon.FundHistoryData
import cn.com.torrovo.data.discover.StrategyRecommendAllData
import cn.com.torrovo.data.ib.CategoryObj
import cn.com.torrovo.data.ib.MonthlyReturnRate
import cn.com.torrovo.data.ib.ProductChartData
import cn.com.torrovo.data.ib.StrategyShareData
import cn.com.torrovo.data.init.PositionOrdersBean
import cn.com.torrovo.data.init.StShareStrategyData
import cn.com.torrovo.data.strategy.AgentLinkBean
import cn.com.torrovo.data.strategy.AgentListBean
import cn.com.torrovo.data.strategy.SearchStrategyBean
import cn.com.torrovo.data.strategy.SignalDetailsBean
import cn.com.torrovo.data.strategy.StCopiersResBean
import cn.com.torrovo.data.strategy.StFavouriteResBean
import cn.com.torrovo.data.strategy.StFollowerStrategyPortfolioData
import cn.com.torrovo.data.strategy.StProfileCopyPageTotalsBean
import cn.com.torrovo.data.strategy.StProfileCopyResBean
import cn.com.torrovo.data.strategy.StProfileSharingFollowerData
import cn.com.torrovo.data.strategy.StProfileStrategiesBean
import cn.com.torrovo.data.strategy.StProfileSummaryBean
import cn.com.torrovo.data.strategy.StSignalInfoData
import cn.com.torrovo.data.strategy.StStrategyCopyLoadBean
import cn.com.torrovo.data.strategy.StStrategyCopySettingsData
import cn.com.torrovo.data.strategy.StStrategyCopySubmitBean
import cn.com.torrovo.data.strategy.StStrategyFansCountBean
import cn.com.torrovo.data.strategy.StStrategySignalProviderCenterBean
import cn.com.torrovo.data.strategy.StTopBean
import cn.com.torrovo.data.strategy.StWatchersResBean
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.data.strategy.StrategyCountBean
import cn.com.torrovo.data.strategy.StrategyHistoryData
import cn.com.torrovo.data.strategy.StrategyOfferListBean
import cn.com.torrovo.data.strategy.StrategyPositionListBean
import cn.com.torrovo.data.trade.BatchCloseBean
import cn.com.torrovo.data.trade.ClosedHistoryBean
import cn.com.torrovo.data.trade.KChartData
import cn.com.torrovo.data.trade.OpenConditionData
import cn.com.torrovo.data.trade.OptionalProductsData
import cn.com.torrovo.data.trade.ReverseOpenPositionData
import cn.com.torrovo.data.trade.StProductHotBean
import cn.com.torrovo.data.trade.StTradeHistoryOrdersBean
import cn.com.torrovo.data.trade.StTradeOrderUpdateBean
import cn.com.torrovo.data.trade.StTradePositionUpdateBean
import cn.com.torrovo.data.trade.StTradePositionUpdateData
import cn.com.torrovo.data.trade.StTrendBean
import cn.com.torrovo.data.trade.TradeLossHistoryBean
import cn.com.torrovo.history.data.FundingData
import cn.com.torrovo.history.data.FundingRequestParams
import cn.com.torrovo.history.data.HistoryDetailRequestParams
import cn.com.torrovo.history.data.HistoryFundStatisticsBean
import cn.com.torrovo.history.data.HistoryItemData
import cn.com.torrovo.history.data.HistoryOrderStatisticsBean
import cn.com.torrovo.history.data.PositionDetailWrapper
import cn.com.torrovo.history.data.PositionRequestParams
import cn.com.torrovo.history.data.StFundStatisticsRequestParams
import cn.com.torrovo.history.data.StOrderStatisticsRequestParams
import cn.com.torrovo.trade.bean.kchart.ProductInfoBean

import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Path

/**
 * Retrofit builds the implementation, and each relative path resolves against the creating
 * instance's base URL; a null Query or Header argument drops that parameter from the request.
 */
internal interface StrategyTradeApi : BaseApi {
    /**
     * The converter serialises PositionRequestParams into the request body, and the reply decodes
     * into a mutable ArrayList of HistoryItemData.
     */
    @POST("trade/list/getOrderHistoryByParam")
    suspend fun getOrderHistory(@Body body: PositionRequestParams): ApiResponse<ArrayList<HistoryItemData>>

    /**
     * Looks up one order from the ids held in HistoryDetailRequestParams; the reply is a single
     * PositionDetailWrapper, not a list.
     */
    @POST("trade/getOrderDetailByOrderIdAndLogin")
    suspend fun getOrderDetail(@Body body: HistoryDetailRequestParams): ApiResponse<PositionDetailWrapper>

    /**
     * Same request pattern as getOrderHistory but for fund records, filtered by
     * FundingRequestParams.
     */
    @POST("trade/list/getFundHistoryByParam")
    suspend fun getFundingHistory(@Body body: FundingRequestParams): ApiResponse<ArrayList<FundingData>>

    /**
     * Totals for order history; the typed params object forms the body and the reply is one
     * HistoryOrderStatisticsBean.
     */
    @POST("trade/summerOrderQueryOptimizeList")
    suspend fun getOrderStatistics(@Body body: StOrderStatisticsRequestParams): ApiResponse<HistoryOrderStatisticsBean>

    /**
     * Fund-side counterpart of getOrderStatistics, with its own params type and result bean.
     */
    @POST("trade/summerFundQueryOptimizeList")
    suspend fun getFundStatistics(@Body body: StFundStatisticsRequestParams): ApiResponse<HistoryFundStatisticsBean>

    /**
     * The RequestBody is sent as is, so the caller sets its content type and fields; the reply is
     * a read-only List.
     */
    @POST("agent-link/page")
    suspend fun getAgentLinkPage(@Body body: RequestBody?): ApiResponse<List<AgentListBean>>

    /**
     * The reply data is typed Any?, so nothing beyond the ApiResponse wrapper can be read.
     */
    @POST("strategy/follower/remove")
    suspend fun removeStrategyFollower(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * The static Headers declare JSON as both the sent and the accepted type, and the caller
     * assembles every field of the JsonObject body.
     */
    @POST("strategy/load")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun loadStrategy(@Body data: JsonObject): ApiResponse<StrategyBean>

    /**
     * GET with accountId in the query; it shares its parameter and decoded type with
     * listAllDiscoverStrategies, so either can back the same caller.
     */
    @GET("strategy/discover/listAll/v2")
    suspend fun listAllDiscoverStrategiesV2(@Query("accountId") accountId: String): ApiResponse<StrategyRecommendAllData?>

    /**
     * Earlier path of the discover list, with the same query and result type as the v2 call above.
     */
    @GET("strategy/discover/listAll")
    suspend fun listAllDiscoverStrategies(@Query("accountId") accountId: String): ApiResponse<StrategyRecommendAllData?>

    /**
     * The caller builds the body; the decoded data may be null inside the ApiResponse.
     */
    @POST("strategy/offer/list")
    suspend fun listStrategyOffers(@Body body: RequestBody?): ApiResponse<StrategyOfferListBean?>

    /**
     * Submitting an offer decodes the reply into the same StrategyOfferListBean type that
     * listStrategyOffers returns.
     */
    @POST("strategy/offer/submit")
    suspend fun submitStrategyOffer(@Body body: RequestBody?): ApiResponse<StrategyOfferListBean?>

    /**
     * The reply decodes to AgentLinkBean, or null when the server sends no data.
     */
    @POST("agent-link/submit-load")
    suspend fun loadAgentLink(@Body body: RequestBody?): ApiResponse<AgentLinkBean?>

    /**
     * Submit, reject and approve each take a caller-built body and return data typed Any?; only
     * the path differs.
     */
    @POST("agent-link/submit")
    suspend fun submitAgentLink(@Body body: RequestBody?): ApiResponse<Any?>

    @POST("agent-link/reject")
    suspend fun rejectAgentLink(@Body body: RequestBody?): ApiResponse<Any?>

    @POST("agent-link/approve")
    suspend fun approveAgentLink(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * Unlike most calls here, the body decodes straight into StTradePositionUpdateBean without
     * ApiResponse. As with every suspend method, a non-2xx status makes Retrofit throw
     * HttpException instead of returning.
     */
    @POST("trade/order/open")
    suspend fun openOrder(@Body body: RequestBody?): StTradePositionUpdateBean?

    @POST("strategy/position/setPortfolioShow")
    suspend fun setPortfolioShow(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * JSON POST whose reply is a nullable list of StrategyBean, not the single bean loadStrategy
     * returns.
     */
    @POST("strategy/filter-signal")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun filterSignals(@Body data: JsonObject): ApiResponse<List<StrategyBean>?>

    /**
     * When stUserId is null, Retrofit omits the query parameter and the request carries no user
     * id.
     */
    @GET("user/click")
    suspend fun clickUser(@Query(value = "stUserId") stUserId: String?): ApiResponse<Any?>

    /**
     * Same null rule as clickUser, applied here to strategyId.
     */
    @GET("strategy/click")
    suspend fun clickStrategy(@Query(value = "strategyId") strategyId: String?): ApiResponse<Any?>

    /**
     * Decodes into the nested Data class, not into StStrategySignalProviderCenterBean itself.
     */
    @POST("strategy/signal/providerCenter")
    suspend fun getSignalProviderCenter(@Body body: RequestBody?): ApiResponse<StStrategySignalProviderCenterBean.Data?>

    /**
     * The caller builds the body; the summary comes back as StProfileSummaryBean or null.
     */
    @POST("strategy/signal/multi-account-summary")
    suspend fun getSignalSummary(@Body body: RequestBody?): ApiResponse<StProfileSummaryBean?>

    /**
     * GET keyed only by stUserId; the data type inside ApiResponse is declared non-null.
     */
    @GET("strategy/multi-account-list-offer")
    suspend fun listMultiAccountOffers(
        @Query("stUserId") stUserId: String?
    ): ApiResponse<StProfileStrategiesBean>

    /**
     * A null accountId drops the query parameter, so the server receives no account filter.
     */
    @GET("strategy/history-follower-detail/list")
    suspend fun listHistoryFollowerDetail(
        @Query(value = "accountId") accountId: String?
    ): ApiResponse<List<StrategyHistoryData>>

    /**
     * The reply is an ArrayList of SearchStrategyBean, the same item type that searchUsers and
     * searchSignals return.
     */
    @POST("signal/list/monthly-signals-by-product")
    suspend fun listMonthlySignalsByProduct(@Body body: RequestBody?): ApiResponse<ArrayList<SearchStrategyBean>>

    /**
     * Save and remove of a watch relation (this call and the next) each post a caller-built body
     * and return no typed data.
     */
    @POST("watched-relation/saveWithAccountId")
    suspend fun saveWatchedRelation(@Body body: RequestBody?): ApiResponse<Any?>

    @POST("watched-relation/remove/withAccountId")
    suspend fun removeWatchedRelation(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * Each map entry becomes a query parameter. Values are non-null Any and are turned into text
     * by Retrofit's string conversion, which defaults to toString.
     */
    @GET("watched-relation/list/watching/v2")
    suspend fun listWatching(
        @QueryMap params: HashMap<String, Any>
    ): ApiResponse<StFavouriteResBean?>

    /**
     * The map allows null values, but Retrofit throws IllegalArgumentException for a null QueryMap
     * value, so null entries must be removed before the call.
     */
    @GET("watched-relation/list/fans/withAccount")
    suspend fun listFansWithAccount(
        @QueryMap params: HashMap<String, Any?>
    ): ApiResponse<StWatchersResBean?>

    /**
     * Takes no parameters; the reply data is a bare nullable String.
     */
    @GET("strategy/get-profit-share-cycle-type")
    suspend fun getProfitShareCycleType(): ApiResponse<String?>

    /**
     * The caller builds the body; the reply carries no typed data.
     */
    @POST("strategy/delist")
    suspend fun delistStrategy(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * Returns a nullable list of StTopBean for one stUserId, the item type that getTopClickSignals
     * also uses.
     */
    @GET("strategy/getTopClickStrategies")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getTopClickStrategies(
        @Query("stUserId") stUserId: String?,
    ): ApiResponse<List<StTopBean>?>


    /**
     * Sends currentLoginAccountId alongside stUserId, and each null argument is left out of the
     * query string.
     */
    @GET("user/getTopClickSignals")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getTopClickSignals(
        @Query("stUserId") stUserId: String?,
        @Query("currentLoginAccountId") currentLoginAccountId: String?,
    ): ApiResponse<List<StTopBean>?>

    /**
     * POST with only a query parameter; without a Body parameter, Retrofit sends an empty request
     * body.
     */
    @POST("account/openCondition")
    suspend fun getOpenCondition(
        @Query("accountId") accountId: String?,
    ): ApiResponse<OpenConditionData?>

    /**
     * Posts a JsonObject and decodes into a mutable list of SearchStrategyBean, the same request
     * and result shape as searchSignals.
     */
    @POST("user/search")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun searchUsers(
        @Body data: JsonObject
    ): ApiResponse<MutableList<SearchStrategyBean>?>

    /**
     * Same request and result shape as searchUsers; only the path differs.
     */
    @POST("signal/list/search")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun searchSignals(
        @Body data: JsonObject
    ): ApiResponse<MutableList<SearchStrategyBean>?>

    /**
     * Returns one nullable StrategyBean for a caller-built body.
     */
    @POST("strategy/detail/top")
    suspend fun getStrategyDetail(
        @Body body: RequestBody?
    ): ApiResponse<StrategyBean?>

    /**
     * Publishing is a GET with both ids as query parameters, and the reply is the strategy as
     * StrategyBean or null.
     */
    @GET("strategy/publish")
    suspend fun publishStrategy(
        @Query("stUserId") stUserId: String?,
        @Query("strategyId") strategyId: String?,
    ): ApiResponse<StrategyBean?>

    @POST("user/signalDetails")
    suspend fun getSignalDetails(
        @Body body: RequestBody?
    ): ApiResponse<SignalDetailsBean?>

    /**
     * POST whose filter comes from the map as query parameters, with no body, so Retrofit sends an
     * empty one; the reply is StTradeHistoryOrdersBean.Data.
     */
    @POST("trade/list/deals-history/page")
    suspend fun listDealsHistoryPage(
        @QueryMap params: HashMap<String, Any>
    ): ApiResponse<StTradeHistoryOrdersBean.Data?>

    /**
     * Uses the same path as cancelTradePosition, but declares the response non-null while that
     * call allows a null response.
     */
    @POST("trade/position/cancel")
    suspend fun cancelPosition(@Body body: RequestBody?): ApiResponse<*>

    /**
     * POST whose only input is strategyId in the query string, so Retrofit sends an empty body.
     */
    @POST("strategy/share-postert-by-strategy-id")
    suspend fun getSharePosterByStrategyId(
        @Query("strategyId") strategyId: String?
    ): ApiResponse<StrategyShareData?>

    /**
     * Copy-page totals filtered by stUserId and accountId; each null value is left out of the
     * query.
     */
    @GET("strategy-copy/multi-account-page/totals-offer")
    suspend fun getCopyPageTotalsOffer(
        @Query("stUserId") stUserId: String?,
        @Query("accountId") accountId: String?
    ): ApiResponse<StProfileCopyPageTotalsBean?>

    /**
     * pageNum and pageSize are plain Int and always sent, while a null applyStatus is omitted. For
     * example, pageNum 1, pageSize 20 and a null status send only the two paging parameters and
     * stUserId.
     */
    @GET("strategy-copy/multi-account-page-offer")
    suspend fun getCopyPageOffers(
        @Query("stUserId") stUserId: String?,
        @Query("applyStatus") applyStatus: String?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<StProfileCopyResBean?>

    /**
     * Same path and queries as getStrategyCopySettings; this variant adds the JSON headers and
     * decodes into StStrategyCopyLoadBean.
     */
    @GET("strategy-copy/settings")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getStrategyCopyLoadSettings(
        @Query("type") type: String?,
        @Query("id") id: String?
    ): ApiResponse<StStrategyCopyLoadBean?>

    /**
     * Decodes the same endpoint into StStrategyCopySettingsData, so the caller picks the variant
     * by the result type it needs.
     */
    @GET("strategy-copy/settings")
    suspend fun getStrategyCopySettings(
        @Query("type") type: String?,
        @Query("id") id: String?
    ): ApiResponse<StStrategyCopySettingsData?>

    /**
     * The JsonObject carries the new copy settings; the reply data is a nullable String.
     */
    @POST("strategy-copy/update")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun updateStrategyCopy(
        @Body data: JsonObject
    ): ApiResponse<String?>

    /**
     * The star-projected ApiResponse lets callers read the wrapper but no typed data.
     */
    @POST("user/become-signal")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun becomeSignal(
        @Body data: JsonObject
    ): ApiResponse<*>


    /**
     * Creates a strategy from a JsonObject; the update call below uses the same headers, body type
     * and result type.
     */
    @POST("strategy/new/v3")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun createStrategy(
        @Body data: JsonObject
    ): ApiResponse<StrategyBean?>


    @POST("strategy/update/v3")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun updateStrategy(
        @Body data: JsonObject
    ): ApiResponse<StrategyBean?>

    /**
     * Submitting KYC returns StStrategyCopySubmitBean, while the load variant below returns
     * StStrategyCopyLoadBean.
     */
    @POST("strategy-copy/submit-kyc")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun submitKyc(
        @Body data: JsonObject
    ): ApiResponse<StStrategyCopySubmitBean?>

    /**
     * Returns StStrategyCopyLoadBean, the type that getStrategyCopyLoadSettings also returns.
     */
    @POST("strategy-copy/submit-load-kyc")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun submitLoadKyc(
        @Body data: JsonObject
    ): ApiResponse<StStrategyCopyLoadBean?>

    /**
     * Approve declares ApiResponse<Any?>, while reject below declares ApiResponse<Any>?, so
     * callers check for null in different places.
     */
    @POST("strategy-copy/account-offer-approve")
    suspend fun approveAccountOffer(
        @Body body: RequestBody?
    ): ApiResponse<Any?>


    @POST("strategy-copy/account-offer-reject")
    suspend fun rejectAccountOffer(
        @Body body: RequestBody?
    ): ApiResponse<Any>?


    @POST("strategy/follower/list-offer")
    suspend fun listFollowerOffers(
        @Body body: RequestBody?
    ): ApiResponse<StCopiersResBean>

    /**
     * The parameter is named params but is sent as the body; the reply is a list of
     * StShareStrategyData.
     */
    @POST("strategy-copy/request-list")
    suspend fun listCopyRequests(
        @Body params: RequestBody?
    ): ApiResponse<List<StShareStrategyData>>

    /**
     * type and the eventid header are non-null and always sent, and a null portfolioId is dropped.
     * The reply decodes straight into PositionOrdersBean with no ApiResponse wrapper.
     */
    @GET("trade/list/order/v2")
    suspend fun listOrders(
        @Query("type") type: String,
        @Query("portfolioId") portfolioId: String?,
        @Header("eventid") eventid: String
    ): PositionOrdersBean?

    @POST("trade/order/update")
    suspend fun updateOrder(
        @Body body: RequestBody?
    ): StTradeOrderUpdateBean?

    @POST("trade/position/open")
    suspend fun openPosition(
        @Header("eventid") eventid: String?,
        @Body body: RequestBody?
    ): ApiResponse<String?>

    /**
     * Same path as closePositionWithEventId; this variant sends no eventid header.
     */
    @POST("trade/position/close")
    suspend fun closePosition(
        @Body body: RequestBody?
    ): ApiResponse<*>

    /**
     * eventId is non-null, so the header is always present on this close request.
     */
    @POST("trade/position/close")
    suspend fun closePositionWithEventId(
        @Body body: RequestBody?,
        @Header("eventid") eventId: String
    ): ApiResponse<*>

    /**
     * The reply data is StTradePositionUpdateData, declared non-null.
     */
    @POST("trade/position/update")
    suspend fun updatePosition(
        @Body body: RequestBody?
    ): ApiResponse<StTradePositionUpdateData>

    /**
     * Same path as cancelPosition, but this declaration allows the whole response to be null.
     */
    @POST("trade/position/cancel")
    suspend fun cancelTradePosition(
        @Body body: RequestBody?
    ): ApiResponse<*>?

    @POST("trade/position/mutual-offset-close-position")
    suspend fun mutualOffsetClosePosition(
        @Body body: RequestBody?
    ): ApiResponse<*>

    /**
     * The caller builds the body; the result decodes to ReverseOpenPositionData or null.
     */
    @POST("trade/position/reverse-open-position")
    suspend fun reverseOpenPosition(
        @Body body: RequestBody?
    ): ApiResponse<ReverseOpenPositionData?>

    /**
     * Both queries are nullable and dropped when null; the whole response is declared nullable,
     * and its data is a String.
     */
    @GET("account/get-deposit-authority-amount")
    suspend fun getDepositAuthorityAmount(
        @Query("accountId") accountId: String?,
        @Query("currency") currency: String?
    ): ApiResponse<String?>?

    @POST("trade/position/batch-close")
    suspend fun batchClosePositions(
        @Body body: RequestBody?
    ): ApiResponse<BatchCloseBean?>

    /**
     * Map entries become query parameters; the reply is a plain list of symbol strings.
     */
    @GET("account/product/my/baseSymbol")
    suspend fun getMyBaseSymbols(
        @QueryMap params: HashMap<String, Any>
    ): ApiResponse<List<String>>

    /**
     * The caller builds the body; the reply carries no typed data.
     */
    @POST("account/product/my/base/upd")
    suspend fun updateMyBaseSymbols(
        @Body body: RequestBody?
    ): ApiResponse<Any?>

    /**
     * POST with the portfolio in the query and an eventid header that is always present; with no
     * body, Retrofit sends an empty one.
     */
    @POST("account/remove/follower/v2")
    suspend fun removeFollower(
        @Query("portfolioId") portfolioId: String?,
        @Header("eventid") eventId: String,
    ): ApiResponse<*>

    /**
     * Both ids are optional query values, and the whole ApiResponse is declared nullable.
     */
    @GET("trade/list/closeHistory")
    suspend fun getClosedHistory(
        @Query("positionId") positionId: String?,
        @Query("portfolioId") portfolioId: String?
    ): ApiResponse<ClosedHistoryBean>?

    @POST("trade/list/deal-history-loss")
    suspend fun listDealHistoryLoss(
        @QueryMap params: HashMap<String, Any>
    ): ApiResponse<List<TradeLossHistoryBean.TradeData>?>

    /**
     * Decodes into StProfileCopyPageTotalsBean, the type getCopyPageTotalsOffer also returns.
     */
    @POST("agent-link/totals")
    suspend fun getAgentLinkTotals(
        @Body body: RequestBody?
    ): ApiResponse<StProfileCopyPageTotalsBean?>

    /**
     * Takes a query map and returns OptionalProductsData, unlike getMyBaseSymbols, which uses
     * another path and returns bare strings.
     */
    @GET("account/my/baseSymbol/superApp")
    suspend fun getMyBaseSymbolsSuperApp(
        @QueryMap params: HashMap<String, Any>
    ): ApiResponse<OptionalProductsData?>

    /**
     * The caller builds the body; the reply carries no typed data.
     */
    @POST("trade/update/allocation/v2")
    suspend fun updateAllocation(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * Pausing and resuming (next call) each need a body plus a non-null eventId header.
     */
    @POST("account/pause/following")
    suspend fun pauseFollowing(
        @Body body: RequestBody?,
        @Header("eventid") eventId: String,
    ): ApiResponse<*>

    @POST("account/resume/following")
    suspend fun resumeFollowing(
        @Body body: RequestBody?,
        @Header("eventid") eventId: String,
    ): ApiResponse<*>

    /**
     * The portfolio id goes in the query; a null id omits it.
     */
    @GET("profit-sharing/profile/follower-portfolio")
    suspend fun getFollowerPortfolio(@Query("portfolioId") portfolioId: String?): ApiResponse<StFollowerStrategyPortfolioData?>

    /**
     * Same null rule as getFollowerPortfolio, keyed by accountId.
     */
    @GET("profit-sharing/profile/follower")
    suspend fun getProfitSharingFollower(@Query("accountId") accountId: String?): ApiResponse<StProfileSharingFollowerData?>

    /**
     * accountId goes as a query parameter on a POST with no body.
     */
    @POST("social-trade/trade/product-chart")
    suspend fun getProductChartList(
        @Query("accountId") accountId: String?
    ): ApiResponse<List<ProductChartData>?>

    /**
     * Same request shape as getProductChartList, but the reply is a single CategoryObj.
     */
    @POST("social-trade/trade/category-chart")
    suspend fun getCategoryChart(
        @Query("accountId") accountId: String?
    ): ApiResponse<CategoryObj?>

    /**
     * The map becomes the query string, and Retrofit sends an empty body.
     */
    @POST("trade/list/fund-history/v2")
    suspend fun listFundHistory(
        @QueryMap params: HashMap<String, Any>
    ): ApiResponse<List<FundHistoryData>>

    /**
     * The caller builds the body; the reply is one MonthlyReturnRate or null.
     */
    @POST("social-trade/return-rate-chart/v2")
    suspend fun getReturnRateChart(
        @Body body: RequestBody?
    ): ApiResponse<MonthlyReturnRate?>

    /**
     * Decodes straight into StrategyCountBean without the ApiResponse wrapper.
     */
    @POST("strategy/count")
    suspend fun getStrategyCount(@Body body: RequestBody?): StrategyCountBean?

    @POST("account/update/authorityAccepted")
    suspend fun updateAuthorityAccepted(@Query("accountId") accountId: String?): ApiResponse<*>

    @POST("agentMst/updatePaymentAccount")
    suspend fun updatePaymentAccount(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * The caller builds the body; the reply is StrategyPositionListBean or null.
     */
    @POST("strategy/position/analysis")
    suspend fun getPositionAnalysis(@Body body: RequestBody?): ApiResponse<StrategyPositionListBean?>

    /**
     * Both symbol and login are non-null, so both query parameters are always sent.
     */
    @GET("trade/product/detail")
    suspend fun getProductDetail(
        @Query("symbol") symbol: String,
        @Query("login") login: String
    ): ApiResponse<ProductInfoBean?>

    /**
     * The token is sent as a header, and a null token makes Retrofit leave the header out.
     */
    @POST("account/acc-margin")
    suspend fun getAccMargin(@Header("token") token: String?): ApiResponse<List<StAccMarginBean.Data>?>

    // Both headers are optional and default to null
    @POST("account/login-with-account")
    suspend fun accountLoginWithAccountApi(
        @Body body: RequestBody?,
        @Header("accountRegion") accountRegion: String? = null,
        @Header("ri") ri: String? = null
    ): ApiResponse<StAccountLoginBean.Data?>

    /**
     * The eventid header is required, and the caller builds the body that describes the chart
     * request.
     */
    @POST("history/getKLine/mts")
    suspend fun getKLine(
        @Body body: RequestBody?,
        @Header("eventid") eventid: String
    ): ApiResponse<KChartData?>

    /**
     * Takes no arguments and decodes straight into StProductHotBean.
     */
    @POST("product/hot/baseSymbol")
    suspend fun getHotProducts(): StProductHotBean?

    @POST("signal/get")
    suspend fun getSignalInfo(
        @Query("accountId") accountId: String?,
        @Query("signalId") signalId: String?
    ): ApiResponse<StSignalInfoData?>

    /**
     * The caller builds the body, which decodes straight into StTrendBean with no wrapper.
     */
    @POST("history/getRunChart")
    suspend fun getRunChart(@Body body: RequestBody?): StTrendBean?

    @GET("strategy/fans/count")
    suspend fun getStrategyFansCount(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any?>
    ): ApiResponse<StStrategyFansCountBean?>

    /**
     * The top traders of one product (accountId, limit, productName in the body); the product page
     * only checks whether the list is empty.
     */
    @POST("trade/top-trader/list")
    suspend fun topTraderList(
        @Body body: RequestBody?
    ): ApiResponse<List<Any>?>

    /**
     * Uploads a trade account's data to the copy-trading domain of the account's region: baseUrl
     * is that domain's copy-trading base URL (DomainManager.getDomainUrl).
     */
    @POST("{baseUrl}account/trade/upload")
    suspend fun postAccountTrade(
        @Body body: RequestBody?,
        @Header("accountRegion") accountRegion: String?,
        @Path(value = "baseUrl", encoded = true) baseUrl: String
    ): ApiResponse<Any?>

    /** Binds a new e-mail (email, txId, encrypted password, code, type as a JSON body). */
    @POST("user/updateEmail")
    suspend fun updateEmail(@Body body: RequestBody?): ApiResponse<cn.com.torrovo.data.account.EmailBindObj>

    /** The marketing rule an H5 page was opened for (ruleId as a JSON body). */
    @POST("notification/marketing/getRuleId")
    fun getRuleId(@Body body: RequestBody?): io.reactivex.Observable<cn.com.torrovo.data.BaseBean>
}
