/*
 * Backs the personal profile screen: queryAllData checks login and account kind, then starts
 * account-home, audit/KYC or pro-client, card, earn-entrance and two-factor requests through
 * requestNetWithLoading. Results go either into the LiveData fields or out as DataEvent objects
 * through sendEvent, keyed by the TAG constants in the companion. Account-home responses also
 * write profile fields into UserSession and SpManager through saveUserData, and the wallet
 * eligibility stored there later decides isKycAccount. Withdrawal runs jumpWithdraw, then an
 * optional proof check, then fundIsH5WithdrawApi, which builds the withdraw URL; loading is shown
 * once in jumpWithdraw and hidden by each outcome that stops the chain.
 */
package cn.com.torrovo.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccountHomeData
import cn.com.torrovo.data.account.SecurityStatusData
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * @describe 个人profile
 */
class ProfileViewModel : BaseViewModel() {

    /**
     * Written by all three account-home requests; holds null when the response has no myHome.
     */
    val userDataLiveData by lazy { MutableLiveData<AccountHomeData.MyHome?>() }

    /**
     * Written only by the copy-trading and live account-home requests, never by
     * accountHomeBaseApi; its walletUrl gates both mediator entrances below.
     */
    val userDataOtherLiveData by lazy { MutableLiveData<AccountHomeData.MyHome?>() }

    /**
     * Starts as null and changes only when twoFactorStatusApi gets a successful response.
     */
    val twoFactorStatusLiveData by lazy { MutableLiveData<SecurityStatusData.Obj?>(null) }

    /**
     * Filled by cardAppWalletHomeCardInfoApi; it feeds shouldShowView together with
     * userDataOtherLiveData.
     */
    val cardInfoLiveData by lazy { MutableLiveData<CardInfoData?>() }

    /**
     * Starts as false and is written only by earnHomeShowEntranceApi; showEarnHomeEntrance
     * forwards it.
     */
    val earnHomeShowEntranceLiveData by lazy { MutableLiveData<Boolean?>(false) }

    var verifiedStatus: CharSequence = ""


    //---------------------判断是否需要刷新---------------------//
    var isNeedResumeRefresh: Boolean = false // 是否需要回到前台刷新
    /**
     * queryAllData resets this to false each time it passes the login check.
     */
    var isEventBusRefreshTelegramStatus = false // 是否需要刷新 Telegram 状态



    /**
     * 是否显示卡片入口
     */
    val shouldShowView: LiveData<DataEvent> =
        MediatorLiveData<DataEvent>().apply {
            // Runs on each account-home update; while walletUrl is null or empty nothing is
            // emitted, so observers keep the previous entrance state.
            addSource(userDataOtherLiveData) {
                if (it?.walletUrl.isNullOrEmpty()) {
                    return@addSource
                }

                // If card info has not arrived yet, its value is null and the event carries false;
                // it flips to true only after cardInfoLiveData reports enableShowEntrance true.
                value =
                    DataEvent(TAG_CARD_MAIN, cardInfoLiveData.value?.enableShowEntrance == true)
            }

            // The mirror source: a new card info emits only once userDataOtherLiveData holds a
            // non-empty walletUrl, so both sources must be present before the entrance can show.
            addSource(cardInfoLiveData) {
                if (userDataOtherLiveData.value?.walletUrl.isNullOrEmpty()) return@addSource

                value =
                    DataEvent(TAG_CARD_MAIN, it?.enableShowEntrance == true)
            }
        }

    /**
     * Same gating as shouldShowView: for example, with walletUrl "" an earn value of true is held
     * back, and it shows once walletUrl becomes non-empty.
     */
    val showEarnHomeEntrance: LiveData<Boolean?> =
        MediatorLiveData<Boolean?>().apply {
            addSource(userDataOtherLiveData) {
                if (it?.walletUrl.isNullOrEmpty()) {
                    return@addSource
                }
                // Replays the latest earn flag, which is false until earnHomeShowEntranceApi
                // succeeds.
                value = earnHomeShowEntranceLiveData.value
            }

            addSource(earnHomeShowEntranceLiveData) {
                if (userDataOtherLiveData.value?.walletUrl.isNullOrEmpty()) {
                    return@addSource
                }
                value = it
            }
        }

    /**
     * 真/模拟账户首页
     */
    private fun accountHomeBaseApi() {
        // Asks for the account home by account number, with an isDemoAccount flag taken from the
        // account type.
        requestNetWithLoading(
            api = {
                val params = hashMapOf<String, Any>(
                    "mt4AccountId" to UserSession.getAccountNo()
                ).apply {
                    // Account type "1" sends "1", "3" sends "0" and "6" sends "4"; any other type
                    // sends no isDemoAccount key.
                    when (UserSession.getAccountType()) {
                        "1" -> {
                            put("isDemoAccount", "1")
                        }

                        "3" -> {
                            put("isDemoAccount", "0")
                        }

                        "6" -> {
                            put("isDemoAccount", "4")
                        }
                    }
                }
                ApiClient.hgwApi().getAccountHomeObj(params)
            },
            success = {
                if (!it.isSuccess) {
                    // A failed response raises an error event with the server message and leaves
                    // both user LiveData fields unchanged.
                    sendEvent(
                        DataEvent(
                            TAG_PROFILE_RESPONSE_ERROR,
                            it.message()
                        )
                    )
                    return@requestNetWithLoading
                }
                it.data?.myHome?.let { myHome ->
                    saveUserData(myHome)
                }
                userDataLiveData.value = it.data?.myHome
            },
            error = { _ ->
                sendEvent(false)
            }
        )
    }

    /**
     * 跟单账户首页
     */
    private fun accountHomeCopyTradingApi() {
        // Copy-trading accounts always send type "3" and isDemoAccount "1", whatever the account
        // type.
        requestNetWithLoading(
            api = {
                val params = hashMapOf<String, Any>(
                    "mt4AccountId" to UserSession.getAccountNo(),
                    "type" to "3",
                    "isDemoAccount" to "1"
                )
                ApiClient.hgwApi().getAccountHomeObj(params)
            },
            success = {
                if (!it.isSuccess) {
                    sendEvent(
                        DataEvent(
                            TAG_PROFILE_RESPONSE_ERROR,
                            it.message()
                        )
                    )
                    return@requestNetWithLoading
                }
                it.data?.myHome?.let { myHome ->
                    saveUserData(myHome)
                }
                userDataLiveData.value = it.data?.myHome
                userDataOtherLiveData.value = it.data?.myHome
            },
            error = { _ ->
                sendEvent(false)
            }
        )
    }

    /**
     * 账户首页
     */
    private fun accountHomeLiveApi() {
        // Sends the same type-to-flag mapping as accountHomeBaseApi plus type "3"; a failed
        // response returns with no event, unlike the other two home requests, and a success
        // updates both user LiveData fields.
        requestNetWithLoading(
            api = {
                val params = hashMapOf<String, Any>(
                    "mt4AccountId" to UserSession.getAccountNo(),
                    "type" to "3"
                ).apply {
                    when (UserSession.getAccountType()) {
                        "1" -> {
                            put("isDemoAccount", "1")
                        }

                        "3" -> {
                            put("isDemoAccount", "0")
                        }

                        "6" -> {
                            put("isDemoAccount", "4")
                        }
                    }
                }

                ApiClient.hgwApi().getAccountHomeObj(params)
            },
            success = {
                if (!it.isSuccess) return@requestNetWithLoading
                it.data?.myHome?.let { myHome ->
                    saveUserData(myHome)
                }
                userDataOtherLiveData.value = it.data?.myHome
                userDataLiveData.value = it.data?.myHome
            },
            error = { _ ->
                sendEvent(false)
            }
        )
    }

    /**
     * Reached from jumpWithdraw with loading already shown: proof status "0" goes on to the
     * withdraw URL request, "1" or "3" asks the screen to open the address-proof step, and
     * anything else toasts the server msg.
     */
    private fun addressproofWithrawNeedUploadAddressProofApi() {
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().withdrawAddressProof(
                    UserSession.getToken()
                )
            },
            success = {
                if (!it.isSuccess) {
                    // Each stopping branch hides the loading that jumpWithdraw showed.
                    hideLoading()
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoading
                }
                when (it.data?.obj?.needUploadAddressProof) {
                    "0" -> {
                        // Loading is left on here because the chained request continues the same
                        // flow.
                        fundIsH5WithdrawApi()
                    }

                    "3",
                    "1" -> {
                        hideLoading()
                        sendEvent(DataEvent(TAG_OPEN_ASIC_ADDRESS))
                    }

                    else -> {
                        hideLoading()
                        ToastUtils.showToast(it.data?.obj?.msg)
                    }
                }
            },
            error = { _ ->
                hideLoading()
            }
        )
    }

    /**
     * Same flow as the address-proof check, but "1" or "3" jumps to identity verification and "4"
     * or "6" raises the open-account event.
     */
    private fun addressproofWithrawNeedUploadIdPoaProofApi() {
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().withdrawIdProof(
                    UserSession.getToken()
                )
            },
            success = {
                if (!it.isSuccess) {
                    hideLoading()
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoading
                }
                when (it.data?.obj?.needUploadIdPoaProof) {
                    "0" -> {
                        fundIsH5WithdrawApi()
                    }

                    "1",
                    "3" -> {
                        hideLoading()
                        sendEvent(DataEvent(TAG_JUMP_SUMSUB))
                    }

                    "4",
                    "6" -> {
                        hideLoading()
                        sendEvent(DataEvent(TAG_OPEN_ACCOUNT))
                    }

                    else -> {
                        hideLoading()
                        ToastUtils.showToast(it.data?.obj?.msg)
                    }
                }
            },
            error = { _ ->
                hideLoading()
            }
        )
    }

    /**
     * isShowDialog controls both the loading indicator and whether a failure is toasted; a success
     * sends the card entrance event directly, stores card-open state as true only when
     * cardApplyStatus is "5", and updates cardInfoLiveData, which also feeds shouldShowView.
     */
    fun cardAppWalletHomeCardInfoApi(isShowDialog: Boolean = false) {
        requestNetWithLoading(api = {
            ApiClient.hgwApi().getWalletHomeCardInfo()
        }, success = {
            if (!it.isSuccess) {
                if (isShowDialog) ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }

            sendEvent(DataEvent(TAG_CARD_MAIN, it.data()?.enableShowEntrance == true))


            SpManager.setCardOpenState(it.data()?.cardApplyStatus == "5")
            cardInfoLiveData.value = it.data()
        }, showLoading = isShowDialog)
    }

    /**
     * Builds the withdraw page URL from the server h5Url and sends it with TAG_JUMP_WITHDRAW;
     * failures hide loading and toast the message.
     */
    private fun fundIsH5WithdrawApi() {
        requestNetWithLoading(
            api = {
                val params =
                    hashMapOf("userToken" to UserSession.getToken())
                val requestBody =
                    GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.hgwApi().isH5Withdraw(
                    requestBody
                )
            },
            success = {
                if (!it.isSuccess) {
                    hideLoading()
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoading
                }
                var h5Url = StringUtils.ifNull(it.data?.obj?.h5Url)
                h5Url += if (h5Url.contains("?")) "" else "?"

                val socialtradingtype =
                    if (UserSession.isStAccount()) "1" else "0"
                if (!h5Url.contains("userToken=")) {
                    h5Url += "&userToken=${UserSession.getToken()}"
                }
                if (!h5Url.contains("mt4AccountId=")) {
                    h5Url += "&mt4AccountId=${UserSession.getAccountNo()}"
                }
                if (!h5Url.contains("currency=")) {
                    h5Url += "&currency=${UserSession.getCurrency()}"
                }
                if (!h5Url.contains("type=")) {
                    // The type value is the stored supervise number, with "" as the default.
                    h5Url += "&type=${SpManager.getSuperviseNum("")}"
                }
                h5Url += "&socialtradingtype=${socialtradingtype}"
                sendEvent(DataEvent(TAG_JUMP_WITHDRAW, h5Url))
            },
            error = { _ ->
                hideLoading()
            }
        )
    }

    /**
     * 获取审核状态
     */
    private fun getAuditStatusApi() {
        // A failed response sends nothing; a network error sends TAG_AUDIT_STATUS with no payload,
        // so the screen can tell the two apart.
        requestNetWithLoading(
            api = {
                ApiClient.hgwApi().getAuditStatusObj()
            },
            success = {
                if (!it.isSuccess) {
                    return@requestNetWithLoading
                }

                sendEvent(DataEvent(TAG_AUDIT_STATUS, it.data))
            },
            error = { _ ->
                sendEvent(DataEvent(TAG_AUDIT_STATUS))
            }
        )
    }

    /**
     * Used for ASIC accounts only; the coupons event carries true only when proClient is exactly
     * true, and a failure sends no coupons event at all.
     */
    private fun queryUserIsProclientApi() {
        requestNetWithLoading(
            api = {
                ApiClient.hgwApi().queryUserIsProClient()
            },
            success = {
                if (!it.isSuccess) {
                    return@requestNetWithLoading
                }
                sendEvent(DataEvent(TAG_COUPONS, it.data?.proClient == true))
            }
        )
    }

    /**
     * Called after each successful account-home response before the LiveData update, so
     * UserSession already holds the new values when observers run.
     */
    private fun saveUserData(myHome: AccountHomeData.MyHome) {
        UserSession.setCrmUserId(StringUtils.ifNull(myHome.crmUserId))
        // Stored every time; isKycAccount reads this flag, which changes which withdraw and status
        // requests are chosen.
        SpManager.setEligibleForWallet(myHome.showWallet)

        // Name, nickname, picture and currency are written only when non-blank, so a blank server
        // value keeps what is already stored.
        if (!myHome.userRealName.isNullOrBlank()) {
            UserSession.setRealName(StringUtils.ifNull(myHome.userRealName))
        }
        if (!myHome.userNickName.isNullOrBlank()) {
            UserSession.setUserNick(StringUtils.ifNull(myHome.userNickName))
        }
        if (!myHome.pic.isNullOrBlank()) {
            UserSession.setUserPic(StringUtils.ifNull(myHome.pic))
        }
        if (!myHome.currency.isNullOrBlank()) {
            UserSession.setCurrency(StringUtils.ifNull(myHome.currency))
        }
    }

    /**
     * 获取两步验证设置状态
     */
    fun twoFactorStatusApi() {
        // Only a successful response changes twoFactorStatusLiveData; a failure leaves the earlier
        // value.
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().getTwoFactorStatus(
                    UserSession.getToken()
                )
            },
            success = {
                if (!it.isSuccess) {
                    return@requestNetWithLoading
                }
                twoFactorStatusLiveData.value = it.data?.obj
            }
        )
    }

    /**
     * Posts a JSON body of the form {"stUserId": …}; a failure is toasted and a success sends
     * TAG_ST_CENTER with the data.
     */
    fun strategySignalProviderCenterApi() {
        requestNetWithLoading(
            api = {
                val requestBody = JsonObject().apply {
                    addProperty(
                        "stUserId",
                        UserSession.getStUserId()
                    )
                }.toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.strategyTradeApi().getSignalProviderCenter(
                    requestBody
                )
            },
            success = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoading
                }
                sendEvent(DataEvent(TAG_ST_CENTER, it.data))
            }
        )
    }



    /**
     * A missing show value counts as false; a null data body leaves the current flag unchanged.
     */
    fun earnHomeShowEntranceApi() {
        requestNetWithLoading(
            api = {
                ApiClient.hgwApi().getShowOverviewEarnEntrance()
            },
            success = {
                if (!it.isSuccess) {
                    return@requestNetWithLoading
                }
                it.data?.let { data ->
                    val show = data.show ?: false
                    // Writing here also drives showEarnHomeEntrance through its mediator.
                    earnHomeShowEntranceLiveData.value = show
                }
            }
        )
    }

    /**
     * Shows loading once for the whole withdraw chain: KYC accounts go straight to the URL
     * request, ASIC accounts check address proof first, and all others check ID/POA proof first.
     */
    fun jumpWithdraw() {
        showLoading()
        if (isKycAccount) {
            fundIsH5WithdrawApi()
        } else {
            if (isAsic) {
                addressproofWithrawNeedUploadAddressProofApi()
            } else {
                addressproofWithrawNeedUploadIdPoaProofApi()
            }
        }
    }


    /**
     * The response is ignored, so the screen gets no event from this call.
     */
    fun eventsAddClicksCountApi(eventsId: String) {
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().addEventClicksCount(eventsId, UserSession.getToken())
            },
            success = {
            }
        )
    }


    //---------------------请求入口---------------------//
    fun queryAllData() {
        // 登录了再查询
        if (!isLogin) {
            // The same false event that request errors send, so the screen treats a logged-out
            // state like a failed load.
            sendEvent(false)
            return
        }
        isEventBusRefreshTelegramStatus = false

        // Copy-trading accounts also load the signal-provider centre, and the favourites event
        // carries true; other accounts get false.
        if (isCopyTrading) {
            accountHomeCopyTradingApi()
            strategySignalProviderCenterApi()
            sendEvent(DataEvent(TAG_FAVOURITES, true))
        } else {
            accountHomeLiveApi()
            sendEvent(DataEvent(TAG_FAVOURITES, false))
        }

        // For ASIC accounts the coupons event comes from the pro-client answer; for others it is
        // sent as true at once after the audit or KYC status request starts.
        if (isAsic) {
            queryUserIsProclientApi()
        } else {
            if (isKycAccount) {
                userAuthenticationstatusApi()
            } else {
                getAuditStatusApi()
            }
            sendEvent(DataEvent(TAG_COUPONS, true))
        }

        // Card and earn entrances are requested only when the card feature is on and the account
        // type is not "3".
        if (AppConfig.isCardEnabled() && !isDemo) {
            cardAppWalletHomeCardInfoApi()
            earnHomeShowEntranceApi()
        }

        // Sent for every logged-in refresh, whatever the account type.
        twoFactorStatusApi()
    }


    /**
     * 用户认证的状态KYC
     */
    private fun userAuthenticationstatusApi() {
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().getAuthenticationStatus()
            },
            success = {
                if (!it.isSuccess) {
                    return@requestNetWithLoading
                }

                sendEvent(
                    DataEvent(
                        TAG_KYC_AUDIT_STATUS,
                        it.data?.obj?.authenticationstatus
                    )
                )
            },
            error = { _ ->
                sendEvent(DataEvent(TAG_KYC_AUDIT_STATUS))
            }
        )
    }

    fun setUserIsIB() {
        // Writes 0 only when the session does not already report an IB user.
        if (!UserSession.isIb()) UserSession.setIsIb(0)
    }


    /**
     * True for supervise numbers "8" or "14", and only when the V2 supervise flag is also on.
     */
    val isV1V2Supervise get() = (SpManager.getSuperviseNum("") == "8" || SpManager.getSuperviseNum("") == "14") && AppConfig.isSuperviseV2()

    /**
     * Security state 0, the default, means no lock or password is set.
     */
    val isSetLocalLock get() = SpManager.getSecuritySetState(0) != 0 //是否设置了锁或密码


    val userAccount get() = UserSession.getAccountNo()
    /**
     * Account type "5" marks copy trading and "3" marks demo; these codes also choose the branches
     * in queryAllData.
     */
    val isCopyTrading get() = UserSession.getAccountType() == "5"
    val isDemo get() = UserSession.getAccountType() == "3"
    /**
     * Reflects showWallet from the last account-home response saved by saveUserData, so it can
     * change after each refresh.
     */
    val isKycAccount get() = SpManager.isEligibleForWallet() //是否是KYC账户
    val isLiveVirtualAccount get() = UserSession.isLiveVirtual()
    /**
     * Rewards are hidden for supervise number "1" (ASIC) and "13".
     */
    val isHideRewards get() = isAsic || SpManager.getSuperviseNum("") == "13" //asic账户需要隐藏奖励
    val isAsic get() = SpManager.getSuperviseNum("") == "1"
    /**
     * 用户ID
     */
    val uid get() = UserSession.getUserId()

    /**
     * 昵称
     */
    fun userNickName() = UserSession.getUserNick()

    /**
     * 用户头像
     */
    fun userPic() = UserSession.getUserPic()

    val isStPublicTrade get() = UserSession.isStPublic()

    /**
     * 是否处于登录状态
     */
    val isLogin get() = UserSession.isLoggedIn()
    /**
     * Reads the stored exit status with default false, a separate source from isLogin, which
     * queryAllData uses.
     */
    val isLoggedIn get() = SpManager.getExitStatus(false)

    /**
     * Keys for the DataEvent objects sent to the screen; TAG_CARD_MAIN is used both by
     * shouldShowView and by the direct event in cardAppWalletHomeCardInfoApi.
     */
    companion object {
        const val TAG_PROFILE_RESPONSE_ERROR = "PROFILE_RESPONSE_ERROR"
        const val TAG_ST_CENTER = "ST_CENTER"
        const val TAG_AUDIT_STATUS = "AUDIT_STATUS"
        const val TAG_KYC_AUDIT_STATUS = "TAG_KYC_AUDIT_STATUS"
        const val TAG_OPEN_ASIC_ADDRESS = "OPEN_ASIC_ADDRESS"
        const val TAG_JUMP_WITHDRAW = "JUMP_WITHDRAW"
        const val TAG_JUMP_SUMSUB = "JUMP_SUMSUB"
        const val TAG_OPEN_ACCOUNT = "OPEN_ACCOUNT"
        const val TAG_FAVOURITES = "FAVOURITES"
        const val TAG_COUPONS = "COUPONS"
        const val TAG_CARD_MAIN = "TAG_CARD_MAIN"

    }

}
