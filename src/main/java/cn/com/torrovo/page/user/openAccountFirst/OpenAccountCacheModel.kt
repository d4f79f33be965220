/*
 * Implements the model by passing each request's Rx stream from ApiClient to RxHelper.subscribe
 * together with the caller's observer. Each method then returns that observer's disposable. Every
 * method follows the same two steps: subscribe first, then read getDisposable from the observer.
 * No state is kept between calls, so one instance can serve several requests.
 */
package cn.com.torrovo.page.user.openAccountFirst

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import unnamed.RxHelper

class OpenAccountCacheModel :OpenAccountCacheContract.Model {

    override fun getEmploymentData(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getEmploymentQuestionsRx(), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun getFinanceData( map: HashMap<String, String>, baseObserver: BaseObserver<*>): Disposable {
        // This is the only call built from apiService(); the other four go through hgwApi().
        RxHelper.subscribe(ApiClient.apiService().getTrading(map), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun getPlatFormAccountTypeCurrency( map: HashMap<String, String>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getAccountTypesAppRx(map), baseObserver)
        return baseObserver.getDisposable()
    }

    /**
     * The map is typed String to Any, unlike the String-to-String maps of the other queries, and
     * is passed through unchanged.
     */
    override fun getRealInfo(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getVerificationDataRx(map), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun saveRealInfo( body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        // The body is forwarded as given, including when it is null.
        RxHelper.subscribe(ApiClient.hgwApi().getRealAccountCache(body), baseObserver)
        return baseObserver.getDisposable()
    }

}
