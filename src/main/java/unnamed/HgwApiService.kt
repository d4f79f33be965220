/*
 * Declares, for Retrofit, the HTTP endpoints under the hgw prefix: card and 3-D Secure, security
 * OTP, earn, user profile, registration and verification, wallet, trade account and payment-fund
 * calls. Each method only describes a request, and Retrofit builds it from the verb, the path and
 * the @Body, @Query, @QueryMap or multipart parameters. Suspend methods mostly return the parsed
 * reply as ApiResponse<T>. The Observable and Single methods need an RxJava 2 call adapter and
 * send nothing until subscribed. Many paths are declared two to four times with different result
 * models, so one server reply is parsed into several classes and a change to it must be mirrored
 * in each. The interface holds no state and sets no call order of its own.
 */
package unnamed

import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.DataObjStringBean
import cn.com.torrovo.data.DataObjStringData
import cn.com.torrovo.data.DataOfBoolean
import cn.com.torrovo.data.DataOfIntBean
import cn.com.torrovo.data.ResultOfBoolean
import cn.com.torrovo.data.account.AccoSelectData
import cn.com.torrovo.data.account.AccoSelectObj
import cn.com.torrovo.data.account.AccountBean
import cn.com.torrovo.data.account.AccountDetail
import cn.com.torrovo.data.account.AccountHomeData
import cn.com.torrovo.data.account.AccountItem
import cn.com.torrovo.data.account.AccountObjBean
import cn.com.torrovo.data.account.AccountOpeningGuideBean
import cn.com.torrovo.data.account.AccountOpeningGuideObj
import cn.com.torrovo.data.account.AccountsEquities
import cn.com.torrovo.data.account.AsicQuestionData
import cn.com.torrovo.data.account.AuditQuestionData
import cn.com.torrovo.data.account.AuditQuestionObjData
import cn.com.torrovo.data.account.AuditStatusData
import cn.com.torrovo.data.account.BffUserFinancialBean
import cn.com.torrovo.data.account.BitEmailBindBean
import cn.com.torrovo.data.account.ChangeUserInfoData
import cn.com.torrovo.data.account.ChangeUserInfoSuccessBean
import cn.com.torrovo.data.account.CheckEmailExistBean
import cn.com.torrovo.data.account.CheckEmailExistData
import cn.com.torrovo.data.account.CheckVirtualAccountBean
import cn.com.torrovo.data.account.DemoAccountItem
import cn.com.torrovo.data.account.EmailBindObj
import cn.com.torrovo.data.account.EmploymentBean
import cn.com.torrovo.data.account.EmploymentQuestionObj
import cn.com.torrovo.data.account.ForgetPwdVerificationBean
import cn.com.torrovo.data.account.ForgetPwdVerificationCodeObj
import cn.com.torrovo.data.account.GetProcessData
import cn.com.torrovo.data.account.GetVerificationCodeBean
import cn.com.torrovo.data.account.GetVerificationCodeObj
import cn.com.torrovo.data.account.KycAuditStatusObj
import cn.com.torrovo.data.account.KycFunctionPermissionObj
import cn.com.torrovo.data.account.KycGuidanceLevelData
import cn.com.torrovo.data.account.KycVerifyLevelDataBean
import cn.com.torrovo.data.account.KycVerifyLevelObj
import cn.com.torrovo.data.account.LoginNewBean
import cn.com.torrovo.data.account.LoginObjBean
import cn.com.torrovo.data.account.MT4AccountTypeBean
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.account.NewChangeTFAOtpBean
import cn.com.torrovo.data.account.NewChangeTFAOtpData
import cn.com.torrovo.data.account.OpenWalletBean
import cn.com.torrovo.data.account.OpenWalletObj
import cn.com.torrovo.data.account.PersonalInfoObj
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatformTypeObj
import cn.com.torrovo.data.account.PlatformTypeTitleData
import cn.com.torrovo.data.account.RealAccountCacheBean
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.data.account.ResetAccountDetail
import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.data.account.SameNameQueryObj
import cn.com.torrovo.data.account.SaveProcessData
import cn.com.torrovo.data.account.SelectCountryCodeBean
import cn.com.torrovo.data.account.SelectCountryNumberBean
import cn.com.torrovo.data.account.SelectCountryNumberObj
import cn.com.torrovo.data.account.SelectNationalityObj
import cn.com.torrovo.data.account.SendEmailToCrmData
import cn.com.torrovo.data.account.SmsChannelsBean
import cn.com.torrovo.data.account.SumSubAccessTokenData
import cn.com.torrovo.data.account.SumSubJumpBean
import cn.com.torrovo.data.account.ThirdPartyLoginBean
import cn.com.torrovo.data.card.CardBindData
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.card.CardInfoUrlData
import cn.com.torrovo.data.card.CardLimitData
import cn.com.torrovo.data.card.CardManagerResultBean
import cn.com.torrovo.data.card.CardNoticeBean
import cn.com.torrovo.data.card.CardOpenAddressBean
import cn.com.torrovo.data.card.CardOperateData
import cn.com.torrovo.data.card.CardOperationHistoryResultBean
import cn.com.torrovo.data.card.CardPayOrderData
import cn.com.torrovo.data.card.CardPaySettingData
import cn.com.torrovo.data.card.CardProgressResultBean
import cn.com.torrovo.data.card.CardSupplementAddressBean
import cn.com.torrovo.data.card.CardTotalUSDTAvailableBalanceData
import cn.com.torrovo.data.card.CardUpdatePaymentSettingData
import cn.com.torrovo.data.card.CardVerifyStateData
import cn.com.torrovo.data.card.DeviceReportResult
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.card.OpenCardVerifiedResultBean
import cn.com.torrovo.data.card.SubmitCardResultBean
import cn.com.torrovo.data.card.UpgradeCardBean
import cn.com.torrovo.data.depositcoupon.ManageFundsBean
import cn.com.torrovo.data.depositcoupon.ManageFundsDetailsBean
import cn.com.torrovo.data.depositcoupon.NeedH5WithdrawBean
import cn.com.torrovo.data.depositcoupon.NeedH5WithdrawData
import cn.com.torrovo.data.depositcoupon.QueryUserIsProclientData
import cn.com.torrovo.data.depositcoupon.TransferAccountListObj
import cn.com.torrovo.data.depositcoupon.UserAccountData
import cn.com.torrovo.data.init.BasicMyProfileObj
import cn.com.torrovo.data.init.CheckDepositStatusBean
import cn.com.torrovo.data.init.CollectDataBean
import cn.com.torrovo.data.init.CollectDataData
import cn.com.torrovo.data.init.CollectDataObj
import cn.com.torrovo.data.init.StIsShowBean
import cn.com.torrovo.data.kyc.KycAddressBean
import cn.com.torrovo.data.kyc.KycPoiDataResultBean
import cn.com.torrovo.data.kyc.KycPoiProofResultBean
import cn.com.torrovo.data.kyc.KycSumsubJumpResultBean
import cn.com.torrovo.data.kyc.KycSumsubTokenBean
import cn.com.torrovo.data.kyc.LastIdentifiyProofResultObjBean
import cn.com.torrovo.data.kyc.UploadFileResultBean
import cn.com.torrovo.data.profile.LanguageObjBean
import cn.com.torrovo.data.profile.TelegramGetBotBean
import cn.com.torrovo.data.profile.TelegramGetBotIdObjBean
import cn.com.torrovo.data.profile.UserSettingObjBean
import cn.com.torrovo.data.trade.LeverageBean
import cn.com.torrovo.data.wallet.AccountFlagData
import cn.com.torrovo.data.wallet.KYCLevelInfoData
import cn.com.torrovo.data.wallet.QueryEarnProductData
import cn.com.torrovo.data.wallet.ShowOverviewEarnData
import cn.com.torrovo.data.wallet.WalletAssetFlowResBean
import cn.com.torrovo.data.wallet.WalletCryptoCurrencyApiData
import cn.com.torrovo.data.wallet.WalletFiatCurrencyApiData
import cn.com.torrovo.data.wallet.WalletHomeData
import cn.com.torrovo.data.wallet.WalletHomeEarnData
import cn.com.torrovo.ui.card.otp.data.OTPSendResponseBean
import cn.com.torrovo.ui.card.otp.data.OTPVerifyResponseBean
import cn.com.torrovo.ui.card.otp.data.SecurityVerifyBean
import cn.com.torrovo.ui.card.otp.data.UserLiveInformationBindingApplyData

import com.google.gson.JsonObject

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import cn.com.torrovo.data.account.SaveProcessObj

interface HgwApiService : BaseApi {

    /**
     * The JsonObject goes through the configured converter. The data is typed Any, so a caller
     * that needs fields from the reply must cast or re-parse it rather than read a model.
     */
    @POST("hgw/card-api/cp/api/identityProof/app/verificationV2")
    suspend fun verificationV2(@Body body: JsonObject?): ApiResponse<Any>

    @POST("hgw/card-api/cp/api/identityProof/app/attach_new_document")
    suspend fun attachNewDocument(@Body body: JsonObject?): ApiResponse<Any>

    /**
     * The three-ds/app calls below share one base path. Reject, verify and the pending-order query
     * all type their data as CardPayOrderData, so one model parses all three replies and a change
     * to that shape touches each of them.
     */
    @POST("hgw/wallet-api/capi/v1/card/three-ds/app/auth/reject")
    suspend fun rejectThreeDsAuth(@Body body: JsonObject?): ApiResponse<CardPayOrderData>

    @POST("hgw/wallet-api/capi/v1/card/three-ds/app/auth/status")
    suspend fun getThreeDsAuthStatus(@Body body: JsonObject?): ApiResponse<CardVerifyStateData>

    /**
     * The star projection lets callers read the data only as Any?, so there is no typed result to
     * inspect.
     */
    @POST("hgw/wallet-api/capi/v1/card/three-ds/app/homepage/report")
    suspend fun reportThreeDsHomepage(@Body body: JsonObject?): ApiResponse<*>

    /**
     * Takes no parameters, so the POST carries an empty body and nothing from the caller's
     * arguments narrows the query.
     */
    @POST("hgw/wallet-api/capi/v1/card/three-ds/app/orders/pending")
    suspend fun getPendingOrders(): ApiResponse<CardPayOrderData>

    @POST("hgw/wallet-api/capi/v1/card/three-ds/app/auth/verify")
    suspend fun verifyThreeDsAuth(@Body body: JsonObject?): ApiResponse<CardPayOrderData>

    @POST("hgw/wallet-api/capi/v1/card/three-ds/app/device/report")
    suspend fun reportDevice(@Body body: JsonObject?): ApiResponse<DeviceReportResult>

    @POST("hgw/wallet-api/capi/v1/card/three-ds/app/order/read")
    suspend fun readThreeDsOrder(@Body body: JsonObject?): ApiResponse<Any>

    @POST("hgw/wallet-api/capi/v1/card/transaction/item")
    suspend fun getTransactionItem(@Body params: JsonObject?): ApiResponse<CardOperateData>

    /**
     * card/home is a POST with a JsonObject body, while wallet-home-card-info below is a
     * parameterless GET. Both parse into CardInfoData, so that model has to cover both replies.
     */
    @POST("hgw/wallet-api/capi/v1/card/home")
    suspend fun getCardHome(@Body params: JsonObject?): ApiResponse<CardInfoData>

    @GET("hgw/wallet-api/capi/v1/card/wallet-home-card-info")
    suspend fun getWalletHomeCardInfo(): ApiResponse<CardInfoData>

    /**
     * Retrofit appends the Int as a query parameter, so step = 2 requests
     * verificationV2/app/getData?step=2. The data is nullable, and callers must handle a reply
     * that carries none.
     */
    @GET("hgw/card-api/cp/api/verificationV2/app/getData")
    suspend fun getPoiData(@Query("step") step: Int): ApiResponse<KycPoiDataResultBean?>

    @GET("hgw/card-api/cp/api/identityProof/app/getAllLastProof")
    suspend fun getAllLastProof(): ApiResponse<KycPoiProofResultBean?>

    @POST("hgw/wallet-api/capi/v1/card/apply/has-complete-address-info")
    suspend fun hasCompleteAddressInfo(): ApiResponse<KycAddressBean>

    /**
     * Any? data allows a successful reply with no data at all. This call sits under the same
     * card-api identityProof path as verificationV2 and attachNewDocument.
     */
    @POST("hgw/card-api/cp/api/identityProof/app/updateUserIdAddress")
    suspend fun updateUserIdAddress(@Body body: JsonObject?): ApiResponse<Any?>

    @POST("hgw/wallet-api/capi/v1/card/apply/submit-kyc-audit")
    suspend fun applyKycAudit(@Body body: JsonObject?): ApiResponse<Any>

    @POST("hgw/wallet-api/capi/v1/card/apply/complete-user-address")
    suspend fun completeUserAddress(@Body body: JsonObject?): ApiResponse<CardOpenAddressBean>

    /**
     * freeze and unfreeze take the same JsonObject? parameter and return untyped data. Which card
     * is acted on depends only on what the caller puts in the body.
     */
    @POST("hgw/wallet-api/capi/v1/card/freeze")
    suspend fun freezeCard(@Body body: JsonObject?): ApiResponse<Any>

    @POST("hgw/wallet-api/capi/v1/card/unfreeze")
    suspend fun unfreezeCard(@Body body: JsonObject?): ApiResponse<Any>

    @POST("hgw/wallet-api/capi/v1/card/operate-list")
    suspend fun getOperateList(@Body body: JsonObject?): ApiResponse<CardOperationHistoryResultBean>

    @POST("hgw/wallet-api/capi/v1/card/query-sensitive-info")
    suspend fun queryCardSensitiveInfo(@Body body: JsonObject?): ApiResponse<CardInfoUrlData>

    /**
     * Sends an empty POST but shares CardOpenAddressBean with completeUserAddress, so that model
     * parses both replies.
     */
    @POST("hgw/wallet-api/capi/v1/card/apply/switch-lite-card")
    suspend fun switchLiteCard(): ApiResponse<CardOpenAddressBean>

    @POST("hgw/wallet-api/capi/v1/card/base-info")
    suspend fun getCardBaseInfo(@Body body: JsonObject?): ApiResponse<CardManagerResultBean>

    @POST("hgw/wallet-api/capi/v1/card/customer/query-audit-progress")
    suspend fun queryAuditProgress(@Body body: JsonObject?): ApiResponse<CardProgressResultBean>

    @POST("hgw/wallet-api/capi/v1/card/payment/limit/query-payment-limit")
    suspend fun queryPaymentLimit(@Body body: JsonObject?): ApiResponse<CardLimitData>

    @POST("hgw/wallet-api/capi/v1/card/customer/updatePaymentSetting")
    suspend fun updatePaymentSetting(@Body body: JsonObject?): ApiResponse<CardUpdatePaymentSettingData>

    @GET("hgw/wallet-api/capi/v1/card/payment/account/total-available-balance")
    suspend fun getTotalAvailableBalance(): ApiResponse<CardTotalUSDTAvailableBalanceData>

    @POST("hgw/wallet-api/capi/v1/card/apply/query-card-tier-benefits")
    suspend fun queryCardTierBenefits(@Body body: JsonObject?): ApiResponse<OpenCardBean>

    @POST("hgw/wallet-api/capi/v1/card/apply/submit-card-apply")
    suspend fun submitCardApply(@Body body: JsonObject?): ApiResponse<SubmitCardResultBean>

    @POST("hgw/wallet-api/capi/v1/card/apply/query-user-address-info")
    suspend fun queryUserAddressInfo(): ApiResponse<CardSupplementAddressBean>

    @POST("hgw/wallet-api/capi/v1/card/apply/query-referral-verify-result")
    suspend fun queryReferralVerifyResult(@Body body: JsonObject?): ApiResponse<OpenCardVerifiedResultBean>

    @POST("hgw/wallet-api/capi/v1/card/upgrade/query-card-upgrade-result")
    suspend fun queryCardUpgradeResult(@Body body: JsonObject?): ApiResponse<UpgradeCardBean>

    /**
     * The setting is read here as CardPaySettingData, while updatePaymentSetting replies with
     * CardUpdatePaymentSettingData. A save therefore does not hand back the model that this query
     * returns.
     */
    @POST("hgw/wallet-api/capi/v1/card/customer/queryPaymentSetting")
    suspend fun queryPaymentSetting(@Body params: JsonObject?): ApiResponse<CardPaySettingData>

    /**
     * notRead parses CardNoticeBean, while read below returns untyped Any data.
     */
    @POST("hgw/wallet-api/capi/v1/message-notify/notRead")
    suspend fun getNotReadMessages(@Body body: JsonObject?): ApiResponse<CardNoticeBean>

    @POST("hgw/wallet-api/capi/v1/message-notify/read")
    suspend fun readMessageNotify(@Body body: JsonObject?): ApiResponse<Any>

    /**
     * RequestBody arguments skip the converter: Retrofit sends their bytes and Content-Type
     * exactly as the caller built them, unlike the JsonObject bodies above. As an Observable, this
     * sends a new request on each subscription, so subscribing twice posts twice.
     */
    @POST("hgw/superapp-api/api/v1/bff/user-profile/query")
    fun queryBffUserProfile(@Body params: RequestBody?): Observable<BffUserFinancialBean>

    @GET("hgw/user-api/bsn/verification/getData")
    fun getVerificationDataRx(@QueryMap params: HashMap<String, Any>): Observable<RealAccountCacheBean>

    /**
     * applySecurityVerify, standardVerify and sendOtpMessage share the security-client-api
     * src/center path. Each one types its reply with a model from the card otp data package.
     */
    @POST("hgw/security-client-api/api/src/center/applySecurityVerify")
    suspend fun applySecurityVerify(@Body body: JsonObject?): ApiResponse<SecurityVerifyBean>

    @POST("hgw/security-client-api/bsn/userLiveInformationBinding/saveUserLiveInformationBinding")
    suspend fun saveUserLiveInformationBinding(@Body body: JsonObject?): ApiResponse<*>

    @POST("hgw/security-client-api/bsn/userLiveInformationBinding/selectByUserIdAndDeviceId")
    suspend fun selectByUserIdAndDeviceId(@Body body: JsonObject?): ApiResponse<CardBindData>

    @POST("hgw/security-client-api/bsn/userLiveInformationBinding/apply")
    suspend fun applyUserLiveInformationBinding(@Body body: JsonObject?): ApiResponse<UserLiveInformationBindingApplyData>

    @POST("hgw/security-client-api/api/src/center/standardVerify")
    suspend fun standardVerify(@Body body: JsonObject?): ApiResponse<OTPVerifyResponseBean>

    @POST("hgw/security-client-api/api/src/center/sendMessage")
    suspend fun sendOtpMessage(@Body body: JsonObject?): ApiResponse<OTPSendResponseBean>


    /**
     * show-overview-earn and show-entrance are separate GETs parsed into the same
     * ShowOverviewEarnData, so that model must hold the fields of both replies.
     */
    @GET("hgw/earn-api/capi/earn/home/show-overview-earn")
    suspend fun getShowOverviewEarn(): ApiResponse<ShowOverviewEarnData>

    @GET("hgw/earn-api/capi/earn/home/show-entrance")
    suspend fun getShowOverviewEarnEntrance(): ApiResponse<ShowOverviewEarnData>

    /**
     * currency is a required String, sent as ?currency=<value> and URL-encoded by Retrofit, so
     * spaces or '&' in it cannot split the query. The data is a List.
     */
    @GET("hgw/earn-api/capi/earn/product/queryByCurrency")
    suspend fun queryEarnProduct(@Query("currency") currency: String): ApiResponse<List<QueryEarnProductData>>

    @Multipart
    @POST("hgw/user-api/bsn/userForum/update")
    suspend fun updateUserForum(@PartMap params: HashMap<String, RequestBody>): ApiResponse<PersonalInfoObj?>

    @Multipart
    @POST("hgw/user-api/bsn/userForum/update")
    suspend fun updateUserForumWithFile(@Part headPicFile: MultipartBody.Part, @QueryMap params: HashMap<String, Any>): ApiResponse<PersonalInfoObj?>

    @GET("hgw/user-api/bsn/userForum/getUserForum")
    suspend fun getUserForum(): ApiResponse<PersonalInfoObj?>

    /**
     * registration/register is also declared as registerAccountRx and registerUser. Both
     * Observable forms read LoginNewBean, while the suspend form reads ApiResponse<LoginObjBean>.
     */
    @POST("hgw/user-api/bsn/registration/register")
    fun registerAccount(@Body params: RequestBody?): Observable<LoginNewBean>

    /**
     * sendVerificationCode is declared four times in this interface with four result shapes:
     * ForgetPwdVerificationBean, GetVerificationCodeBean, GetVerificationCodeObj and
     * ForgetPwdVerificationCodeObj. Keep them in step when the response changes.
     */
    @POST("hgw/user-api/bsn/sms/sendVerificationCode")
    fun sendSmsCodeForgetPwd(@Body params: RequestBody?): Observable<ForgetPwdVerificationBean>


    /**
     * Parses into ForgetPwdVerificationBean, the same class as sendSmsCodeForgetPwd, so the SMS
     * and email replies must keep one shape for that model.
     */
    @POST("hgw/user-api/bsn/email/sendEncEmailVerificationCode")
    fun sendEncryptedEmailCode(@Body params: RequestBody?): Observable<ForgetPwdVerificationBean>


    /**
     * validateSmsCodeRx further down has the same path, RequestBody parameter and
     * Observable<BaseBean> result as this method.
     */
    @POST("hgw/user-api/bsn/sms/validateVerificationCode")
    fun validateSmsCode(@Body params: RequestBody?): Observable<BaseBean>


    /**
     * The Rx form parses the whole reply as AccountOpeningGuideBean, and the suspend form below
     * types its data as AccountOpeningGuideObj. Both send an empty POST.
     */
    @POST("hgw/user-api/bsn/guide/accountOpeningGuide")
    fun getAccountOpeningGuideRx(): Observable<AccountOpeningGuideBean>

    @POST("hgw/user-api/bsn/guide/accountOpeningGuide")
    suspend fun getAccountOpeningGuide(): ApiResponse<AccountOpeningGuideObj>


    /**
     * The suspend form getEmploymentQuestions further down reads this same POST's data as a
     * MutableList<EmploymentQuestionObj>.
     */
    @POST("hgw/user-api/bsn/api/question/employmentFinance")
    fun getEmploymentQuestionsRx(): Observable<EmploymentBean>


    /**
     * POSTs a caller-built body to verification/process, the same endpoint used by
     * getRealAccountCache, getVerificationProcess and saveStepData, each with its own result
     * model. As a Single, it emits exactly one SaveProcessData or an error.
     */
    @POST("hgw/user-api/bsn/verification/process")
    fun getVerificationProcessRx(@Body body: RequestBody?): Single<SaveProcessData>


    /**
     * Sends the same verification/getData GET as getVerificationDataRx, with the map entries as
     * query keys, but parses the reply as GetProcessData.
     */
    @GET("hgw/user-api/bsn/verification/getData")
    fun getProcessData(@QueryMap params: HashMap<String, Any>): Single<GetProcessData>


    /**
     * A leading slash makes Retrofit resolve the path from the host root and drop any path in the
     * base URL. With a base URL ending in /app/, hgw/x becomes host/app/hgw/x, while /hgw/x
     * becomes host/hgw/x.
     */
    @GET("/hgw/user-api/bsn/switch/isShowSt")
    fun getShowStStatus(): Observable<StIsShowBean>


    /**
     * The Rx form parses MT4AccountTypeBean, and the suspend form below types its data as
     * MT4AccountTypeObj. Both take a caller-built RequestBody.
     */
    @POST("hgw/user-api/bsn/crm/getMt4AccountApplyType")
    fun getMt4AccountApplyTypeRx(@Body body: RequestBody?): Observable<MT4AccountTypeBean>

    @POST("hgw/user-api/bsn/crm/getMt4AccountApplyType")
    suspend fun getMt4AccountApplyType(@Body body: RequestBody?): ApiResponse<MT4AccountTypeObj>


    @POST("hgw/user-api/bsn/user/clientProfile")
    suspend fun getClientProfile(): ApiResponse<BasicMyProfileObj>


    @POST("hgw/user-api/bsn/user/profile/myVerificationCenter")
    suspend fun getMyVerificationCenter(): ApiResponse<KycAuditStatusObj>


    @POST("hgw/user-api/bsn/registration/register")
    fun registerAccountRx(@Body params: RequestBody?): Observable<LoginNewBean>


    @POST("hgw/wallet-api/cp/api/wallet/create-wallet-account")
    suspend fun createWalletAccount(): ApiResponse<String?>


    @GET("hgw/wallet-api/cp/api/wallet/list-crypto-currency")
    suspend fun listCryptoCurrency(): ApiResponse<List<WalletCryptoCurrencyApiData>>


    @GET("hgw/wallet-api/cp/api/wallet/list-fiat-currency")
    suspend fun listFiatCurrency(): ApiResponse<List<WalletFiatCurrencyApiData>>


    @GET("hgw/wallet-api/cp/api/wallet/level-info")
    suspend fun getWalletLevelInfo(): ApiResponse<KYCLevelInfoData>


    @GET("hgw/wallet-api/cp/api/wallet/base-info")
    suspend fun getWalletBaseInfo(): ApiResponse<AccountFlagData>

    /**
     * home-overview and home-funding are different paths that both parse into WalletHomeData, so
     * that model has to carry each reply's fields.
     */
    @POST("hgw/wallet-api/cp/api/wallet/home-overview")
    suspend fun getWalletHomeOverview(@Body body: JsonObject?): ApiResponse<WalletHomeData>

    @POST("hgw/wallet-api/cp/api/wallet/home-funding")
    suspend fun getHomeFunding(@Body body: JsonObject?): ApiResponse<WalletHomeData>

    @POST("hgw/wallet-api/cp/api/wallet/home-earn")
    suspend fun getWalletHomeEarn(@Body body: JsonObject?): ApiResponse<WalletHomeEarnData>

    @POST("hgw/wallet-api/cp/api/wallet/flow-list")
    suspend fun getWalletFlowList(@Body body: JsonObject?): ApiResponse<WalletAssetFlowResBean>


    /**
     * The Rx form reads NewChangeTFAOtpBean. The suspend form reads NewChangeTFAOtpData, the same
     * data type that the suspend email validation below returns.
     */
    @POST("hgw/user-api/bsn/email/sendEmailVerificationCode")
    fun sendEmailCodeRx(@Body body: RequestBody?): Observable<NewChangeTFAOtpBean>

    @POST("hgw/user-api/bsn/email/sendEmailVerificationCode")
    suspend fun sendEmailVerificationCode(@Body body: RequestBody?): ApiResponse<NewChangeTFAOtpData>


    /**
     * The Rx form parses only BaseBean, while the suspend form below reads NewChangeTFAOtpData,
     * like the suspend send-code call.
     */
    @POST("hgw/user-api/bsn/email/validateEmailVerificationCode")
    fun validateEmailCodeResult(@Body body: RequestBody?): Observable<BaseBean>

    @POST("hgw/user-api/bsn/email/validateEmailVerificationCode")
    suspend fun validateEmailVerificationCode(@Body body: RequestBody?): ApiResponse<NewChangeTFAOtpData>


    @POST("hgw/account-api/bsn/account/getFirstAccountAuditStatus")
    fun getFirstAccountAuditStatus(): Observable<DataOfIntBean>


    @POST("hgw/user-api/bsn/profile/checkPassword")
    suspend fun checkPassword(@Body body: RequestBody?): ApiResponse<DataOfBoolean>


    /**
     * Has a leading slash, unlike checkPassword above, so it resolves from the host root. The
     * reply data is untyped Any, whereas checkPassword reads DataOfBoolean.
     */
    @POST("/hgw/user-api/bsn/profile/app/verifyPassword")
    suspend fun verifyPassword(@Body body: RequestBody?): ApiResponse<Any>


    /**
     * Types its data as LoginObjBean, the same class used by registerUser and
     * thirdPartyLoginAccount, so these replies share one model.
     */
    @POST("hgw/user-api/bsn/registration/goldRegister")
    suspend fun registerGoldAccount(@Body body: RequestBody?): ApiResponse<LoginObjBean>


    @POST("hgw/account-api/bsn/account/pwd/reset_account_password")
    suspend fun resetAccountPassword(@Body body: RequestBody?): ApiResponse<SendEmailToCrmData>


    @POST("hgw/payment-api/um/fund/checkDepositStatus")
    fun checkDepositStatus(@Body body: RequestBody?): Observable<CheckDepositStatusBean>


    /**
     * Three declarations read auditStatus/get. This suspend form types its data as the nested
     * AuditStatusData.Obj, and the two Rx forms below parse AuditStatusData.
     */
    @GET("hgw/user-api/bsn/auditStatus/get")
    suspend fun getAuditStatusObj(): ApiResponse<AuditStatusData.Obj>


    @POST("hgw/user-api/bsn/registration/register")
    suspend fun registerUser(@Body params: RequestBody?): ApiResponse<LoginObjBean>


    @GET("hgw/user-api/bsn/auditStatus/get")
    fun getAuditStatus(): Observable<AuditStatusData>

    /**
     * Differs from getAuditStatus only in the Rx type: a Single emits exactly one AuditStatusData
     * or an error, while the Observable emits its item and then completes.
     */
    @GET("hgw/user-api/bsn/auditStatus/get")
    fun getAuditStatusRx(): Single<AuditStatusData>


    /**
     * Posts to verification/process like getVerificationProcessRx and saveStepData. The reply is
     * read as RealAccountCacheBean here and as RealAccountCacheObj? below, the same models the
     * verification/getData calls use.
     */
    @POST("hgw/user-api/bsn/verification/process")
    fun getRealAccountCache(@Body body: RequestBody?): Observable<RealAccountCacheBean>

    @POST("hgw/user-api/bsn/verification/process")
    suspend fun getVerificationProcess(@Body body: RequestBody?): ApiResponse<RealAccountCacheObj?>


    @POST("/hgw/user-api/bsn/phone/phoneIsUsed")
    fun checkPhoneIsUsed(@Body body: RequestBody?): Observable<BaseBean>


    /**
     * Each map entry is sent as a query parameter written with toString. HashMap<String, Any>
     * already keeps values non-null on the Kotlin side.
     */
    @GET("hgw/user-api/bsn/country/selectCountryByPhoneCode")
    suspend fun selectCountryByPhoneCode(@QueryMap params: HashMap<String, Any>): ApiResponse<SelectCountryCodeBean?>


    @POST("/hgw/user-api/bsn/api/proclient/queryUserIsProClient")
    fun queryUserIsProClientRx(): Observable<QueryUserIsProclientData>

    @POST("/hgw/user-api/bsn/api/proclient/queryUserIsProClient")
    suspend fun queryUserIsProClient(): ApiResponse<QueryUserIsProclientData.Obj>


    @POST("/hgw/user-api/bsn/profile/guidanceLevel")
    suspend fun getGuidanceLevel(@Body params: HashMap<String, Any>): ApiResponse<KycGuidanceLevelData?>


    @GET("/hgw/user-api/bsn/user/app/setting/language/list")
    suspend fun getLanguageList(): ApiResponse<LanguageObjBean?>


    @POST("/hgw/user-api/bsn/profile/hasFunctionPermissionAndLevels")
    suspend fun hasFunctionPermissionAndLevels(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<KycFunctionPermissionObj?>


    @GET("/hgw/user-api/bsn/user/app/setting/collectData/display")
    suspend fun getCollectDataDisplay(): ApiResponse<CollectDataObj?>


    /**
     * Both forms POST an empty body. The Rx form parses CollectDataBean and the suspend form below
     * reads CollectDataData. Each call, or each subscription, sends a new request.
     */
    @POST("/hgw/user-api/bsn/user/app/setting/collectData/switch")
    fun switchCollectDataRx(): Observable<CollectDataBean>

    @POST("/hgw/user-api/bsn/user/app/setting/collectData/switch")
    suspend fun switchCollectData(): ApiResponse<CollectDataData>


    @POST("hgw/user-api/bsn/address/queryAddress")
    suspend fun queryAddress(@Body body: RequestBody?): ApiResponse<List<ResidenceObj>>


    @POST("hgw/user-api/bsn/telegram/unbinding")
    suspend fun unbindTelegram(): ApiResponse<Any?>


    /**
     * getTelegramBotIdRx further down sends the same GET and parses TelegramGetBotBean. This form
     * types its data as the nullable TelegramGetBotIdObjBean.
     */
    @GET("hgw/user-api/bsn/telegram/getBotId")
    suspend fun getTelegramBotId(): ApiResponse<TelegramGetBotIdObjBean?>


    @POST("hgw/user-api/bsn/telegram/binding")
    suspend fun bindTelegram(@Body body: RequestBody?): ApiResponse<Any>


    /**
     * Both the list and each of its elements are nullable, so callers must handle a null list and
     * null entries inside it.
     */
    @POST("/hgw/user-api/bsn/user/app/setting/userSetItems")
    suspend fun getUserSettingItems(): ApiResponse<ArrayList<UserSettingObjBean?>?>

    /**
     * 修改用户设置项
     * */
    @POST("/hgw/user-api/bsn/user/app/setting/saveUserSetItem")
    suspend fun saveUserSetItem(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<BaseBean>


    @GET("hgw/user-api/bsn/telegram/getBotId")
    fun getTelegramBotIdRx(): Observable<TelegramGetBotBean>


    /**
     * The list may be null and may contain null AccountBean entries.
     */
    @POST("/hgw/account-api/bsn/account/getAppStrategyAccounts")
    suspend fun getAppStrategyAccounts(): ApiResponse<MutableList<AccountBean?>?>


    /**
     * getTradeAccountList further down types its data as this same AccountItem class, written with
     * its full package name and made nullable.
     */
    @POST("/hgw/account-api/bsn/account/getAppHomeAccounts")
    suspend fun getAppHomeAccounts(): ApiResponse<AccountItem>


    @POST("/hgw/account-api/bsn/account/getAppHomeAccountDemos")
    suspend fun getAppHomeAccountDemos(): ApiResponse<MutableList<DemoAccountItem>?>


    @POST("/hgw/account-api/bsn/account/getAppHomeAccountEquityList")
    suspend fun getAppHomeAccountEquityList(): ApiResponse<AccountsEquities>


    /**
     * AccountDetail here is the class that queryTradeAccount spells with its full package name.
     * This call sends a HashMap<String, Any> body, and that one sends a HashMap<String, String>.
     */
    @POST("/hgw/account-api/bsn/account/getAppHomeAccountDetail")
    suspend fun getAppHomeAccountDetail(@Body map: HashMap<String, Any>): ApiResponse<AccountDetail?>


    @GET("hgw/user-api/bsn/verification/getData")
    suspend fun getVerificationData(@QueryMap params: HashMap<String, Any>): ApiResponse<RealAccountCacheObj>


    @POST("/hgw/user-api/outer/login/first/login")
    fun firstLoginBind(@Body body: RequestBody?): Observable<BitEmailBindBean>


    /**
     * checkEmailIsExist and checkEmailIsExistExcludeOwn are separate paths. Both Rx forms parse
     * CheckEmailExistBean, and the suspend ExcludeOwn form reads CheckEmailExistData.
     */
    @POST("hgw/user-api/bsn/email/checkEmailIsExist")
    fun checkEmailExists(@Body body: RequestBody?): Observable<CheckEmailExistBean>

    @POST("hgw/user-api/bsn/email/checkEmailIsExistExcludeOwn")
    suspend fun checkEmailExcludeOwn(@Body body: RequestBody?): ApiResponse<CheckEmailExistData>

    @POST("hgw/user-api/bsn/email/checkEmailIsExistExcludeOwn")
    fun checkEmailExcludeOwnRx(@Body body: RequestBody?): Single<CheckEmailExistBean>


    /**
     * The Single form parses AccoSelectData, and the suspend form below types its data as the
     * nullable AccoSelectObj.
     */
    @POST("hgw/user-api/bsn/api/getAccountSelect")
    fun getAccountSelectRx(): Single<AccoSelectData>

    @POST("hgw/user-api/bsn/api/getAccountSelect")
    suspend fun getAccountSelect(): ApiResponse<AccoSelectObj?>


    @POST("/hgw/user-api/bsn/api/question/onboardingTest/limitInfo")
    suspend fun getOnboardingTestLimitInfo(): ApiResponse<BaseBean?>


    @POST("hgw/user-api/bsn/api/multiFactorAuth/updateAppUserEmail")
    suspend fun updateAppUserEmail(@Body body: RequestBody?): ApiResponse<EmailBindObj?>


    /**
     * getAccountTypeTitleRx further down shares this path. This suspend form reads
     * PlatformTypeObj?, and that Single form reads PlatformTypeTitleData.
     */
    @POST("/hgw/account-api/bsn/accountType/getAccountTypeTitle")
    suspend fun getAccountTypeTitle(): ApiResponse<PlatformTypeObj?>


    /**
     * getAccountTypesApp is declared as a Single, an Observable and a suspend function. The Rx
     * forms parse PlatFormAccountDataOld, and the suspend form parses its nested Data class. The
     * HashMap<String, String> body means every value must already be a String.
     */
    @POST("/hgw/account-api/bsn/accountType/getAccountTypesApp")
    fun getAccountTypesAppXp(@Body map: HashMap<String, String>): Single<PlatFormAccountDataOld>

    @POST("/hgw/account-api/bsn/accountType/getAccountTypesApp")
    fun getAccountTypesAppRx(@Body map: HashMap<String, String>): Observable<PlatFormAccountDataOld>

    @POST("/hgw/account-api/bsn/accountType/getAccountTypesApp")
    suspend fun getAccountTypesApp(@Body map: HashMap<String, String>): ApiResponse<PlatFormAccountDataOld.Data>


    /**
     * The data is a nullable ArrayList of nullable PlatFormAccountDataOld.Obj entries, so both a
     * null list and null entries must be handled.
     */
    @POST("/hgw/account-api/bsn/accountType/getAccountTypesDemoApp")
    suspend fun getAccountTypesDemoApp(@Body map: HashMap<String, String>): ApiResponse<ArrayList<PlatFormAccountDataOld.Obj?>?>


    @POST("/hgw/account-api/bsn/accountType/getAccountTypeTitle")
    fun getAccountTypeTitleRx(): Single<PlatformTypeTitleData>


    /**
     * The Observable form parses NeedH5WithdrawBean, and the suspend form below reads the nullable
     * NeedH5WithdrawData.
     */
    @POST("hgw/payment-api/um/fund/isH5Withdraw")
    fun checkH5WithdrawRx(@Body body: RequestBody?): Observable<NeedH5WithdrawBean>


    @POST("hgw/payment-api/um/fund/isH5Withdraw")
    suspend fun isH5Withdraw(@Body params: RequestBody?): ApiResponse<NeedH5WithdrawData?>


    /**
     * Has a leading slash, while submitResetPasswordRx below uses the same path without one. With
     * a base URL that has a path segment, the two resolve to different URLs. The replies are
     * ChangeUserInfoData and ChangeUserInfoSuccessBean.
     */
    @POST("/hgw/user-api/bsn/profile/app/submitResetPassword")
    suspend fun submitResetPassword(@Body body: RequestBody?): ApiResponse<ChangeUserInfoData>


    @POST("hgw/user-api/bsn/profile/app/submitResetPassword")
    fun submitResetPasswordRx(@Body body: RequestBody?): Observable<ChangeUserInfoSuccessBean>


    @POST("/hgw/user-api/bsn/profile/app/updatePassword")
    suspend fun updatePassword(@Body params: HashMap<String, Any>): ApiResponse<ChangeUserInfoData>


    /**
     * The Rx form posts a Map body, but queryUserLevel below posts an empty body. They read
     * KycVerifyLevelDataBean and the nullable KycVerifyLevelObj.
     */
    @POST("/hgw/user-api/bsn/profile/queryUserLevel")
    fun getUserLevelRx(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<KycVerifyLevelDataBean>

    @POST("/hgw/user-api/bsn/profile/queryUserLevel")
    suspend fun queryUserLevel(): ApiResponse<KycVerifyLevelObj?>


    @POST("/hgw/user-api/bsn/proof/submit")
    suspend fun submitProof(@Body params: RequestBody?): ApiResponse<*>


    @GET("/hgw/user-api/bsn/proof/getLastIdentityProof")
    suspend fun getLastIdentityProof(@QueryMap params: HashMap<String, Any>): ApiResponse<LastIdentifiyProofResultObjBean?>


    /**
     * This user-api getSumSubJump and the card-api getSumsubJump differ only in the case of one
     * letter. The map's type allows null values, but Retrofit throws IllegalArgumentException when
     * a query map holds one.
     */
    @GET("/hgw/user-api/bsn/proof/sumsub/jump")
    suspend fun getSumSubJump(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<SumSubJumpBean?>


    /**
     * The card-api getSumsubToken instead takes an Int type query and reads KycSumsubTokenBean?.
     */
    @GET("/hgw/user-api/bsn/proof/sumsub/token")
    suspend fun getSumSubAccessToken(@QueryMap params: HashMap<String, Any>): ApiResponse<SumSubAccessTokenData?>


    /**
     * The Single form parses OpenWalletBean, and the suspend form below reads the nullable
     * OpenWalletObj.
     */
    @GET("/hgw/user-api/bsn/wallet/openAccountValidate")
    fun validateOpenAccount(): Single<OpenWalletBean>

    @GET("/hgw/user-api/bsn/wallet/openAccountValidate")
    suspend fun getOpenWalletValidate(): ApiResponse<OpenWalletObj?>


    @POST("/hgw/user-api/bsn/phone/updatePhone")
    suspend fun updatePhone(@Body body: RequestBody?): ApiResponse<ChangeUserInfoData?>


    @POST("/hgw/user-api/bsn/phone/app/delete")
    suspend fun deletePhone(@Body body: RequestBody?): ApiResponse<Any>


    /**
     * The list GET and the submitAnswers POST further down parse into the same models:
     * AuditQuestionData for the Rx forms and AuditQuestionObjData for the suspend forms.
     */
    @GET("hgw/user-api/bsn/appraisal/appraisalList")
    fun getAppraisalList(): Observable<AuditQuestionData>

    @GET("hgw/user-api/bsn/appraisal/appraisalList")
    suspend fun getAppraisalListData(): ApiResponse<AuditQuestionObjData?>


    /**
     * The Rx form parses SelectCountryNumberBean. The suspend form reads a nullable list of
     * nullable SelectCountryNumberObj.
     */
    @POST("hgw/user-api/bsn/address/selectCountryNumberClassifyScreening")
    fun getCountryNumberListRx(): Observable<SelectCountryNumberBean>

    @POST("hgw/user-api/bsn/address/selectCountryNumberClassifyScreening")
    suspend fun selectCountryNumberClassify(): ApiResponse<MutableList<SelectCountryNumberObj?>?>


    @GET("hgw/user-api/bsn/appraisal/limitNumberOfAnswers")
    suspend fun getAsicQuestionLimit(): ApiResponse<AsicQuestionData?>


    @POST("hgw/user-api/bsn/api/question/employmentFinance")
    suspend fun getEmploymentQuestions(): ApiResponse<MutableList<EmploymentQuestionObj>>


    @POST("hgw/user-api/bsn/appraisal/submitAnswers")
    fun submitAuditAnswers(@Body body: RequestBody?): Observable<AuditQuestionData>

    @POST("hgw/user-api/bsn/appraisal/submitAnswers")
    suspend fun submitAnswers(@Body body: RequestBody?): ApiResponse<AuditQuestionObjData>


    /**
     * There is no ApiResponse wrapper: the whole reply is parsed straight into UserAccountData, so
     * any status fields must be read from that class.
     */
    @POST("/hgw/account-api/bsn/account/getAppWithdrawAccounts")
    suspend fun getAppWithdrawAccounts(): UserAccountData


    /**
     * moneyInDetail and withdrawDetail both parse into ManageFundsDetailsBean, so one model covers
     * both replies.
     */
    @POST("hgw/payment-api/um/fund/moneyInDetail")
    suspend fun getMoneyInDetail(@Body body: RequestBody?): ApiResponse<ManageFundsDetailsBean>


    @POST("hgw/user-api/bsn/address/queryNationalities")
    suspend fun queryNationalities(): ApiResponse<List<SelectNationalityObj>>


    /**
     * Like getAppWithdrawAccounts, this returns the reply parsed directly as ManageFundsBean,
     * without an ApiResponse wrapper.
     */
    @POST("hgw/payment-api/um/fund/index")
    suspend fun getManageFunds(@Body body: RequestBody?): ManageFundsBean


    @POST("hgw/payment-api/um/fund/withdrawDetail")
    suspend fun getWithdrawDetail(@Body body: RequestBody?): ApiResponse<ManageFundsDetailsBean>


    /**
     * The Rx form parses DataObjStringBean, and the suspend form below reads its nested Data class
     * from the same POST.
     */
    @POST("hgw/payment-api/um/fund/withdrawRestrictionMessage")
    fun getWithdrawRestrictionMessageRx(@Body body: RequestBody?): Observable<DataObjStringBean>

    @POST("hgw/payment-api/um/fund/withdrawRestrictionMessage")
    suspend fun getWithdrawRestrictionMessage(@Body body: RequestBody?): ApiResponse<DataObjStringBean.Data>


    @POST("hgw/payment-api/um/fund/cancelWithdrawalOrder")
    suspend fun cancelWithdrawalOrder(@Body body: RequestBody?): ApiResponse<DataObjStringData>


    @POST("hgw/account-api/bsn/openAccount/createDemoAccount")
    suspend fun createDemoAccount(@Body body: RequestBody?): ApiResponse<ResetAccountDetail>


    @POST("hgw/account-api/bsn/openAccount/app/applyTradeAccount")
    suspend fun applyTradeAccount(@Body body: RequestBody?): ApiResponse<BaseBean>


    @POST("hgw/account-api/bsn/openAccount/checkAccount")
    suspend fun checkAccount(@Body body: RequestBody?): ApiResponse<SameNameQueryObj?>


    /**
     * The data is a nullable list of nullable Account entries, a class nested two levels inside
     * AccountObjBean.
     */
    @POST("/hgw/account-api/bsn/account/getAppSendEmailAccounts")
    suspend fun getAppSendEmailAccounts(): ApiResponse<MutableList<AccountObjBean.AccountListBean.Account?>?>


    @GET("hgw/account-api/bsn/account/queryVirtualAccount")
    fun queryVirtualAccount(): Observable<CheckVirtualAccountBean>


    /**
     * submitJsonRequest further down posts to this same nickname/edit path and reads Any? data.
     * This form types the reply as BaseBean.
     */
    @POST("hgw/account-api/bsn/account/nickname/edit")
    suspend fun editNickname(@Body body: RequestBody?): ApiResponse<BaseBean>


    /**
     * queryLeverages reads LeverageBean.Obj, while updateLeverage's star projection leaves callers
     * no typed data.
     */
    @POST("hgw/account-api/bsn/leverage/app/queryLeverages")
    suspend fun queryLeverages(@Body body: RequestBody?): ApiResponse<LeverageBean.Obj>

    @POST("hgw/account-api/bsn/leverage/app/updateLeverage")
    suspend fun updateLeverage(@Body body: RequestBody?): ApiResponse<*>


    @POST("/hgw/account-api/bsn/groupUpgrade/account-change-group")
    suspend fun accountChangeGroup(@Body params: HashMap<String, Any>): ApiResponse<ResultOfBoolean>


    @POST("/hgw/account-api/bsn/account/getAppCouponTransferAccounts")
    suspend fun getAppCouponTransferAccounts(): ApiResponse<TransferAccountListObj?>


    /**
     * Both forms send the map entries as query parameters. The Observable parses AccountHomeData,
     * and the suspend form reads the nullable nested Obj.
     */
    @GET("/hgw/account-api/bsn/accountHome")
    fun getAccountHome(@QueryMap params: HashMap<String, Any>): Observable<AccountHomeData>

    @GET("/hgw/account-api/bsn/accountHome")
    suspend fun getAccountHomeObj(@QueryMap params: HashMap<String, Any>): ApiResponse<AccountHomeData.Obj?>


    @POST("hgw/user-api/bsn/sms/sendVerificationCode")
    fun sendSmsCodeRx(@Body body: RequestBody?): Observable<GetVerificationCodeBean>

    @POST("hgw/user-api/bsn/sms/sendVerificationCode")
    suspend fun sendVerificationCode(@Body body: RequestBody?): ApiResponse<GetVerificationCodeObj?>

    /**
     * Same path as sendVerificationCode above, but the leading slash makes Retrofit resolve it
     * from the host root instead of under the base URL's path.
     */
    @POST("/hgw/user-api/bsn/sms/sendVerificationCode")
    suspend fun sendVerificationCodeForgetPwd(@Body body: RequestBody?): ApiResponse<ForgetPwdVerificationCodeObj?>


    @POST("hgw/user-api/bsn/app/otp/sms/getAvailableChannels")
    suspend fun getAvailableSmsChannels(@Body body: RequestBody?): ApiResponse<MutableList<SmsChannelsBean?>?>


    @POST("hgw/user-api/bsn/sms/validateVerificationCode")
    fun validateSmsCodeRx(@Body body: RequestBody?): Observable<BaseBean>

    @POST("hgw/user-api/bsn/sms/validateVerificationCode")
    suspend fun validateSmsCodeResult(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * A third validateVerificationCode declaration. The HashMap here goes through the converter
     * instead of a caller-built RequestBody, and the leading slash resolves it from the host root.
     */
    @POST("/hgw/user-api/bsn/sms/validateVerificationCode")
    suspend fun validateSmsCodeWithMap(@Body params: HashMap<String, Any>): ApiResponse<Any?>


    /**
     * type is sent as an Int query, so type = 1 requests sumsub/jump?type=1. Both card-api sumsub
     * replies are nullable.
     */
    @GET("hgw/card-api/cp/api/verification/app/sumsub/jump")
    suspend fun getSumsubJump(@Query("type") type: Int): ApiResponse<KycSumsubJumpResultBean?>

    @GET("hgw/card-api/cp/api/verification/app/sumsub/token")
    suspend fun getSumsubToken(@Query("type") type: Int): ApiResponse<KycSumsubTokenBean?>

    @POST("hgw/card-api/cp/api/file/app/upload")
    suspend fun uploadFile(@Body body: MultipartBody?): ApiResponse<UploadFileResultBean>

    /**
     * The Rx form parses ThirdPartyLoginBean, while the suspend form below reads LoginObjBean, as
     * the register calls do.
     */
    @POST("hgw/auth-api/login/customer/app/thirdPartyLogin")
    fun thirdPartyLoginRx(@Body body: RequestBody?): Observable<ThirdPartyLoginBean>

    @POST("hgw/auth-api/login/customer/app/thirdPartyLogin")
    suspend fun thirdPartyLoginAccount(@Body body: RequestBody?): ApiResponse<LoginObjBean>

    /**
     * The config is read with a GET and written with a POST to config/update. Both leave the data
     * untyped.
     */
    @GET("hgw/user-api/bsn/account/config")
    suspend fun getAccountConfig(): ApiResponse<Any?>

    @POST("hgw/user-api/bsn/account/config/update")
    suspend fun updateAccountConfig(@Body body: RequestBody?): ApiResponse<Any?>

    /**
     * Whether an MT4 account number exists; the map is sent as a JSON body ({"mt4Account": ...}).
     */
    @POST("hgw/user-api/bsn/crm/checkMt4Account")
    suspend fun checkMt4Account(@Body params: HashMap<String, String>): ApiResponse<Any?>

    /**
     * One step of the account-opening form (apiVersion and step in the query), as saved before.
     * Saving goes through saveStepData.
     */
    @GET("hgw/user-api/bsn/verification/getData")
    suspend fun getStepData(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ApiResponse<RealAccountCacheObj?>

    /**
     * POSTs to verification/process, the path that getVerificationProcessRx also posts to and
     * reads as SaveProcessData. Here the data is SaveProcessObj?, so a save may succeed with no
     * data.
     */
    @POST("hgw/user-api/bsn/verification/process")
    suspend fun saveStepData(@Body body: RequestBody?): ApiResponse<SaveProcessObj?>

    /** The trade accounts of the user for the account manager: live and demo accounts, copy-trading accounts. */
    @POST("/hgw/account-api/bsn/account/getTradeAccountList")
    suspend fun getTradeAccountList(): ApiResponse<cn.com.torrovo.data.account.AccountItem?>

    /** The demo accounts that the user can switch to. */
    @POST("/hgw/account-api/bsn/account/getDemoAccountOptions")
    suspend fun getAccountOptions(): ApiResponse<MutableList<cn.com.torrovo.data.account.AccountTradeBean>?>

    /**
     * A POST with no parameters, sent with an empty body, and its data is untyped Any?.
     */
    @POST("/hgw/account-api/bsn/account/getAccountStatus")
    suspend fun getAccountStatus(): ApiResponse<Any?>

    /** Renames a trade account: accountId, nickName and the account kind as a JSON body. */
    @POST("hgw/account-api/bsn/account/nickname/edit")
    suspend fun submitJsonRequest(@Body body: RequestBody?): ApiResponse<Any?>

    /** Equity and currency of one trade account (token, accountId, serverId). */
    @POST("/hgw/account-api/bsn/account/queryTradeAccount")
    suspend fun queryTradeAccount(@Body params: HashMap<String, String>): ApiResponse<cn.com.torrovo.data.account.AccountDetail?>

    /** Deletes the signed-in user's account (settings, "delete account"). */
    @POST("/hgw/user-api/bsn/phone/unbindPhone")
    suspend fun unbindPhone(@Body body: RequestBody?): ApiResponse<Any?>

    /** The order ticket's settings for the account (trade/viewmodel/OrderConfigRequest). */
    @POST("hgw/trade-api/bsn/order/config")
    suspend fun getOrderConfig(@Body map: HashMap<String, Any>): ApiResponse<Any?>

    /** A JSON body that the live room page posts (signals/model/LiveViewModelPostJson). */
    @POST("hgw/user-api/bsn/live/postJson")
    suspend fun postJson(@Body body: RequestBody?): ApiResponse<Any?>
}
