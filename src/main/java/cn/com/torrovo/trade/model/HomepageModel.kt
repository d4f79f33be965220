/*
 * Implements the homepage contract's model as thin wrappers over remote endpoints. Each of the
 * nine methods takes one request from ApiClient (hgwApi or apiService), subscribes the caller's
 * BaseObserver to it through RxHelper, and returns baseObserver.getDisposable() as the
 * RequestHandle. The class keeps no state, and results reach the caller only through the observer.
 */
package cn.com.torrovo.trade.model

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.HomepageContract
import unnamed.RequestHandle
import unnamed.RxHelper

class HomepageModel : HomepageContract.Model {

    override fun accountOpeningGuide(baseObserver: BaseObserver<*>): RequestHandle {
        RxHelper.subscribe(ApiClient.hgwApi().getAccountOpeningGuideRx() , baseObserver)
        // The handle is read after subscribing, so it belongs to the subscription that was just
        // started. Reusing one observer for two calls would leave it with only one handle.
        return baseObserver.getDisposable()
    }

    override fun checkMaintenanceV2(imgType : Int,baseObserver: BaseObserver<*>): RequestHandle {
        // imgType is forwarded unchanged. Its meaning is decided by the maintenance endpoint.
        RxHelper.subscribe(ApiClient.apiService().getMaintenanceInfo(imgType), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun imgCloseApi(map: HashMap<String, Any?>,baseObserver: BaseObserver<*>): RequestHandle {
        // The caller's map is passed through as request parameters without being copied or
        // checked.
        RxHelper.subscribe(ApiClient.apiService().closeImage( map ), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun queryFirstAccountAuditStatus(baseObserver: BaseObserver<*>): RequestHandle {
        RxHelper.subscribe(ApiClient.hgwApi().getFirstAccountAuditStatus(), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun queryVirtualAccount(baseObserver: BaseObserver<*>): RequestHandle {
        RxHelper.subscribe(ApiClient.hgwApi().queryVirtualAccount(), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun userQueryUserLevel(map: HashMap<String, Any?>,baseObserver: BaseObserver<*>): RequestHandle {
        RxHelper.subscribe(ApiClient.hgwApi().getUserLevelRx( map ), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun queryMT4AccountState(
        body: RequestBody?,
        baseObserver: BaseObserver<*>
    ): RequestHandle {
        // A nullable body is forwarded as is. Building it, and handling a null body, are left to
        // the caller and the API.
        RxHelper.subscribe(ApiClient.hgwApi().getMt4AccountApplyTypeRx(body), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun fundCheckDepositStatusApi(
        body: RequestBody?,
        baseObserver: BaseObserver<*>
    ): RequestHandle {
        RxHelper.subscribe(ApiClient.hgwApi().checkDepositStatus(body), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun bffUserFinancialProfileQueryApi(
        body: RequestBody?,
        baseObserver: BaseObserver<*>
    ): RequestHandle {
        RxHelper.subscribe(ApiClient.hgwApi().queryBffUserProfile(body) , baseObserver)
        return baseObserver.getDisposable()
    }

}
