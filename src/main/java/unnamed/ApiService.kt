/*
 * Declares the HTTP endpoints the app calls as a Retrofit service interface, where each method
 * returns an RxJava Observable of a response bean. Retrofit builds the implementation, and each
 * request is sent only when its Observable is subscribed; the parsed body or the error then goes
 * to the subscriber. Paths carry no leading slash, so they resolve under the base URL's own path.
 * Trade endpoints mostly take serverId and eventid headers plus a caller-built body, while
 * account, marketing and push endpoints pass parameters as query maps, form fields or a prebuilt
 * RequestBody.
 */
package unnamed

import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.DataObjBooleanBean
import cn.com.torrovo.data.DataObjStringBean
import cn.com.torrovo.data.StringBean
import cn.com.torrovo.data.account.BindEmailBean
import cn.com.torrovo.data.account.EmailBindBean
import cn.com.torrovo.data.account.EmploymentBean
import cn.com.torrovo.data.account.EventsTicketData
import cn.com.torrovo.data.account.ForgetPwdVerificationCodeBean
import cn.com.torrovo.data.account.LoginBean
import cn.com.torrovo.data.account.PasskeyLoginData
import cn.com.torrovo.data.account.UploadImageBean
import cn.com.torrovo.data.account.VerificationCodeData
import cn.com.torrovo.data.depositcoupon.NeedUploadAddressProofBean
import cn.com.torrovo.data.depositcoupon.NeedUploadIdProofData
import cn.com.torrovo.data.discover.StrategyRecommendAllBean
import cn.com.torrovo.data.discover.WbpStatusData
import cn.com.torrovo.data.init.AccountInfoBean
import cn.com.torrovo.data.init.AppVersionBean
import cn.com.torrovo.data.init.ImgAdvertInfoBean
import cn.com.torrovo.data.init.InAppBean
import cn.com.torrovo.data.init.MaintenanceBean
import cn.com.torrovo.data.init.PopWindowBean
import cn.com.torrovo.data.init.PositionOrdersBean
import cn.com.torrovo.data.init.PositionOrdersTradeApiV2Bean
import cn.com.torrovo.data.init.PromoTabBean
import cn.com.torrovo.data.init.SeasonBean
import cn.com.torrovo.data.init.SeasonData
import cn.com.torrovo.data.init.ServerBaseUrlBean
import cn.com.torrovo.data.init.ServerMigrationBean
import cn.com.torrovo.data.init.ServerTimeBean
import cn.com.torrovo.data.init.StAccMarginSimplifiedBean
import cn.com.torrovo.data.init.StFollowStrategyBean
import cn.com.torrovo.data.init.TradeAccountLoginBean
import cn.com.torrovo.data.msg.AppsFlyerPointBean
import cn.com.torrovo.data.msg.CSContactusData
import cn.com.torrovo.data.strategy.StMinInvestmentBean
import cn.com.torrovo.data.strategy.StSignalInfoBean
import cn.com.torrovo.data.strategy.StrategyOfferParseCodeDataBean
import cn.com.torrovo.data.trade.CommissionsBean
import cn.com.torrovo.data.trade.LeverageRuleBean
import cn.com.torrovo.data.trade.ProductExtData

import java.util.ArrayList
import java.util.HashMap

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * API service interface
 */
interface ApiService {

    @POST("api/trade/account/login")
    fun apiTradeAccountLoginApi(
        @Header("serverId") serverId: String? = null,
        @Header("accountRegion") accountRegion: String? = null,
        @Header("ri") ri: String? = null,
        @Header("eventid") eventId: String? = null,
        @Body body: RequestBody?
    ): Observable<TradeAccountLoginBean>

    /**
     * Shares the serverId and eventid header pair with the other trade endpoints below; the
     * request details travel in the caller-built body.
     */
    @POST("api/trade/account/getDetail")
    fun getTradeAccountDetail(
        @Header("serverId") serverId: String?,
        @Header("eventid") eventId: String?,
        @Body body: RequestBody?
    ): Observable<AccountInfoBean>

    /**
     * Positions arrive as a PositionOrdersTradeApiV2Bean, a different bean from getPositionOrders
     * further down, which uses GET with query parameters.
     */
    @POST("api/trade/position/getList")
    fun getTradeList(
        @Header("serverId") serverId: String?,
        @Header("eventid") eventId: String?,
        @Body body: RequestBody?
    ): Observable<PositionOrdersTradeApiV2Bean>

    @POST("api/trade/symbol/getList")
    fun getSymbolList(
        @Header("serverId") serverId: String?,
        @Header("eventid") eventId: String?,
        @Body body: RequestBody?
    ): Observable<StringBean>

    @POST("apk/checkVersion")
    fun checkAppVersion(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<AppVersionBean>

    @POST("api/trade/timeZone/getCurrentVal")
    fun eventTimeZone(): Observable<SeasonData>

    /**
     * Unlike the calls above, these three wrap the payload in ApiResponse around the leverage
     * rules, extension attributes or commission list.
     */
    @POST("api/trade/symbol/allLeverageConfig")
    fun getAllLeverage(): Observable<ApiResponse<LeverageRuleBean>>

    @POST("api/trade/symbol/attribute/ext")
    fun getProductExtAttributes(): Observable<ApiResponse<ArrayList<ProductExtData.ProductExt>>>

    @POST("api/trade/symbol/commissions")
    fun getTradeCost(
        @Body body: RequestBody?
    ): Observable<ApiResponse<ArrayList<CommissionsBean>>>

    /**
     * type is a non-null String, so it is always sent; a null portfolioId or eventid is simply
     * left out of the query and headers.
     */
    @GET("trade/list/order/v2")
    fun getPositionOrders(
        @Query("type") type: String,
        @Query("portfolioId") portfolioId: String?,
        @Header("eventid") eventId: String?
    ): Observable<PositionOrdersBean>

    /**
     * Posts the caller's body and receives a StringBean, as tradeCompressProductsSimplified does
     * through GET with the account sent as the login query parameter.
     */
    @POST("trade/product/list/v2/zip")
    fun getProductListZip(
        @Body body: RequestBody?
    ): Observable<StringBean>

    @GET("trade/compress-products/simplified")
    fun tradeCompressProductsSimplified(
        @Query("login") accountId: String?,
        @Header("eventid") eventid: String? = null
    ): Observable<StringBean>

    /**
     * userToken is non-null, so Kotlin callers must supply it; it is sent as a header rather than
     * in the query.
     */
    @POST("appsFlyerStatistic/event-values/v1")
    fun getAppsFlyerPoints(
        @Header("userToken") userToken: String
    ): Observable<AppsFlyerPointBean>

    @POST("data/server/time")
    fun getServerTime(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<ServerTimeBean>

    @POST("img/advert-info")
    @FormUrlEncoded
    fun getAdvertInfo(
        @FieldMap fieldMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<ImgAdvertInfoBean>

    @POST("img/close")
    @FormUrlEncoded
    fun closeImage(
        @FieldMap fieldMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<DataObjStringBean>

    @POST("promoTab")
    fun getPromoTab(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<PromoTabBean>

    @POST("popWindow")
    @Headers("apiVer: v2")
    fun getPopWindow(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<PopWindowBean>

    @GET("common/baseUrl")
    fun getServerBaseUrl(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<ServerBaseUrlBean>

    @POST("getTelBindingSms")
    fun getTelBindingSms(
        @QueryMap fieldMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<VerificationCodeData>

    @POST("loginNew")
    fun loginNew(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<LoginBean>

    /**
     * A HashMap<String, String> already excludes null values at the type level, which leaves only
     * non-null keys to ensure.
     */
    @POST("passKey/loginData")
    fun getPasskeyLoginData(
        @QueryMap queryMap: HashMap<String, String>
    ): Observable<PasskeyLoginData>

    @POST("emailbindingPhone")
    @FormUrlEncoded
    @Headers("apiVer: v2")
    fun bindEmailPhone(
        @FieldMap fieldMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<LoginBean>

    @POST("email/sendEmailCode")
    fun sendEmailCode(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<ForgetPwdVerificationCodeBean>

    @POST("email/preValidateEmailCode")
    fun preValidateEmailCode(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<BaseBean>

    @POST("thirdparty/bindPhone")
    @FormUrlEncoded
    @Headers("apiVer: v2")
    fun bindPhone(
        @FieldMap fieldMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<EmailBindBean>

    /**
     * A prebuilt body is sent as is; a null body throws as described for apiTradeAccountLoginApi.
     */
    @POST("bindingEmail")
    @Headers("apiVer: v2")
    fun bindEmail(
        @Body body: RequestBody?
    ): Observable<BindEmailBean>

    @POST("thirdparty/bind")
    @Headers("apiVer: v2")
    fun bindThirdParty(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<LoginBean>

    @POST("file/fileUpload")
    fun sharePosters(
        @Body body: MultipartBody?
    ): Observable<UploadImageBean>

    /**
     * These four push and notification calls each post a caller-built body and return a BaseBean.
     */
    @POST("push/deviceToken/unbind/v1")
    fun unbindDeviceToken(
        @Body body: RequestBody?
    ): Observable<BaseBean>

    @POST("push/deviceToken/bind/v1")
    fun bindDeviceToken(
        @Body body: RequestBody?
    ): Observable<BaseBean>

    @POST("push/deviceToken/delete/v1")
    fun deleteDeviceToken(
        @Body body: RequestBody?
    ): Observable<BaseBean>

    @POST("notificationMarketing/clickCnt/update")
    fun updateNotificationClickCount(
        @Body body: RequestBody?
    ): Observable<BaseBean>

    @POST("account/serverMigrationList")
    fun getServerMigrationList(): Observable<ServerMigrationBean>

    @POST("updateAccountLogin")
    fun updateAccountLogin(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<BaseBean>

    @POST("updateStAccountLogin")
    fun updateStAccountLogin(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<BaseBean>

    /**
     * accountId and eventid may be null, and Retrofit then omits them from the query and headers.
     */
    @GET("order/follower-detail/list/v2")
    fun getFollowStrategyDetail(
        @Query("accountId") accountId: String?,
        @Header("eventid") eventid: String?
    ): Observable<StFollowStrategyBean>

    /**
     * A POST that carries both identifiers in the query rather than a body; a null identifier is
     * omitted, not sent as an empty value.
     */
    @POST("signal/get")
    fun getSignal(
        @Query("accountId") accountId: String?,
        @Query("signalId") signalId: String?
    ): Observable<StSignalInfoBean>

    @POST("getEventsAndRookieTicket")
    fun getTradeLogs(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<EventsTicketData>

    /**
     * accountId is non-null here, unlike the other accountId queries, so the parameter is always
     * present.
     */
    @GET("strategy/discover/listAll")
    fun getRecommendStrategies(
        @Query("accountId") accountId: String
    ): Observable<StrategyRecommendAllBean>

    @GET("account/getMinFollowingAmtByTenant")
    fun getMinFollowingAmount(): Observable<StMinInvestmentBean>

    @POST("record/add")
    fun addRecord(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<BaseBean>

    @POST("trade/season/get")
    fun getSeason(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<SeasonBean>

    /**
     * Every argument is a nullable query parameter and each null one is dropped, so a call with
     * all nulls requests the path with no query string.
     */
    @GET("inAppInfo/recordClick")
    @Headers("apiVer: v1")
    fun recordInAppClick(
        @Query("token") token: String?,
        @Query("imgType") imgType: String?,
        @Query("userId") userId: String?,
        @Query("eventId") eventId: String?,
        @Query("accountId") accountId: String?
    ): Observable<BaseBean>

    @POST("inAppInfo/list")
    @Headers("apiVer: v1")
    fun getInAppInfoList(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<InAppBean>

    @POST("consult/contactus")
    fun submitContactUs(
        @QueryMap queryMap: HashMap<String, String>
    ): Observable<CSContactusData>

    /**
     * The token travels as a header here, while addEventClicks and recordInAppClick send a token
     * as a query parameter.
     */
    @POST("account/acc-margin/simplified")
    fun getAccMarginSimplified(
        @Header("token") token: String?,
        @Header("eventid") eventid: String?
    ): Observable<StAccMarginSimplifiedBean>

    @POST("userAction/updateLastActionTime")
    fun updateLastActionTime(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<BaseBean>

    @POST("userAction/hasChanges")
    fun hasUserActionChanges(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<DataObjBooleanBean>

    /**
     * imgType is an Int and is converted to its decimal string for the query.
     */
    @POST("maintenance/v2")
    fun getMaintenanceInfo(
        @Query("imgType") imgType: Int
    ): Observable<MaintenanceBean>

    @POST("strategy/offer/parse-code")
    fun parseStrategyOfferCode(
        @Body body: RequestBody?
    ): Observable<StrategyOfferParseCodeDataBean>

    @POST("rgstRealMt4Account")
    @FormUrlEncoded
    fun registerRealMt4Account(
        @FieldMap fieldMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<BaseBean>

    @GET("trading")
    fun getTrading(
        @QueryMap queryMap: HashMap<String, String>
    ): Observable<EmploymentBean>

    @POST("addressproof/withrawNeedUploadAddressProof")
    fun getNeedUploadAddressProof(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<NeedUploadAddressProofBean>

    @POST("addressproof/withrawNeedUploadIdPoaProof")
    fun getNeedUploadIdPoaProof(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<NeedUploadIdProofData>

    /**
     * eventsId is required and always sent; a null token is left out.
     */
    @POST("events/addClicksCount")
    fun addEventClicks(
        @Query("eventsId") eventsId: String,
        @Query("token") token: String?
    ): Observable<BaseBean>

    @POST("newerGiftActivity/getWBPStatus")
    fun getWbpStatus(
        @QueryMap queryMap: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<WbpStatusData>

}
