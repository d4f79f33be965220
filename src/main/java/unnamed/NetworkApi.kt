/*
 * Declares the Retrofit service contract for the app's backend: each suspend method describes one
 * HTTP endpoint, and Retrofit generates the code that builds the request and decodes the response.
 * Parameters travel in four ways: in the URL query via @Query or @QueryMap, in a form-encoded body
 * via @FieldMap, as a ready-made body via @Body, or in the path via @Path. Most results are
 * wrapped in ApiResponse, while a few decode straight into a bean such as BaseBean. Several
 * endpoints are declared twice, once with query parameters and once with a form body or a
 * different result type, so callers choose the encoding by choosing the method. Paths without a
 * leading slash resolve against the Retrofit base URL.
 */
package unnamed

import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.DataObjBooleanBean
import cn.com.torrovo.data.DataObjStringBean
import cn.com.torrovo.data.DataObjStringData
import cn.com.torrovo.data.account.AccountLevelRangesData
import cn.com.torrovo.data.account.AuthenticationStatusData
import cn.com.torrovo.data.account.BindEmailData
import cn.com.torrovo.data.account.ChangeTFAOtpData
import cn.com.torrovo.data.account.CheckPassKeyAnd2fa
import cn.com.torrovo.data.account.DeviceHistoryObj
import cn.com.torrovo.data.account.LoginDataBean
import cn.com.torrovo.data.account.NDBStatusBean
import cn.com.torrovo.data.account.PasskeyBean
import cn.com.torrovo.data.account.PasskeyBeanList
import cn.com.torrovo.data.account.RegisterJsonData
import cn.com.torrovo.data.account.SecurityStatusData
import cn.com.torrovo.data.account.TFADeviceData
import cn.com.torrovo.data.account.TFAResultData
import cn.com.torrovo.data.account.TFASettingData
import cn.com.torrovo.data.account.TFAVerificationData
import cn.com.torrovo.data.account.UploadFileData
import cn.com.torrovo.data.account.UserLogsData
import cn.com.torrovo.data.account.VerificationResult
import cn.com.torrovo.data.depositcoupon.CouponExchangeData
import cn.com.torrovo.data.depositcoupon.CouponManagerData
import cn.com.torrovo.data.depositcoupon.CouponOutDateData
import cn.com.torrovo.data.depositcoupon.CurrencyTransformData
import cn.com.torrovo.data.depositcoupon.FundDetailRetryData
import cn.com.torrovo.data.depositcoupon.NeedUploadAddressProofBean
import cn.com.torrovo.data.depositcoupon.NeedUploadAddressProofData
import cn.com.torrovo.data.depositcoupon.NeedUploadIdProofData
import cn.com.torrovo.data.depositcoupon.TransferDetailData
import cn.com.torrovo.data.discover.CalendarData
import cn.com.torrovo.data.discover.ChartCalendarDataBean
import cn.com.torrovo.data.discover.ChatRecord
import cn.com.torrovo.data.discover.Content
import cn.com.torrovo.data.discover.EconomicCalendarDataBean
import cn.com.torrovo.data.discover.EventListData
import cn.com.torrovo.data.discover.FiltersCountryData
import cn.com.torrovo.data.discover.FxStreetBaseData
import cn.com.torrovo.data.discover.FxStreetBeanList
import cn.com.torrovo.data.discover.LikeCount
import cn.com.torrovo.data.discover.LiveHistoryData
import cn.com.torrovo.data.discover.LiveInfoBean
import cn.com.torrovo.data.discover.LiveListData
import cn.com.torrovo.data.discover.NewsLetterDataBean
import cn.com.torrovo.data.discover.ProductItemDataBean
import cn.com.torrovo.data.discover.PromoData
import cn.com.torrovo.data.discover.UserChart
import cn.com.torrovo.data.discover.WebTVData
import cn.com.torrovo.data.ib.IBUrlData
import cn.com.torrovo.data.ib.InvitationsData
import cn.com.torrovo.data.init.AppVersionData
import cn.com.torrovo.data.init.ImgAdvertInfoData
import cn.com.torrovo.data.init.ImgQueryData
import cn.com.torrovo.data.init.ServerMigrationData
import cn.com.torrovo.data.kyc.PoaDataResultBean
import cn.com.torrovo.data.msg.CSAnswerData
import cn.com.torrovo.data.msg.CSConsultData
import cn.com.torrovo.data.msg.CSContactusData
import cn.com.torrovo.data.msg.CSQuestsData
import cn.com.torrovo.data.msg.ChannelKeyData
import cn.com.torrovo.data.msg.MsgInAppTypeData
import cn.com.torrovo.data.msg.NewNoticeData
import cn.com.torrovo.data.msg.NoticeSettingData
import cn.com.torrovo.data.profile.AuthConfigDataBean
import cn.com.torrovo.data.strategy.SelectAllPicBean
import cn.com.torrovo.data.trade.FreeOrdersBean
import cn.com.torrovo.data.trade.KingKongSoltData
import cn.com.torrovo.offline.webview.info.OfflineConfigData

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import kotlin.Unit

/**
 * Because every method is a suspend function, Retrofit returns the decoded body on a 2xx response
 * and throws HttpException for any other status, while connection failures surface as IOException;
 * callers have to handle both around each call.
 */
interface NetworkApi : BaseApi {

    /**
     * Although this is a POST, the login fields go into the URL query string rather than the body;
     * each map entry becomes one key=value pair whose value is converted with toString(), so an
     * Int 1 is sent as "1".
     */
    @POST("loginNew")
    suspend fun loginNew(
        @QueryMap params :HashMap<String,Any>
    ) : ApiResponse<LoginDataBean>        //登录

    /**
     * Sends every field in the query string and shares its result type, ChangeTFAOtpData, with the
     * email-code calls below.
     */
    @POST("sms/validateSmsCode")
    suspend fun validateSmsCode(
        @QueryMap params: HashMap<String, Any>
    ) : ApiResponse<ChangeTFAOtpData>

    //通过苹果或者谷歌接口回调，进行登录
    @FormUrlEncoded
    @Headers("apiVer: v2")
    @POST("thirdparty/bind")
    suspend fun bindThirdPartyAccount(
        @FieldMap params :HashMap<String,Any>
    ) : ApiResponse<LoginDataBean>

    @POST("thirdparty/bind/v2")
    suspend fun bindThirdPartyAccountV2(
        @QueryMap params :Map<String, @JvmSuppressWildcards Any?>
    ) : ApiResponse<LoginDataBean>

    @FormUrlEncoded
    @Headers("apiVer: v2")
    @POST("emailbindingPhone")
    suspend fun bindPhone(@FieldMap params :HashMap<String,Any>
    ) : ApiResponse<LoginDataBean>

    /**
     * Annotation order does not matter to Retrofit; what counts is that the header, the form
     * encoding and the POST path are all present.
     */
    @Headers("apiVer: v2")           //需要v2版本
    @FormUrlEncoded
    @POST("bindingEmail")
    suspend fun bindEmail(@FieldMap params :HashMap<String,Any>
    ) : ApiResponse<BindEmailData>



    //基础接口  基础部分
    @POST("getCopyTradingDefaultImg")
    suspend fun getCopyTradingDefaultImg(@Query("token") token : String) : ApiResponse<DataObjStringBean.Data>

    //  msg
    @POST("msg/in-app/type")
    suspend fun listInAppMessageTypes(@Query("token") token : String?) : ApiResponse<MsgInAppTypeData>

    @GET("msg/in-app/list")
    suspend fun listInAppMessages(
        @Query("token") msgArgs : String?,
        @Query("type") msgType : String?,
        @Query("page") pageNum : Int,
        @Query("size") size : Int
    ) : ApiResponse<NewNoticeData>


    @POST("msg/in-app/read/{id}")
    suspend fun readInAppMessage(@Path("id")id:String?, @Query("token") token : String?
    ) : ApiResponse<NewNoticeData>

    /**
     * The literal segment all makes this a separate fixed path from the {id} form above, with the
     * same result type.
     */
    @POST("msg/in-app/read/all")
    suspend fun readAllInAppMessages(
        @Query("token") token: String?
    ): ApiResponse<NewNoticeData>

    /**
     * Here token is non-null, unlike in the other msg calls, so it is always sent.
     */
    @GET("msg/in-app/settings/v1")
    suspend fun getInAppSettings(@Query("token") token : String) : ApiResponse<NoticeSettingData>

    /**
     * Changes one setting per call: code selects the setting and value carries its new state. A
     * null code is dropped from the URL, and ApiResponse<Any> leaves the payload untyped.
     */
    @POST("msg/in-app/settings/update/v1")
    suspend fun updateInAppSettings(@Query("token") token : String, @Query("code") code : String?, @Query("value") value : String) : ApiResponse<Any>

    //calendar
    @POST("finCalendar/list")
    suspend fun listFinCalendar(@QueryMap map : HashMap<String, Any>) : ApiResponse<CalendarData>
    /**
     * Returns BaseBean directly instead of an ApiResponse wrapper, so the converter decodes the
     * whole response body into BaseBean.
     */
    @GET("finCalendar/remind")
    suspend fun addFinCalendarRemind(@QueryMap map : HashMap<String, Any>) : BaseBean
    /**
     * Same parameter shape and return type as addFinCalendarRemind.
     */
    @GET("finCalendar/cancelRemind")
    suspend fun cancelFinCalendarRemind(@QueryMap map : HashMap<String, Any>) : BaseBean
    /**
     * Sends a bare GET with no query string.
     */
    @GET("finCalendar/areas")
    suspend fun getFinCalendarAreas() : ApiResponse<FiltersCountryData>
    /**
     * Like getFinCalendarChartData, all parameters come from the caller's map; an empty map sends
     * the request with no query string at all.
     */
    @GET("finCalendar/detail")
    suspend fun getFinCalendarDetail(@QueryMap map : HashMap<String, Any>) : ApiResponse<EconomicCalendarDataBean>
    @GET("finCalendar/chartData")
    suspend fun getFinCalendarChartData(@QueryMap map : HashMap<String, Any>) : ApiResponse<ChartCalendarDataBean>
    //账号安全检测
    @POST("user/authenticationstatus")
    suspend fun getAuthenticationStatus() : ApiResponse<AuthenticationStatusData>
    //ndb活动
    @FormUrlEncoded
    @POST("newCredit/isParticipating/v1")
    suspend fun isParticipatingNdb(@FieldMap map : HashMap<String, Any>) : ApiResponse<NDBStatusBean.Data>
    /**
     * Form-encoded like isParticipatingNdb, but the payload inside ApiResponse has BaseBean's
     * shape.
     */
    @POST("newCredit/manualExitActivity/v1")
    @FormUrlEncoded
    suspend fun exitNewCreditActivity(@FieldMap map : HashMap<String, Any>) : ApiResponse<BaseBean>
    /**
     * Form-body variant of sendEmailCode: the same endpoint gets its fields in the request body
     * rather than the URL, with key names taken from the caller's map.
     */
    @POST("email/sendEmailCode")
    @FormUrlEncoded
    suspend fun sendEmailCodeForm(@FieldMap map : HashMap<String, Any>) : ApiResponse<ChangeTFAOtpData>
    /**
     * Query-string variant; the Kotlin parameter sendOtpType is sent as bizType, and either value
     * is left out when null.
     */
    @POST("email/sendEmailCode")
    suspend fun sendEmailCode(@Query("token") token : String?,
                              @Query("bizType") sendOtpType : String?
    ) : ApiResponse<ChangeTFAOtpData>
    /**
     * Form-body variant of preValidateEmailCode, with keys taken from the map instead of fixed
     * parameter names.
     */
    @POST("email/preValidateEmailCode")
    @FormUrlEncoded
    suspend fun preValidateEmailCodeForm(@FieldMap params : HashMap<String, Any>) : ApiResponse<ChangeTFAOtpData>
    /**
     * Each of the four values is dropped from the query string when null, so passing only token
     * and code yields ?token=…&code=… with no bizType or txId.
     */
    @POST("email/preValidateEmailCode")
    suspend fun preValidateEmailCode(@Query("token") token : String?,
                                     @Query("bizType") bizType : String?,
                                     @Query("code") code : String?,
                                     @Query("txId") txId : String?
    ) : ApiResponse<ChangeTFAOtpData>
    //POA
    @FormUrlEncoded
    @POST("getData")
    suspend fun getPoaData(@FieldMap map: HashMap<String, Any>): ApiResponse<PoaDataResultBean>

    /**
     * Address upload sends form fields only; file bytes are not part of this request.
     */
    @FormUrlEncoded
    @POST("addressUpload")
    suspend fun uploadAddress(@FieldMap map: HashMap<String, Any>): ApiResponse<BaseBean>

    /**
     * Form-encoded query for image data, keyed by whatever the map holds.
     */
    @FormUrlEncoded
    @POST("img/query")
    suspend fun queryImg(@FieldMap map: HashMap<String, Any>) : ApiResponse<ImgQueryData>

    @FormUrlEncoded
    @POST("img/close")
    suspend fun closeImg(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<DataObjStringBean.Data>

    @FormUrlEncoded
    @POST("img/close")
    suspend fun requestImgClose(@FieldMap map: HashMap<String, Any>): ApiResponse<DataObjStringBean.Data>

    /**
     * Same endpoint as requestImgAdvertInfo; the two differ only in the map type they accept, and
     * the null-value rule of closeImg applies here too.
     */
    @POST("img/advert-info")
    @FormUrlEncoded
    suspend fun getImgAdvertInfo(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ApiResponse<ImgAdvertInfoData>

    @POST("img/advert-info")
    @FormUrlEncoded
    suspend fun requestImgAdvertInfo(@FieldMap params: HashMap<String, Any>) : ApiResponse<ImgAdvertInfoData>

    //app update
    @POST("apk/checkVersion")
    suspend fun checkApkVersion(@QueryMap params : HashMap<String, Any>) : ApiResponse<AppVersionData>

    /**
     * Takes no parameters and returns the Data part of SelectAllPicBean inside the wrapper.
     */
    @POST("selectAllPic/v1")
    suspend fun listSelectAllPics(): ApiResponse<SelectAllPicBean.Data>

    /**
     * Plain GET with no parameters.
     */
    @GET("customerService/getCustomerServiceDetail")
    suspend fun getCustomerServiceDetail() : ApiResponse<ChannelKeyData>

    //-----------------资讯
    //直播
    @GET("getChannelById/v1")
    suspend fun getChannelById(@Query("id")id :Long): ApiResponse<LiveInfoBean>

    /**
     * userId is non-null and always sent.
     */
    @GET("getLiveStreamList/v1")
    suspend fun getLiveStreamList(@Query("userId")userId :String): ApiResponse<LiveListData>

    /**
     * Paging is driven by curPage and offset; for example curPage 1 and offset 10 send
     * ?userId=…&curPage=1&offset=10.
     */
    @POST("getHistoryAwsLiveStreamListPage/v1")
    suspend fun getHistoryAwsLiveStreamPage(@Query("userId")userId :String,@Query("curPage")curPage :Int,@Query("offset")offset :Int): ApiResponse<LiveHistoryData>

    /**
     * The result type is Unit, so no payload is read beyond the wrapper.
     */
    @POST("awsWatchUserSignOutLiveStream/v1")
    suspend fun signOutAwsLiveStream(@Query("userId")userId :String,@Query("channelId") channelId :Long): ApiResponse<Unit>

    /**
     * All three values are non-null, so each is always present in the query string.
     */
    @POST("addAwsWatchUser/v1")
    suspend fun addAwsWatchUser(@Query("userId")userId :String,@Query("roomArn") roomArn :String,@Query("channelId") channelId :Long): ApiResponse<UserChart>

    /**
     * Uses the same userId and roomArn pair as addAwsWatchUser.
     */
    @POST("getToken/v1")
    suspend fun getChatToken(@Query("userId")userId :String,@Query("roomArn") roomArn :String):ApiResponse<DataObjStringData>

    /**
     * isLike is an Int rather than a Boolean, so it is sent as a number, and the Kotlin name
     * channelId is sent under the key id.
     */
    @POST("addAndCancelLike/v1")
    suspend fun addAndCancelLike(@Query("isLike")isLike :Int,@Query("id") channelId :Long):ApiResponse<LikeCount>

    /**
     * roomId is a Long and is sent as its decimal text.
     */
    @POST("getChatRecord/v1")
    suspend fun getChatRecord(@Query("roomId")roomId :Long):ApiResponse<ChatRecord>

    /**
     * The chat text travels in the URL query under the key ChatContent, with a capital C; Retrofit
     * percent-encodes it, so spaces and non-ASCII text are sent encoded and long messages make the
     * URL longer.
     */
    @POST("filter/v1")
    suspend fun filterChatContent(@Query("userId")userId :String,@Query("brand")brand :String,@Query("roomId") roomId :Long, @Query("ChatContent") chatContent :String):ApiResponse<Content>

    /**
     * The count comes back as a string inside DataObjStringData.
     */
    @GET("selectVideoCount/v1")
    suspend fun selectVideoCount(@Query("userId")userId :String):ApiResponse<DataObjStringData>

    //挑战赛
    @POST("events/getList")
    suspend fun listEvents(@QueryMap map : HashMap<String, Any>) : ApiResponse<EventListData>

    /**
     * A null token is omitted, while eventsId is always sent.
     */
    @POST("events/addClicksCount")
    suspend fun addEventClicksCount(@Query("eventsId") eventsId : String, @Query("token") token : String?) : ApiResponse<Unit>

    //招商赛
    @POST("promoLibrary/customiseOptIn/v1")
    suspend fun optInCustomise(@Body body : RequestBody?) : ApiResponse<BaseBean>
    /**
     * GET with no parameters.
     */
    @GET("events/getListByListStream/v1")
    suspend fun listPromoEvents() : ApiResponse<PromoData>

    /**
     * isDemoAccount is a String rather than a Boolean, so the caller decides its text form.
     */
    @GET("kingkongslot/query/v1")
    suspend fun queryKingKongSlot(@Query("userId")userId :String,
                                  @Query("mt4AccountId")mt4AccountId :String,@Query("isDemoAccount")isDemoAccount :String) :ApiResponse<KingKongSoltData>

    /**
     * The Kotlin parameter version is sent under the key osVersion, and the payload decodes as a
     * list of OfflineConfigData.
     */
    @GET("basic-api/basic-global-api/basic/h5/package/version/latest")
    suspend fun getLatestPackageVersion(
        @Query("source") source: String,
        @Query("osVersion") version: String
    ): ApiResponse<List<OfflineConfigData>>

    //twoFactor
    @GET("twoFactor/status")
    suspend fun getTwoFactorStatus(@Query("token") token : String) : ApiResponse<SecurityStatusData.Data>
    /**
     * bizType is an Int here but a String in validateTwoFactorCode, so the two calls take
     * different argument types for the same key.
     */
    @POST("twoFactor/judgeUserChangeDevice")
    suspend fun judgeUserChangeDevice(@Query("token") token : String?,
                                      @Query("bizType") bizType : Int?
    ) : ApiResponse<TFADeviceData>

    /**
     * Pins apiVer to v1 with a header, unlike the v2 calls.
     */
    @POST("userDevice/getHistory")
    @Headers("apiVer: v1")
    suspend fun getUserDeviceHistory(@Query("token") token : String?) : ApiResponse<DeviceHistoryObj>

    /**
     * The Kotlin parameter userDevice is sent under the key bizType.
     */
    @POST("twoFactor/getVerificationList")
    suspend fun getVerificationList(@Query("token") token : String?, @Query("bizType") userDevice : Int?) : ApiResponse<TFAVerificationData>

    /**
     * Query order follows declaration order (authCode, token, bizType), and null values are
     * skipped.
     */
    @POST("twoFactor/validateCode")
    suspend fun validateTwoFactorCode(@Query("authCode") authCode : String?, @Query("token") token : String?, @Query("bizType") bizType : String?) : ApiResponse<Any>

    /**
     * Form-encoded, with TFAResultData as the typed result.
     */
    @POST("twoFactor/changeBind")
    @FormUrlEncoded
    suspend fun changeTfaBind(@FieldMap params : HashMap<String, Any>) : ApiResponse<TFAResultData>

    /**
     * Sends its map in the query string together with the v2 header; unlike bindPhone it is not
     * form-encoded.
     */
    @Headers("apiVer: v2")
    @POST("twoFactor/enable")
    suspend fun enableTwoFactor(@QueryMap map : HashMap<String, Any>) : ApiResponse<Any>

    @GET("twoFactor/settings")
    suspend fun getTwoFactorSettings(@Query("token") token : String?) : ApiResponse<TFASettingData>

    /**
     * Form body plus v2 header, with an untyped ApiResponse<Any> result, the same as
     * updateFundPassword.
     */
    @FormUrlEncoded
    @POST("userset/forgetSafePwd")
    @Headers("apiVer: v2")
    suspend fun forgetSafePassword(@FieldMap map : HashMap<String, Any>) : ApiResponse<Any>

    @FormUrlEncoded
    @POST("userset/upfundpwd")
    @Headers("apiVer: v2")
    suspend fun updateFundPassword(@FieldMap map : HashMap<String, Any>) : ApiResponse<Any>

    /**
     * Sends the key userToken instead of token, as getContactUs also does.
     */
    @POST("userset/hasfundpwd")
    suspend fun hasFundPassword(@Query("userToken") userToken : String?) : ApiResponse<DataObjStringBean.Data>

    //ASK
    @POST("consult/contactus")
    suspend fun getContactUs(@Query("userToken") userToken : String) : ApiResponse<CSContactusData>

    /**
     * Map values are Strings here, while most maps in this interface take Any.
     */
    @POST("consult/quests")
    suspend fun listConsultQuests(@QueryMap params : HashMap<String, String>) : ApiResponse<CSQuestsData>

    @POST("consult/answer")
    suspend fun answerConsult(@QueryMap params : HashMap<String, String>) : ApiResponse<CSAnswerData>

    /**
     * The null-value rule described for bindThirdPartyAccountV2 applies to this nullable-valued
     * map.
     */
    @POST("consult/items")
    suspend fun listConsultItems(@QueryMap params : Map<String, @JvmSuppressWildcards Any?>) : ApiResponse<CSConsultData>

    /**
     * POST with no parameters at all.
     */
    @POST("account/serverMigrationList")
    suspend fun listServerMigrations() : ApiResponse<ServerMigrationData>

    /**
     * logContent goes into the URL query, unlike addUserLog, which sends logs as a multipart body.
     */
    @POST("consult/logContent/v1")
    suspend fun addConsultLogContent(@Query("token") token : String, @Query("logContent") logContent : String) : ApiResponse<UserLogsData>

    //******************************************************************************************
    //passkey
    @POST("passKey/hasSet")
    suspend fun hasPasskey(@QueryMap params : Map<String, String>) : ApiResponse<CheckPassKeyAnd2fa>

    @POST("passKey/getRegisterData")
    suspend fun getRegisterData(@QueryMap params : Map<String, String>?) : ApiResponse<RegisterJsonData>

    @POST("passKey/saveRegister")
    suspend fun saveRegisterPasskey(@QueryMap params : Map<String, String>?) : ApiResponse<VerificationResult>

    @POST("passKey/updateDisplayName")
    suspend fun updatePasskeyDisplayName(@QueryMap params : Map<String, String>) : ApiResponse<PasskeyBean>

    @POST("passKey/list")
    suspend fun listPasskeys(@QueryMap params : Map<String, String>) : ApiResponse<PasskeyBeanList>

    /**
     * Returns a PasskeyBean, the same type as updatePasskeyDisplayName.
     */
    @POST("passKey/delete")
    suspend fun deletePasskey(@QueryMap params : Map<String, String>) : ApiResponse<PasskeyBean>

    /**
     * Shares the VerificationResult type with saveRegisterPasskey.
     */
    @POST("passKey/validate")
    suspend fun validatePasskey(@QueryMap params : Map<String, String>) : ApiResponse<VerificationResult>

    @POST("passKey/sendEmailCode")
    suspend fun sendPasskeyEmailCode(@Query("token") token: String?): ApiResponse<Any>

    /**
     * Either value is omitted from the URL when null.
     */
    @POST("passKey/validateEmailCode")
    suspend fun validatePasskeyEmailCode(@Query("code") code : String?, @Query("token") token : String?) : ApiResponse<Any>
    //*********************************NDB，discover**************************************************************************
    @FormUrlEncoded
    @POST("getTelSms")
    suspend fun getTelSms(@FieldMap params : HashMap<String, Any>) : ApiResponse<ChangeTFAOtpData>

    //coupon
    @POST("usercoupon/list")
    @FormUrlEncoded
    suspend fun listCoupons(@FieldMap params : HashMap<String, Any>) : ApiResponse<CouponManagerData>

    /**
     * Same form shape and result type as listCoupons.
     */
    @POST("usercoupon/usedOrOut")
    @FormUrlEncoded
    suspend fun checkCouponUsedOrOut(@FieldMap params : HashMap<String, Any>) : ApiResponse<CouponManagerData>

    @POST("usercoupon/exchange")
    suspend fun exchangeCoupon(@QueryMap params : HashMap<String, Any>) : ApiResponse<CouponExchangeData>

    /**
     * ApiResponse<*> is a star projection, so callers can inspect the wrapper but can read the
     * payload only as Any?; releaseCoupon, agreeInviteCoupon and withdrawInvite behave the same.
     */
    @POST("usercoupon/activateCoupon")
    suspend fun activateCoupon(@QueryMap params : HashMap<String, Any>): ApiResponse<*>

    @POST("usercoupon/releaseCoupon")
    suspend fun releaseCoupon(@QueryMap params : HashMap<String, Any>): ApiResponse<*>

    /**
     * Decodes straight into BaseBean rather than an ApiResponse.
     */
    @POST("usercoupon/useLossCoupon")
    suspend fun useLossCoupon(@QueryMap params : HashMap<String, Any>) : BaseBean

    @POST("invite/coupon")
    suspend fun getInviteCoupon(@Query("userId") userId : String) : ApiResponse<CouponOutDateData>

    @POST("invite/coupon/agree")
    suspend fun agreeInviteCoupon(@QueryMap params : HashMap<String, Any>): ApiResponse<*>

    @POST("invite/withdraw")
    suspend fun withdrawInvite(@QueryMap params : HashMap<String, Any>): ApiResponse<*>

    //newsletter
    @POST("newsletter/list")
    suspend fun listNewsletters(@QueryMap params : HashMap<String, Any>): ApiResponse<NewsLetterDataBean>

    /**
     * Decodes into BaseBean directly, as addWebtvRecord and addProductRecord do.
     */
    @POST("newsletter/addrecord")
    suspend fun addNewsletterRecord(@QueryMap params : HashMap<String, Any>): BaseBean

    //analyses
    @POST("analyses/list")
    suspend fun listAnalyses(@QueryMap params : HashMap<String, Any>): ApiResponse<NewsLetterDataBean>

    //Discover module(Activity/webTV/Insight)
    //webtv
    @POST("webtv/list")
    suspend fun listWebtv(@QueryMap params : HashMap<String, Any>) : ApiResponse<WebTVData>

    /**
     * String-only map, as in the product calls.
     */
    @POST("webtv/addrecord")
    suspend fun addWebtvRecord(@QueryMap params : HashMap<String, String>) : BaseBean

    //product
    @POST("product/listRelatedItems")
    suspend fun listRelatedProducts(@QueryMap params : HashMap<String, String>) : ApiResponse<ProductItemDataBean>

    @POST("product/record")
    suspend fun addProductRecord(@QueryMap params : HashMap<String, String>) : BaseBean

    /**
     * A null token is left out of the query string.
     */
    @POST("getIbpUrl")
    suspend fun getIbpUrl(@Query("token") token: String?): ApiResponse<IBUrlData>


    //***************************************电子合约************************************************
    @POST("hgw/account-api/outer/app/accountUnlimitedLeverage/getConciseOpenULConfigByAccount")
    suspend fun getConciseOpenULConfig(@Body params : RequestBody?) : ApiResponse<AccountLevelRangesData>


    //fxstreets
    @POST("news/getHistorylist")
    @Headers("apiVer: v2")
    suspend fun getNewsHistory(@Query("startTime") startTime: String,
                               @Query("pageSize") pageSize: Int,
                               @Query("nextKey") nextKey: String): ApiResponse<FxStreetBeanList>

    /**
     * The payload is a plain list inside ApiResponse, with no paging parameters.
     */
    @GET("news/getLatestlist")
    suspend fun listLatestNews(): ApiResponse<List<FxStreetBaseData>>

    @POST("getRefereeInfo")
    @FormUrlEncoded
    suspend fun getRefereeInfo(@FieldMap params : HashMap<String, Any>): ApiResponse<InvitationsData>

    /**
     * Form-encoded, with the payload shaped as BaseBean.
     */
    @POST("synchroDemo")
    @FormUrlEncoded
    suspend fun synchronizeDemo(@FieldMap params : HashMap<String, Any>): ApiResponse<BaseBean>

    /**
     * Same path as withdrawAddressProofBean: this one sends only token and wraps the result in
     * ApiResponse, while the other sends any map and decodes the body straight into
     * NeedUploadAddressProofBean.
     */
    @POST("addressproof/withrawNeedUploadAddressProof")
    suspend fun withdrawAddressProof(@Query("token") token: String?): ApiResponse<NeedUploadAddressProofData>
    //获取地址证明状态
    @POST("addressproof/withrawNeedUploadAddressProof")
    suspend fun withdrawAddressProofBean(@QueryMap params : HashMap<String, Any>): NeedUploadAddressProofBean

    /**
     * Form-encoded with a star-projected result, so only the wrapper is typed.
     */
    @POST("updateIdOrAddressProof")
    @FormUrlEncoded
    suspend fun updateIdOrAddressProof(@FieldMap params : HashMap<String, Any>): ApiResponse<*>

    //身份地址
    @POST("addressproof/withrawNeedUploadIdPoaProof")
    suspend fun withdrawIdPoaProof(@QueryMap params : HashMap<String, Any>): NeedUploadIdProofData

    /**
     * Same endpoint as withdrawIdPoaProof, but this one sends only token and reads the Data part
     * through ApiResponse.
     */
    @POST("addressproof/withrawNeedUploadIdPoaProof")
    suspend fun withdrawIdProof(@Query("token") token: String?): ApiResponse<NeedUploadIdProofData.Data>

    /**
     * Pins apiVer to v1 and sends its map as query parameters.
     */
    @POST("fund/fundDetailsRetry")
    @Headers("apiVer: v1")
    suspend fun retryFundDetails(@QueryMap params : HashMap<String, Any>): ApiResponse<FundDetailRetryData>

    /**
     * Query-map POST returning TransferDetailData.
     */
    @POST("fund/transferDetail/v1")
    suspend fun getTransferDetail(@QueryMap params : HashMap<String, Any>): ApiResponse<TransferDetailData>

    //上传文件
    @POST("file/fileUpload")
    suspend fun uploadFile(@Body body : MultipartBody?) : ApiResponse<UploadFileData>

    //上传日志
    @POST("userLogs/addLog")
    suspend fun addUserLog(@Body body : MultipartBody?) : ApiResponse<UserLogsData>

    @POST("notificationMarketing/clickCnt/update")
    suspend fun updateMarketingClickCount(@Body body : RequestBody?): ApiResponse<*>

    //电子票功能
    @POST("stockActivity/closeStock/v1")
    suspend fun closeStock(@QueryMap body : HashMap<String, Any>) : BaseBean

    //已领电子票详情
    @POST("stockActivity/stockListDetail")
    suspend fun getStockListDetail(@QueryMap body : HashMap<String, Any>) : FreeOrdersBean

    //货币转化
    @POST("currencyTransform")
    suspend fun transformCurrency(@QueryMap body : HashMap<String, Any>): ApiResponse<CurrencyTransformData.Data>

    //CFD get AuthConfig
    @POST("get-auth-config")
    @FormUrlEncoded
    suspend fun getAuthConfig(@FieldMap map: HashMap<String, Any>): ApiResponse<AuthConfigDataBean>

    /**
     * Decodes straight into BaseBean, with the map sent as query parameters.
     */
    @POST("accountBalance/negativeReset")
    suspend fun resetNegativeBalance(@QueryMap body : HashMap<String, Any>): BaseBean

    /**
     * Decodes straight into DataObjBooleanBean rather than an ApiResponse wrapper.
     */
    @POST("accountBalance/checkReset")
    suspend fun checkAccountReset(@QueryMap body : HashMap<String, Any>): DataObjBooleanBean

    //模拟账户 平台/账户类型/币种（开模拟账户页）
    @POST("/hgw/account-api/bsn/accountType/getAccountTypesDemoApp")
    suspend fun getPlatFormAccountTypeCurrency(@Body params: HashMap<String, Any?>): ApiResponse<ArrayList<cn.com.torrovo.data.account.PlatFormAccountDataOld.Obj>?>

    //同名账户查询
    @POST("hgw/account-api/bsn/openAccount/checkAccount")
    suspend fun sameNameAccountQuery(@Body body: RequestBody?): ApiResponse<cn.com.torrovo.data.account.SameNameQueryObj?>

    //模拟账户修改/重置
    @POST("hgw/account-api/bsn/openAccount/editDemoAccount")
    suspend fun editAccount(@Body body: RequestBody?): ApiResponse<Any?>

    //参加交易大赛活动
    @POST("hgw/account-api/bsn/campaign/optIn")
    suspend fun optInCampaign(@Body body: RequestBody?): ApiResponse<Any?>
}
