/*
 * Backs the main contract with thin network calls and keeps no state of its own, so calls can be
 * made in any order. Each method builds one request from its arguments through ApiClient and
 * subscribes it with RxHelper.subscribe using the caller's ResponseCallback. Most methods then
 * return that callback's disposable. Results, errors and the subscription itself reach the caller
 * only through the callback. Every call goes to ApiClient.service() except tradeSeason, which uses
 * ApiClient.tradeService().
 */
package cn.com.selnorix.home.model

import cn.com.selnorix.home.presenter.MainContract
import java.util.HashMap
import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.RxHelper
import unnamed.ResponseCallback

class MainModel : MainContract.Model {

    /**
     * This map holds String values only, unlike the Any-valued maps of the other methods here.
     */
    override fun queryMT4AccountState(map: HashMap<String, String>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().queryMT4AccountState(map), rd)
        return rd.disposable
    }

    override fun checkAppVersion(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().checkAppVersion(map), rd)
        return rd.disposable
    }
    override fun addressproofWithrawNeedUploadIdPoaProof(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().addressproofWithrawNeedUploadIdPoaProof(map), rd)
        return rd.disposable
    }

    /**
     * No arguments are taken, so the service call is made with no request map.
     */
    override fun getServerBaseUrl(rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().getServerBaseUrl(), rd)
        return rd.disposable
    }

    override fun isH5Withdraw(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().isH5Withdraw(map), rd)
        return rd.disposable
    }

    override fun recordAdd(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().recordAdd(map), rd)
        return rd.disposable
    }

    override fun needUploadAddressProof(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().needUploadAddressProof(map), rd)
        return rd.disposable
    }


    override fun requestInAppInfo(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().requestInAppInfo(map), rd)
        return rd.disposable
    }


    /**
     * Unlike the other methods here, this one returns nothing, so the caller gets no handle back
     * and can reach the subscription only through the callback it passed.
     */
    override fun queryUserIsProclient(map: HashMap<String, Any>, rd: ResponseCallback) {
        RxHelper.subscribe(ApiClient.service().queryUserIsProclient(map), rd)
    }

    override fun popWindow(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().popWindow(map), rd)
        return rd.disposable
    }

    /**
     * This call goes to ApiClient.tradeService() rather than ApiClient.service(), so it is sent
     * through whatever that client is configured for.
     */
    override fun tradeSeason(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.tradeService().tradeSeason(map), rd)
        return rd.disposable
    }

    override fun updateAccountLogin(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().updateAccountLogin(map), rd)
        return rd.disposable
    }

    override fun updateStAccountLogin(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().updateStAccountLogin(map), rd)
        return rd.disposable
    }

    override fun updateLastActionTime(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().updateLastActionTime(map), rd)
        return rd.disposable
    }

    override fun userActionHasChanges(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().userActionHasChanges(map), rd)
        return rd.disposable
    }

    override fun checkDepositStatus(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().checkDepositStatus(map), rd)
        return rd.disposable
    }


    /**
     * Both checkMaintain and checkMaintenanceV2 call service().checkMaintenance(type) with the
     * same argument, so for a given type they send the same request.
     */
    override fun checkMaintain(type: Int, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().checkMaintenance(type), rd)
        return rd.disposable
    }

    override fun checkMaintenanceV2(type: Int, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().checkMaintenance(type), rd)
        return rd.disposable
    }

    /**
     * The status string is passed straight to the service, with no map around it.
     */
    override fun userCollectDataSwitch(status: String, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().userCollectDataSwitch(status), rd)
        return rd.disposable
    }

    override fun promoTab(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().promoTab(map), rd)
        return rd.disposable
    }

    override fun mainEventImgQuery(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().mainEventImgQuery(map), rd)
        return rd.disposable
    }


    /**
     * The type may be null and is handed on as it is; how a null is sent is up to the service
     * method.
     */
    override fun isShowSt(type: String?, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().isShowSt(type), rd)
        return rd.disposable
    }

    /**
     * The body, which may be null, is handed to the service untouched; this model does not build
     * it.
     */
    override fun notificationMarketingClickCntUpdate(body: RequestBody?, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().notificationMarketingClickCntUpdate(body), rd)
        return rd.disposable
    }
}
