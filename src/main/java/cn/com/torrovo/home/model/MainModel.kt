/*
 * Wraps each backend request the home screen needs in a call that starts it at once and returns a
 * handle for cancelling it. Every method picks an endpoint from one of two clients,
 * ApiClient.apiService() or ApiClient.hgwApi(). It passes the caller's map or request body through
 * unchanged and subscribes the caller's BaseObserver to the result through RxHelper.subscribe.
 * Each method except queryUserIsProclient then returns that observer's Disposable. The class holds
 * no fields, so results and errors reach the caller only through the observer it passed in.
 */
package cn.com.torrovo.home.model

import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.RxHelper
import cn.com.torrovo.home.presenter.MainContract
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody

/**
 * Implements MainContract.Model, the data side that MainContract.Presenter is typed against. This
 * class only binds arguments and observers to endpoints and adds no logic of its own.
 */
class MainModel : MainContract.Model {
    /**
     * Unlike every other method here, this one returns nothing. The caller cannot cancel the
     * request from a return value and must reach its Disposable, if needed, through the observer
     * it passed.
     */
    override fun queryUserIsProclient(baseObserver: BaseObserver<*>) {
        RxHelper.subscribe(
            ApiClient.hgwApi().queryUserIsProClientRx(), baseObserver
        )
    }

    /**
     * The map is forwarded as is, and no keys are added or checked here. Any key the caller leaves
     * out is simply absent from the request.
     */
    override fun getServerBaseUrl(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getServerBaseUrl(map), baseObserver
        )
        // The handle is read only after subscribe has run with this observer, and every method
        // below follows the same order. The returned value is what the caller keeps to cancel the
        // call.
        return baseObserver.getDisposable()
    }

    override fun updateAccountLogin(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().updateAccountLogin(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun updateStAccountLogin(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().updateStAccountLogin(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun promoTab(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getPromoTab(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    /**
     * The body may be null and is passed through unchecked. Whether a null body is accepted is
     * decided by the endpoint declaration in ApiClient.
     */
    override fun notificationMarketingClickCntUpdate(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().updateNotificationClickCount(body), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun userActionHasChanges(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().hasUserActionChanges(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    /**
     * checkMaintain and checkMaintenanceV2 reach the same getMaintenanceInfo endpoint with the
     * given integer. For equal arguments the two send the same request and differ only in method
     * and parameter name.
     */
    override fun checkMaintain(type: Int, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getMaintenanceInfo(type), baseObserver
        )
        return baseObserver.getDisposable()
    }

    /**
     * This call goes to the hgwApi client rather than apiService. So do fundIsH5WithdrawApi,
     * queryUserIsProclient, userCollectDataSwitch, isShowSt, queryMT4AccountState and
     * userQueryUserLevel.
     */
    override fun fundCheckDepositStatusApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.hgwApi().checkDepositStatus(body), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun fundIsH5WithdrawApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.hgwApi().checkH5WithdrawRx(body), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun requestInAppInfo(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getInAppInfoList(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun recordAdd(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().addRecord(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun checkAppVersion(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().checkAppVersion(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun imgAdvertInfoApi(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getAdvertInfo(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun popWindowApi(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getPopWindow(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun strategyOfferParseCodeApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().parseStrategyOfferCode(body), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun checkMaintenanceV2(imgType: Int, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().getMaintenanceInfo(imgType), baseObserver)
        return baseObserver.getDisposable()
    }

    /**
     * Takes no request data, because the request is fixed by the endpoint and only the observer
     * changes from call to call.
     */
    override fun serverMigrationListApi(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().getServerMigrationList(), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun userCollectDataSwitch(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().switchCollectDataRx(), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun apiTradeTimeZoneGetCurrentValApi(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().eventTimeZone(), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun updateLastActionTime(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().updateLastActionTime(map), baseObserver)
        return baseObserver.getDisposable()
    }

    /**
     * This method and the next take the same kind of map but call getNeedUploadAddressProof and
     * getNeedUploadIdPoaProof respectively. A caller needing both answers must start both calls
     * and keep both handles.
     */
    override fun addressproofWithrawNeedUploadAddressProofApi(
        map: HashMap<String, Any?>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getNeedUploadAddressProof(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun addressproofWithrawNeedUploadIdPoaProofApi(
        map: HashMap<String, Any?>,
        baseObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getNeedUploadIdPoaProof(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun getStMinInvestmentAmt(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getMinFollowingAmount(), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun isShowSt(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.hgwApi().getShowStStatus(), baseObserver
        )
        return baseObserver.getDisposable()
    }


    /**
     * Uses the same mapping as MainNewComerEventModel.queryMT4AccountState, so both models send
     * the body to the same hgwApi endpoint.
     */
    override fun queryMT4AccountState(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.hgwApi().getMt4AccountApplyTypeRx(body), baseObserver
        )
        return baseObserver.getDisposable()
    }

    /**
     * This is the only method whose map is typed HashMap<String, String>, so null values cannot be
     * passed here, unlike the Any? maps elsewhere.
     */
    override fun consultContactus(map: HashMap<String, String>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().submitContactUs(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    override fun userQueryUserLevel(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.hgwApi().getUserLevelRx(map), baseObserver
        )
        return baseObserver.getDisposable()
    }

    /**
     * As with the other map-taking methods, the map is sent through unchanged and the observer's
     * handle is returned for cancellation.
     */
    override fun tradeSeason(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            ApiClient.apiService().getSeason(map), baseObserver
        )
        return baseObserver.getDisposable()
    }


}
