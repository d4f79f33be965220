/*
 * Drives the main screen by firing network requests through mModel or ApiClient, adding each
 * request's Disposable to mRxManager (apart from the two nested callbacks), and sending results to
 * mView, EventBus, stored settings (SpManager, AppConfig, UserSession) or this presenter's public
 * fields. The startup chain runs checkAppVersion, then checkMaintain(13), then
 * serverMigrationListApi, then goOnPopWindowApi, which calls checkMaintain(14) and popWindowApi.
 * Any step can end the chain by showing an update, maintenance or migration screen. popWindowApi
 * fills the update and account-error fields and the stored supervise number before calling
 * showUpdateFlow. needUploadAddressProofApi and fundIsH5WithdrawApi later read that supervise
 * number. The other methods report events or sync single values into storage.
 */
package cn.com.torrovo.home.presenter

import android.os.Bundle
import android.text.TextUtils
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.event.TokenErrorData
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.vm.MainViewModel
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.DataObjBooleanBean
import cn.com.torrovo.data.account.KycVerifyLevelDataBean
import cn.com.torrovo.data.account.MT4AccountTypeBean
import cn.com.torrovo.data.depositcoupon.NeedH5WithdrawBean
import cn.com.torrovo.data.depositcoupon.NeedUploadAddressProofBean
import cn.com.torrovo.data.depositcoupon.NeedUploadIdProofData
import cn.com.torrovo.data.depositcoupon.QueryUserIsProclientData
import cn.com.torrovo.data.discover.WbpStatusData
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.init.AppVersionBean
import cn.com.torrovo.data.init.CheckDepositStatusBean
import cn.com.torrovo.data.init.CollectDataBean
import cn.com.torrovo.data.init.InAppBean
import cn.com.torrovo.data.init.MaintenanceBean
import cn.com.torrovo.data.init.PopWindowAppEvent
import cn.com.torrovo.data.init.PopWindowBean
import cn.com.torrovo.data.init.PopWindowDemoAccount
import cn.com.torrovo.data.init.PopWindowObj
import cn.com.torrovo.data.init.PromoTabBean
import cn.com.torrovo.data.init.SeasonData
import cn.com.torrovo.data.init.ServerBaseUrlBean
import cn.com.torrovo.data.init.ServerMigrationBean
import cn.com.torrovo.data.init.ServerMigrationObj
import cn.com.torrovo.data.init.StIsShowBean
import cn.com.torrovo.data.msg.CSContactusData
import cn.com.torrovo.data.msg.PushBean
import cn.com.torrovo.data.msg.PushParam
import cn.com.torrovo.data.strategy.StMinInvestmentBean
import cn.com.torrovo.data.strategy.StrategyOfferParseCodeDataBean
import cn.com.torrovo.page.coupon.CouponManagerActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthAddressSelectActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AnalyticsTracker
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.BaseObserver
import unnamed.CryptoUtil
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import unnamed.InAppPopupStore
import unnamed.NetworkStatusHolder
import unnamed.RxHelper
import unnamed.SensorsTracker
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.getBooleanOrDefault
import unnamed.getIntOrDefault
import unnamed.getStringOrDefault
import unnamed.getStringOrEmpty
import unnamed.toIntSafe

/**
 * Open presenter whose public fields act as a cache between popWindowApi and the view. The view
 * should read them only after showUpdateFlow, because before the first successful pop-window
 * response they still hold their defaults.
 */
open class MainPresenterMain : MainContract.Presenter() {
    
    /**
     * Set from outside this class; only fundCheckDepositStatusApi uses it, and while it is null
     * the deposit result is dropped.
     */
    var viewModel: MainViewModel? = null
    /**
     * Copied from popWindowBean.bottomGuidePopUp on each successful popWindowApi response; null
     * until then or when the server omits it.
     */
    var bottomDialogBean: InAppBean.InAppData? = null
    /**
     * Last successful pop-window payload; the scalar fields below are flattened out of it in the
     * same response handler.
     */
    var popWindowBean: PopWindowObj? = null
    /**
     * Both flags come from popWindowBean through getBooleanOrDefault with no explicit default,
     * unlike currentSwitch, which passes true.
     */
    var firebaseDataDisplay: Boolean = false
    var isEEACountry: Boolean = false
    var appLinkType: Int = -1
    var deepSymbolName: String = ""
    var wbpDataBean: WbpStatusData.Obj? = null

    /**
     * -1 means no update information has been loaded or the response had no appVersion; otherwise
     * it holds appVersion.forceFlag.
     */
    var updateFlag: Int = -1
    var updateVersionName: String = ""
    var updateUrl: String = ""
    var updateContent: String = ""

    /**
     * Account problem code set by popWindowApi: "-1" none, "1" demo account code 10100026, "2"
     * real account archived. It is reset to "-1" at the start of every popWindowApi call.
     */
    var accountError: String = "-1"
    /**
     * Message that goes with accountError. popWindowApi does not reset it, so it only has meaning
     * while accountError is not "-1".
     */
    var accountErrorMsg: String = ""

    /**
     * Image of the app event popup, or empty when the pop-window response has no appEvent.
     */
    var eventImgUrl: String = ""

    /**
     * Jump target for the app event popup; an empty PushBean replaces a missing one so callers
     * never get null.
     */
    var appEventPushBean: PushBean = PushBean()
    var accountApplyPushBean: PushBean = PushBean()
    var firstInto = true
    /**
     * Defaults to true, and popWindowApi also falls back to true when the server omits
     * currentSwitch.
     */
    var currentSwitch: Boolean = true

    /**
     * Fires recordAdd as an independent request first, then loads the trading time zone. The two
     * requests do not wait for each other.
     */
    override fun tradeSeason() {
        recordAdd()
        mModel?.apiTradeTimeZoneGetCurrentValApi(object : BaseObserver<SeasonData>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager?.add(d)
            }

            override fun onNext(bean: SeasonData) {
                when(bean.code){
                    "0"->{
                        // On code "0" the zone goes to both places. Both toIntSafe calls read the
                        // same field: for "3" both get 3, and for a missing or non-numeric value
                        // SpManager.setSeason gets the explicit fallback 2. Other codes change
                        // nothing.
                        AppConfig.timeZoneOffset = bean.data?.timeZone.toIntSafe()
                        SpManager.setSeason(bean.data?.timeZone.toIntSafe(2))
                    }
                    else->{

                    }
                }
            }

        })
    }
    override fun queryUserIsProclient(isParam: Boolean) {
        // isParam is stored in ProClientCallback and only decides where a pro client is sent once
        // the response arrives.
        mModel?.queryUserIsProclient(ProClientCallback(isParam))
    }

    override fun userCollectDataSwitch() {
        // Only the subscription is tracked; the response is ignored, so this call only matters for
        // its effect on the server.
        mModel?.userCollectDataSwitch(object : BaseObserver<CollectDataBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: CollectDataBean) {}

        })
    }
    override fun userQueryUserLevel() {
        val paramMap = HashMap<String, Any?>()
        // Sends an empty parameter map; the request identifies the user by other means.
        mModel?.userQueryUserLevel(paramMap, object : BaseObserver<KycVerifyLevelDataBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: KycVerifyLevelDataBean) {
                when (bean.code) {
                    "200" -> {
                        // 保存最近一次的等级
                        UserSession.setUserLevel(bean.data?.level.getIntOrDefault(0).toString())
                        // Broadcasts the full level data so other screens can refresh their KYC
                        // state without querying again.
                        EventBus.getDefault().post(
                            DataEvent(
                                "sync_kyc_user_level",
                                bean.data
                            )
                        )
                    }
                }
            }
        })
    }


    /**
     * isDialog selects the startup chain (maintenance and update dialogs) or a plain version
     * report to the view.
     */
    override fun checkAppVersion(isDialog: Boolean) {
        val map = HashMap<String, Any?>()
        map["versionName"] = ThemeHelper.getVersionName()
        map["apkType"] = "android"
        mModel?.checkAppVersion(map, object : BaseObserver<AppVersionBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: AppVersionBean) {

                mView?.hideLoading()
                // Only the success code is handled. Any other resultCode just hides loading, and
                // the startup chain stops here.
                when (bean.resultCode) {
                    "00000000" -> {
                        if (isDialog) {//是dialog才展示
                            val appVersionObj = bean.data?.obj
                            // id == 1 is tested before forceFlag, so a payload with id 1 always
                            // goes to the maintenance check even when forceFlag is 1.
                            if (appVersionObj != null && appVersionObj.id == 1) {
                                checkMaintain(13)
                            } else if (appVersionObj != null && appVersionObj.forceFlag == 1) {
                                // A forced update ends the chain; no maintenance check or
                                // migration lookup follows.
                                mView?.onAppUpdate(appVersionObj)
                            } else {
                                // APP版本检查接口不需要强制升级，检查维护
                                checkMaintain(13)
                            }
                        } else {
                            // The non-dialog path passes obj on as it is, so the view must handle
                            // null.
                            mView?.onAppVersionChanged(bean.data?.obj)
                        }
                    }
                }
            }

            // A failed version check only hides loading; the maintenance and pop-window chain is
            // not started.
            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideLoading()
            }

        })
    }

    /**
     * The caller's type is passed back unchanged with the account data so the view can tell which
     * action asked for it.
     */
    override fun queryMT4AccountState(type: Int) {
        mView?.showLoading()
        val paramMap = HashMap<String, Any?>()
        paramMap["token"] = UserSession.getToken()
        mModel?.queryMT4AccountState(
            GsonUtil.toJson(
                paramMap
            ).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<MT4AccountTypeBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: MT4AccountTypeBean) {
                    mView?.hideLoading()
                    // A non-200 code shows the server message and skips the view callback; loading
                    // is already hidden above.
                    if (bean.code != "200") {
                        ToastUtils.showToast(bean.msg)
                        return
                    }
                    mView?.onAccountTypeResult(type, bean.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                    // This overload posts html_dialog_net_finish only on error, while the
                    // EnumLinkSkipState overload also posts it on every response.
                    EventBus.getDefault().post("html_dialog_net_finish")
                }

            })
    }


    /**
     * Does nothing for guests. Otherwise it routes to the ST or non-ST login report, which send
     * different account fields.
     */
    override fun updateAccountLoginTime() {
        if (!UserSession.isLoggedIn()) {
            return
        }

        if (UserSession.isStAccount()) {
            updateStAccountLogin()
        } else {
            updateAccountLogin()
        }
    }

    override fun updateLastActionTime() {
        // Calls ApiClient directly instead of mModel; actionType "1" is the only value sent, and
        // the response is ignored.
        val api = ApiClient.apiService()
        val comdePulseRequestBody = HashMap<String, Any>()
        comdePulseRequestBody["token"] = UserSession.getToken()
        comdePulseRequestBody["actionType"] = "1"
        RxHelper.subscribe(
            api.updateLastActionTime(comdePulseRequestBody),
            object : BaseObserver<BaseBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: BaseBean) {}
            })
    }

    override fun userActionHasChanges() {
        // Same request body as updateLastActionTime but a different endpoint, whose boolean answer
        // is passed to the view.
        val api = ApiClient.apiService()
        val comdePulseRequestBody = HashMap<String, Any>()
        comdePulseRequestBody["token"] = UserSession.getToken()
        comdePulseRequestBody["actionType"] = "1"
        RxHelper.subscribe(
            api.hasUserActionChanges(comdePulseRequestBody),
            object : BaseObserver<DataObjBooleanBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: DataObjBooleanBean) {
                    // True only when data exists and obj is exactly true; a missing data or a null
                    // obj both report false.
                    mView?.onLoginStateChanged(bean?.data != null && bean.data?.obj == true)
                }
            })
    }

    /**
     * Sends a snapshot of the current session account. It has no login check of its own;
     * updateAccountLoginTime provides that guard.
     */
    override fun updateAccountLogin() {
        val paramMap = HashMap<String, Any?>()
        paramMap["userId"] = UserSession.getUserId()
        paramMap["acountCd"] = UserSession.getAccountNo()
        paramMap["state"] = UserSession.getAccountState()
        paramMap["platform"] = UserSession.getPlatform()
        paramMap["accountType"] = UserSession.getAccountType()
        paramMap["accountServer"] = UserSession.getServerId()
        paramMap["currencyType"] = UserSession.getCurrencyType()
        mModel?.updateAccountLogin(paramMap, object : BaseObserver<BaseBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: BaseBean) {
            }
        })
    }

    /**
     * Middle step of the startup chain. isFromError is carried unchanged to goOnPopWindowApi,
     * where it decides whether the type-14 maintenance check runs.
     */
    fun serverMigrationListApi(isCheckPopWindow: Boolean, isFromError: Boolean = false) {
        // Guests have no server or account to match, so the migration lookup is skipped and the
        // chain goes on.
        if (!UserSession.isLoggedIn()) {
            goOnPopWindowApi(isCheckPopWindow, isFromError)
            return
        }
        mModel?.serverMigrationListApi(object : BaseObserver<ServerMigrationBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: ServerMigrationBean) {
                mView?.hideLoading()
                // Any code other than "V00000" is treated as no migration, and the chain
                // continues.
                if (bean?.resultCode != "V00000") {
                    // 服务器异常
                    goOnPopWindowApi(isCheckPopWindow, isFromError)
                    return
                }
                var finder: List<ServerMigrationObj> =
                    bean.data?.obj ?: emptyList()

                // Only the first entry for the current server is used; other entries with the same
                // maintainServerId are ignored.
                var findsObj = finder.firstOrNull { UserSession.getServerId() == it.maintainServerId }
                var whiteUserList = findsObj?.whiteUserList
                // Example: whiteUserList "1001, 1002" and account "1002" gives true after
                // splitting and trimming. A null list gives null, which counts as not whitelisted
                // below.
                var isInWhiteList = whiteUserList?.split(",")?.map { it.trim() }?.contains(UserSession.getAccountNo())

                // A migration is shown only when an entry matches and the account is not
                // whitelisted. That branch ends the chain, so neither the type-14 maintenance
                // check nor popWindowApi runs.
                if(findsObj!=null && isInWhiteList != true){
                    // 有数据
                    mView?.onServerMigration(findsObj)
                    return
                } else {
                    // 无数据
                    mView?.onIdleSourceStart()
                    goOnPopWindowApi(isCheckPopWindow, isFromError)
                    return
                }
            }

            // Does not call super.onError. Offline, the chain stops; online, it continues with
            // isFromError true, which skips the type-14 maintenance check.
            override fun onError(e: Throwable) {
                mView?.hideLoading()
                if (NetworkStatusHolder.isConnected()) {
                    goOnPopWindowApi(isCheckPopWindow, true)
                }
            }
        })
    }

    /**
     * Last step of the startup chain. It runs from both the success and the error paths of the
     * migration and maintenance calls.
     */
    private fun goOnPopWindowApi(isCheckPopWindow: Boolean, isFromError: Boolean = false) {

        // A failing type-14 check leads back here through MaintenanceCallback.onError with
        // isFromError true. Skipping the check on that path stops maintenance and migration
        // requests from calling each other again and again.
        if (!isFromError) {
            // 查询应用维护模块
            checkMaintain(14)
        }

        // The pop-window request runs only when the caller asked for it; the maintenance check
        // above does not depend on this flag.
        if (isCheckPopWindow) {
            popWindowApi()
        }
    }

    override fun popWindowApi() {
        // Cleared before the request, so an error code from an earlier response does not survive a
        // new one; a failed request leaves it at "-1".
        accountError = "-1"
        val paramMap = HashMap<String, Any>()
        paramMap["imgType"] = 1
        paramMap["fitModel"] = 0
        paramMap["versionName"] = ThemeHelper.getVersionName()
        paramMap["apkType"] = "android"
        // Credentials are added only for a logged-in user; guests send just the device and version
        // fields.
        if (UserSession.isLoggedIn()) {
            paramMap["userId"] = UserSession.getUserId()
            paramMap["token"] = UserSession.getToken()
            paramMap["login"] = UserSession.getAccountNo()
            paramMap["serverId"] = UserSession.getServerId()
            paramMap["passwd"] = UserSession.getUserPassword()
        }

        val encryParamMap = HashMap<String, Any?>()
        // The whole parameter map is serialized to JSON and encrypted into one "data" field, so
        // the server gets no plain parameters.
        encryParamMap["data"] = CryptoUtil.encrypt(GsonUtil.toJson(paramMap), "YOUR_ENCRYPTION_KEY")

        mModel?.popWindowApi(encryParamMap, object : BaseObserver<PopWindowBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: PopWindowBean) {
                // Only "00000000" is handled. On any other code or an error, every field keeps its
                // earlier value and showUpdateFlow is not called.
                when (bean?.resultCode) {
                    "00000000" -> {

                        popWindowBean = bean.data?.obj
                        // The supervise number is stored only for logged-in users, with "0" when
                        // missing. The withdraw flow reads it later to pick its proof check and
                        // the URL type.
                        if (UserSession.isLoggedIn()) {
                            SpManager.setSuperviseNum(
                                popWindowBean?.supervise.getStringOrDefault(
                                    "0"
                                )
                            )
                        }

                        // A missing appVersion leaves updateFlag at -1 and the three strings
                        // empty, which marks that no update is available.
                        updateFlag = popWindowBean?.appVersion?.forceFlag ?: -1
                        updateVersionName = popWindowBean?.appVersion?.versionName ?: ""
                        updateUrl = popWindowBean?.appVersion?.dlPath ?: ""
                        updateContent = popWindowBean?.appVersion?.introduction ?: ""

                        firebaseDataDisplay =
                            popWindowBean?.display.getBooleanOrDefault()
                        isEEACountry =
                            popWindowBean?.eeaCountry.getBooleanOrDefault()
                        currentSwitch =
                            popWindowBean?.currentSwitch.getBooleanOrDefault(true)
                        accountApplyPushBean = popWindowBean?.accountApply ?: PushBean()
                        bottomDialogBean = popWindowBean?.bottomGuidePopUp

                        // An expired token ("2") is broadcast as a login error, but processing
                        // goes on so the other fields are still filled in.
                        if ("2" == bean.data?.obj?.tokenExpire) {
                            EventBus.getDefault().post(
                                DataEvent(
                                    "login_error_of_token",
                                    TokenErrorData(
                                        "1",
                                        context.getString(R.string.log_in_to_if_please_know_immediately)
                                    )
                                )
                            )
                        }

                        val demoAccount =
                            popWindowBean?.demoAccount ?: PopWindowDemoAccount()
                        // Demo code 10100026 sets error "1" with the server's demo message.
                        if ("10100026" == demoAccount.demoCode) {
                            accountError = "1"
                            accountErrorMsg = demoAccount.demoMsg ?: ""
                        }

                        // Checked after the demo code, so when both apply, "2" and the
                        // archived-account message replace "1".
                        if (popWindowBean?.realAccount == true) {
                            accountError = "2"
                            accountErrorMsg = context.getString(R.string.this_account_has_been_archived_please_customer_service)
                        }

                        val popWindowAppEvent: PopWindowAppEvent? =
                            popWindowBean?.appEvent
                        eventImgUrl = popWindowAppEvent?.imgUrl ?: ""
                        appEventPushBean = popWindowAppEvent?.appJumpDefModel ?: PushBean()

                        // Called last so that the view sees every field set above when it starts
                        // the update flow.
                        mView?.showUpdateFlow()
                    }
                }

            }

        })
    }

    override fun promoTab() {

        val api = ApiClient.apiService()
        val paramMap = HashMap<String, Any>()
        paramMap["userId"] = UserSession.getUserId()
        RxHelper.subscribe(api.getPromoTab(paramMap), object : BaseObserver<PromoTabBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: PromoTabBean) {
                // A missing flag counts as true, so the promo tab stays visible when the server
                // does not answer clearly.
                val isSupportFlag = bean?.data?.promoTab ?: true
                // tab控制是否显示
                mView?.showPromoTab(isSupportFlag)
                AppConfig.promoTabState = isSupportFlag
                // The value is saved in AppConfig before the event is posted, so listeners that
                // re-read it get the new state.
                EventBus.getDefault().post("asic_change_promo_to_info")
            }
        })

    }

    /**
     * type picks the handling branch in MaintenanceCallback; 13 and 14 are the only types it acts
     * on.
     */
    override fun checkMaintain(type: Int, isCheckPopWindow: Boolean) {

        val maintenanceCallback = MaintenanceCallback(type, isCheckPopWindow)
        mModel?.checkMaintain(type, maintenanceCallback)
    }

    /**
     * Keeps type and isCheckPopWindow for the response, so one callback class serves both the
     * startup gate (13) and the background maintenance flag (14).
     */
    inner class MaintenanceCallback(
        private val type: Int,
        private val isCheckPopWindow: Boolean
    ) : BaseObserver<MaintenanceBean>() {

        override fun onSubscribe(d: Disposable) {
            mRxManager.add(d)
        }

        override fun onNext(bean: MaintenanceBean) {
            handleMaintenance(bean)
        }

        /**
         * For both types a network-level failure moves on to the migration lookup with isFromError
         * true, but only while the device is connected.
         */
        override fun onError(e: Throwable) {
            super.onError(e)

            if (NetworkStatusHolder.isConnected()) {
                serverMigrationListApi(isCheckPopWindow, true)
            }
        }

        /**
         * Type 13 works as a gate: showMaintenance "1" shows the maintenance screen and ends the
         * chain. Any other value moves on to the migration lookup.
         */
        fun handleMaintenance(bean: MaintenanceBean?) {
            when (type) {
                13 -> {
                    var maintenanceObj = bean?.data?.obj
                    when (bean?.resultCode) {
                        "00000000" -> {

                            when (maintenanceObj?.showMaintenance) {
                                "1" -> {
                                    // 有维护数据
                                    mView?.onMaintenanceObj(maintenanceObj)
                                }

                                else -> {
                                    // 无维护数据
                                    mView?.onIdleSourceStart()
                                    // onIdleSourceStart runs only when the check succeeded with no
                                    // maintenance; a failing result code goes straight to the
                                    // migration lookup without it.
                                    serverMigrationListApi(isCheckPopWindow)
                                }
                            }
                        }

                        else -> {
                            serverMigrationListApi(isCheckPopWindow)
                        }
                    }
                }

                // Type 14 does not change the chain. It only refreshes the global maintenance
                // banner state.
                14 -> {
                    when (bean?.resultCode) {
                        "00000000" -> {
                            // Any value other than "1", including null, clears the message and
                            // hides the banner. A result code other than success keeps the earlier
                            // banner state.
                            if ("1" != bean?.data?.obj?.showMaintenance) {
                                AppConfig.setMaintenanceMessage("")
                                AppConfig.setMaintenanceShow(false)
                            } else {
                                val maintenanceMessage =
                                    bean?.data?.obj?.maintenanceMessage ?: ""
                                AppConfig.setMaintenanceMessage(maintenanceMessage)
                                AppConfig.setMaintenanceShow(true)
                            }
                        }

                        else -> {

                        }
                    }
                }

                else -> {

                }
            }
        }
    }

    /**
     * Same account query as the type-based overload, but it reports to onEarnSkip with the link
     * target and its parameter.
     */
    override fun queryMT4AccountState(
        linkSkipState: EnumLinkSkipState,
        linkParam: String?
    ) {
        mView?.showLoading()
        val paramMap = HashMap<String, Any?>()
        paramMap["token"] = UserSession.getToken()
        mModel?.queryMT4AccountState(
            GsonUtil.toJson(
                paramMap
            ).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<MT4AccountTypeBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: MT4AccountTypeBean) {
                    mView?.hideLoading()
                    // Posted before the code check, so the HTML dialog is told the request
                    // finished on every response, successful or not.
                    EventBus.getDefault().post("html_dialog_net_finish")
                    if (bean.code != "200") {
                        ToastUtils.showToast(bean.msg)
                        return
                    }
                    mView?.onEarnSkip(linkSkipState, bean.data, linkParam)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                    EventBus.getDefault().post("html_dialog_net_finish")
                }

            })
    }

    override fun notificationMarketingClickCntUpdate(dataBean: PushParam?) {
        val jsonObj = JsonObject()
        // Missing ids are sent as empty strings, so the JSON body always has both keys.
        jsonObj.addProperty("ruleId", dataBean?.ruleId ?: "")
        jsonObj.addProperty("pushId", dataBean?.pushId ?: "")
        val body = jsonObj.toString().toRequestBody(
            "application/json".toMediaTypeOrNull()
        )
        // The callback is a nested class without access to mRxManager, so this request is not
        // added to it.
        mModel?.notificationMarketingClickCntUpdate(body, MarketingClickCallback())
    }

    /**
     * Ignores both the subscription and the result; the click count matters only on the server.
     */
    class MarketingClickCallback : BaseObserver<BaseBean>() {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(bean: BaseBean) {

        }
    }

    override fun consultContactus() {
        val paramMap = HashMap<String, String>()
        paramMap["userToken"] = UserSession.getToken()
        // Uses the nested ContactUsCallback, so this request is not tracked by mRxManager either.
        mModel?.consultContactus(paramMap, ContactUsCallback())

    }

    class ContactUsCallback : BaseObserver<CSContactusData>() {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(bean: CSContactusData) {
            // 保存客服邮箱
            saveContactEmail(bean)
        }

        private fun saveContactEmail(bean: CSContactusData?) {
            // Only the first contact in the list is read; an empty or missing list leaves the
            // stored email unchanged.
            val contact = bean?.obj?.firstOrNull()
            val email = contact?.email
            // A blank response never overwrites an email saved earlier.
            if (email != null && !TextUtils.isEmpty(email)) {
                AppConfig.saveContactEmail(email)
            }
        }
    }

    /**
     * Reached only from tradeSeason; its result is ignored.
     */
    private fun recordAdd() {

        val paramMap = HashMap<String, Any?>()
        paramMap["userId"] = UserSession.getUserId()
        mModel?.recordAdd(paramMap, object : BaseObserver<BaseBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: BaseBean) {

            }
        })
    }

    override fun eventsAddClicksCount(eventId: String) {
        // The event id and token are passed as direct arguments rather than a map; the response is
        // ignored.
        val disposable = ApiClient.apiService().addEventClicks(eventId,UserSession.getToken())
        RxHelper.subscribe(disposable,object : BaseObserver<BaseBean>(){
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }
            override fun onNext(bean: BaseBean) {

            }
        })
    }


    override fun strategyOfferParseCodeApi(offerCode: String?) {
        val paramMap = HashMap<String, Any?>()

        // The account id is sent only when logged in; offerCode is added in every case, even when
        // null.
        if(UserSession.isLoggedIn()){
            paramMap["accountId"] = UserSession.getAccountId()
        }
        paramMap["offerCode"] = offerCode

        val body = GsonUtil.toJson(
            paramMap
        ).toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.strategyOfferParseCodeApi(body, object : BaseObserver<StrategyOfferParseCodeDataBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: StrategyOfferParseCodeDataBean) {
                when (bean.code) {
                    "200" -> {
                        // The original offerCode is passed on with the parsed strategyId and
                        // offerId so the details page has all three.
                        StStrategyDetailsActivityMain.startActivity(
                            context,
                            bean.data?.strategyId,
                            offerId = bean.data?.offerId,
                            offerCode = offerCode
                        )
                    }
                    else -> {
                        ToastUtils.showToast(bean.msg)
                    }
                }


            }

        })
    }


    override fun inAppDismissReport(eventId: String?) {
        val api = ApiClient.apiService()
        val token = UserSession.getToken()
        val userId = UserSession.getUserId()
        val loginId = UserSession.getAccountNo()
        // The fixed "20" is the same value requestInAppInfo sends as imgType. The response is
        // ignored, and errors go only to the BaseObserver handler.
        RxHelper.subscribe(
            api.recordInAppClick(
                token, "20", userId, eventId, loginId
            ), object : BaseObserver<BaseBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: BaseBean) {


                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

            })

    }

    /**
     * Reached only through updateAccountLoginTime for ST accounts, which identify themselves by
     * mtsAccountId instead of an account number.
     */
    private fun updateStAccountLogin() {

        val paramMap = HashMap<String, Any?>()
        paramMap["userId"] = UserSession.getUserId()
        paramMap["mtsAccountId"] = UserSession.getAccountId()
        paramMap["serverId"] = UserSession.getServerId()
        mModel?.updateStAccountLogin(paramMap, object : BaseObserver<BaseBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: BaseBean) {
            }
        })
    }

    override fun isShowSt() {
        // Cleared before the request, so a failure or non-200 code leaves the entrance hidden. In
        // that case no show_st_entrance event is posted.
        SpManager.setShowStEntrance(false)
        mModel?.isShowSt(object : BaseObserver<StIsShowBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: StIsShowBean) {
                if ("200" != bean?.code) {
                    return
                }
                // A missing value counts as false; listeners get the event only after the new
                // value is stored.
                val isShowSt = bean?.data?.value ?: false
                SpManager.setShowStEntrance(isShowSt)
                EventBus.getDefault().post("show_st_entrance")
            }

        })
    }

    override fun fundCheckDepositStatusApi() {
        // Guests are skipped, so viewModel keeps its earlier deposit state.
        if (UserSession.isLoggedIn()) {
            val paramMap = HashMap<String, Any>()
            paramMap["userToken"] = UserSession.getToken()
            mModel?.fundCheckDepositStatusApi(
                GsonUtil.toJson(
                    paramMap
                ).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<CheckDepositStatusBean>() {
                    override fun onSubscribe(d: Disposable) {
                        mRxManager?.add(d)
                    }

                    override fun onNext(bean: CheckDepositStatusBean) {
                        // 只有明确返回 "0" 才视为未入金
                        viewModel?.setUserDeposited("0" != bean?.data?.obj?.isDepositMoney)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                })
        }
    }

    fun getServerBaseUrl() {
        val paramMap = HashMap<String, Any?>()
        if (UserSession.isLoggedIn()) {
            // ST accounts send their account id and others send their account number; both go in
            // the same accountId key.
            paramMap["accountId"] =
                if (UserSession.isStAccount()) UserSession.getAccountId() else UserSession.getAccountNo()
            // Regions are requested only when a cached one is blank: user or account region when
            // logged in, device region for guests.
            paramMap["isNeedRegion"] =
                SpManager.getRegionUser().isBlank() || SpManager.getRegionAccount().isBlank()
        } else {
            paramMap["isNeedRegion"] = SpManager.getRegionDevice().isBlank()
        }
        mModel?.getServerBaseUrl(paramMap, object : BaseObserver<ServerBaseUrlBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(bean: ServerBaseUrlBean) {
                // The base URL bean is saved only when obj is present, so an empty response keeps
                // the stored URLs.
                if (bean.data != null && bean.data?.obj != null) {
                    SpManager.saveServerBaseUrl(bean)
                    if (UserSession.isLoggedIn()) {
                        val userRegion = bean.data?.obj?.userRegion
                        // Each region or id is saved only when it is not blank, so a blank
                        // response never clears a cached value.
                        if (!userRegion.isNullOrBlank()) {
                            SpManager.setRegionUser(userRegion)
                        }
                        val accountRegion = bean.data?.obj?.accountRegion
                        if (!accountRegion.isNullOrBlank()) {
                            SpManager.setRegionAccount(accountRegion)
                        }
                        val countryId = bean.data?.obj?.countryId
                        if (!countryId.isNullOrBlank()) {
                            UserSession.setCountryId(countryId)
                        }
                    } else {
                        val deviceRegion = bean.data?.obj?.deviceRegion
                        if (!deviceRegion.isNullOrBlank()) {
                            SpManager.setRegionDevice(deviceRegion)
                        }
                    }
                    // The xtoken is updated for guests and logged-in users alike.
                    val xtoken = bean.data?.obj?.xtoken
                    if (!xtoken.isNullOrBlank()) {
                        UserSession.setXToken(xtoken)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

        })
    }

    /**
     * Builds the withdraw page URL from the server's h5Url and opens it in HtmlActivity. It is
     * reached only after a proof check returns "0".
     */
    private fun fundIsH5WithdrawApi() {
        mView?.showLoading()
        val paramMap = HashMap<String, Any>()
        paramMap["userToken"] = UserSession.getToken()
        mModel?.fundIsH5WithdrawApi(
            GsonUtil.toJson(
                paramMap
            ).toRequestBody("application/json".toMediaTypeOrNull()), object : BaseObserver<NeedH5WithdrawBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: NeedH5WithdrawBean) {
                    mView?.hideLoading()
                    if ("00000000" != bean.resultCode) {
                        ToastUtils.showToast(bean.msgInfo)
                        return
                    }
                    var url = bean.data?.obj?.h5Url.getStringOrEmpty()
                    var superVise = "0"
                    if (UserSession.isStAccount()) {
                        superVise = "1"
                    }
                    // Adds a "?" when missing so that every parameter below can be appended with
                    // "&". For example, "pay/w" becomes "pay/w?&userToken=…".
                    url = if (url.contains("?")) {
                        url
                    } else {
                        url + "?"
                    }
                    // Each parameter is appended only when its key is not already in the URL, so
                    // values set by the server win.
                    if (!url.contains("userToken=")) {
                        url += "&userToken=${UserSession.getToken()}"
                    }
                    if (!url.contains("mt4AccountId=")) {
                        url += "&mt4AccountId=${UserSession.getAccountNo()}"
                    }
                    if (!url.contains("currency=")) {
                        url += "&currency=${UserSession.getCurrencyType()}"
                    }

                    if (!url.contains("type=")) {
                        // type is the supervise number saved by popWindowApi, or empty when it was
                        // never stored.
                        url += "&type=${SpManager.getSuperviseNum("")}"
                    }

                    // Always appended without a presence check: "1" for ST accounts, "0"
                    // otherwise.
                    url += "&socialtradingtype=$superVise"

                    val bundle = Bundle()
                    bundle.putString("url", url)
                    bundle.putString("title", context?.getString(R.string.withdraw))
                    // These extras set the page title, trade type 3 and back handling for the HTML
                    // page.
                    bundle.putInt("tradeType", 3)
                    bundle.putBoolean("isNoTitleCanBack", true)
                    openActivity(HtmlActivity::class.java, bundle)

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }

            })
    }

    override fun needUploadAddressProofApi() {
        // Only supervise number "1" uses the address-proof endpoint. Any other value, including an
        // empty one when popWindowApi never stored it, uses the ID and POA endpoint.
        if (SpManager.getSuperviseNum("") != "1") {
            addressproofWithrawNeedUploadIdPoaProofApi()
            return
        }

        mView?.showLoading()
        val paramMap = HashMap<String, Any?>()
        paramMap["token"] = UserSession.getToken()
        mModel?.addressproofWithrawNeedUploadAddressProofApi(
            paramMap,
            object : BaseObserver<NeedUploadAddressProofBean>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: NeedUploadAddressProofBean) {
                    if ("V00000" != bean.resultCode) {
                        mView?.hideLoading()
                        ToastUtils.showToast(bean.msgInfo)
                        return
                    }
                    val needUploadAddressProof =
                        bean.data?.obj?.needUploadAddressProof.getStringOrEmpty()
                    // On "0", loading stays visible because fundIsH5WithdrawApi shows it again and
                    // hides it after its own response.
                    if (TextUtils.equals("0", needUploadAddressProof)) {
                        fundIsH5WithdrawApi()

                    } else if (TextUtils.equals("3", needUploadAddressProof) || TextUtils.equals(
                            "1",
                            needUploadAddressProof
                        )
                    ) {
                        // "1" and "3" open the address upload page with from-flag 1, using the
                        // ASIC screen when AppConfig.isAsic() is true.
                        if (AppConfig.isAsic()) {
                            OpenAccoAsicFifthActivity.start(
                                context,
                                1
                            )
                        } else {
                            val bundle = Bundle()
                            bundle.putInt("is_from", 1)
                            openActivity(
                                OpenFifthAddressSelectActivity::class.java, bundle
                            )
                        }
                        mView?.hideLoading()
                    } else if (TextUtils.equals("2", needUploadAddressProof)) {
                        mView?.hideLoading()
                        ToastUtils.showToast(bean.data?.obj?.msg)
                    } else {
                        mView?.hideLoading()
                        ToastUtils.showToast(bean.data?.obj?.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }

            })
    }

    private fun addressproofWithrawNeedUploadIdPoaProofApi() {
        mView?.showLoading()
        val paramMap = HashMap<String, Any?>()
        paramMap["token"] = UserSession.getToken()
        mModel?.addressproofWithrawNeedUploadIdPoaProofApi(
            paramMap,
            object : BaseObserver<NeedUploadIdProofData>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(bean: NeedUploadIdProofData) {
                    // Loading is hidden before branching, so the "0" path shows it again inside
                    // fundIsH5WithdrawApi.
                    mView?.hideLoading()
                    if ("V00000" != bean.resultCode) {
                        ToastUtils.showToast(bean.msg)
                        return
                    }
                    val needUploadIdPoaProof = bean.data?.obj?.needUploadIdPoaProof.getStringOrEmpty()
                    val trackParam = hashMapOf(
                        "Position" to "Withdraw_button"
                    )
                    // "1" and "3" send the user to SumSub level "2", while "4" and "6" send them
                    // to level "3"; each logs the matching analytics event with the
                    // Withdraw_button position. Any other value, including empty, shows the server
                    // message.
                    when (needUploadIdPoaProof) {
                        "0" -> {
                            fundIsH5WithdrawApi()
                        }

                        "1", "3" -> {
                            SumSubJumpHelper.checkAndJump(
                                context,
                                "2"
                            )
                            AnalyticsTracker.logEvent(
                                "register_live_lvl2_button_click",
                                trackParam
                            )
                        }

                        "4", "6" -> {
                            SumSubJumpHelper.checkAndJump(
                                context,
                                "3"
                            )
                            AnalyticsTracker.logEvent(
                                "register_live_lvl3_button_click",
                                trackParam
                            )
                        }

                        else -> {
                            ToastUtils.showToast(bean.data?.obj?.msg)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }

            })
    }

    /**
     * Holds isParam until the response arrives. Non-pro clients and failed requests get no visible
     * result.
     */
    inner class ProClientCallback(private val isParam: Boolean) :
        BaseObserver<QueryUserIsProclientData>() {
        override fun onSubscribe(d: Disposable) {
            mRxManager.add(d)
        }

        override fun onNext(bean: QueryUserIsProclientData) {
            val isProClient = bean?.data?.proClient == true
            if (isProClient) {
                // isParam true asks for input in a dialog; false opens the coupon manager
                // directly.
                if (isParam) {
                    mView?.showInputDialog()
                } else {
                    openActivity(CouponManagerActivity::class.java)
                }
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    override fun getStMinInvestmentAmt() {
        mModel?.getStMinInvestmentAmt(object : BaseObserver<StMinInvestmentBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }
            override fun onNext(bean: StMinInvestmentBean) {
                // The whole bean is stored only when data exists, so a failed or empty response
                // keeps the earlier minimum.
                if (bean?.data != null) {
                    SpManager.setStMinInvestment(bean)
                }
            }
        })
    }


    override fun requestInAppInfo() {
         // Guests are skipped because the request needs userId, token and login.
         if(TextUtils.isEmpty(UserSession.getUserId())){
             return
         }
        val paramMap = HashMap<String, Any?>()
        // Unlike popWindowApi, these values are strings and the map is sent without encryption.
        paramMap["imgType"] = "20"
        paramMap["fitModel"] = "0"
        paramMap["apkType"] = "android"
        paramMap["versionName"] = ThemeHelper.getVersionName()
        paramMap["userId"] = UserSession.getUserId()
        paramMap["token"] = UserSession.getToken()
        paramMap["login"] = UserSession.getAccountNo()

        mModel?.requestInAppInfo(paramMap, object : BaseObserver<InAppBean>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }
            override fun onNext(bean: InAppBean) {
                when (bean?.resultCode) {
                    "00000000" -> {
                        // The data is stored before the view is told, so showInApp reads it from
                        // InAppPopupStore rather than from this callback.
                        InAppPopupStore.saveData(bean.data)
                        mView?.showInApp()
                    }
                    else -> {
                        //加载失败
                    }
                }
            }

        })
    }

    //神策埋点
    fun sensorsTrackWhenPopupShow(data: PopWindowAppEvent?) {
        // Nothing is tracked when data is null; the properties come directly from the popup's app
        // event.
        data?.also {
            val properties = JSONObject()
            properties.put("platform_type", "Android")
            properties.put("activity_name", it.promoLibraryName)
            properties.put("popup_name", it.originalEventDesc)
            properties.put("popup_id", it.eventId)
            properties.put("popup_type", it.imgType)
            SensorsTracker.track("Popup_Exposure", properties)
        }
    }

    //神策埋点
    fun sensorsTrackWhenPopupClick(data: PopWindowAppEvent?,buttonName:String) {
        // Sends the same five properties as the exposure event, plus the caller's button name.
        data?.also {
            val properties = JSONObject()
            properties.put("platform_type", "Android")
            properties.put("activity_name", it.promoLibraryName)
            properties.put("popup_name", it.originalEventDesc)
            properties.put("popup_id", it.eventId)
            properties.put("popup_type", it.imgType)
            properties.put("button_name", buttonName)
            SensorsTracker.track("Popup_Click", properties)
        }
    }


    //神策埋点
    fun sensorsPushClick(param: PushParam?) {
        // Nothing is tracked when param is null; only the push id and title are recorded.
        param?.also {
            val properties = JSONObject()
            properties.put("message_id", it.pushId)
            properties.put("message_title", it.pushTitle)
            SensorsTracker.track("Message_PushClick", properties)
        }
    }


}
