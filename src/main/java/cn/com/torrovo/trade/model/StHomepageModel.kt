/*
 * Supplies the network side of the strategy homepage contract. Each method subscribes one API
 * observable to the given observer through RxHelper. It then returns that observer's disposable so
 * the caller can cancel the request. Request bodies and maps are passed through unchanged.
 */
package cn.com.torrovo.trade.model

import java.util.HashMap
import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.RxHelper
import unnamed.StHomepageContract
import io.reactivex.disposables.Disposable

class StHomepageModel : StHomepageContract.Model {
    override fun strategyDiscoverListAllApi(
        accountId: String,
        mObserver: BaseObserver<*>
    ): Disposable {
        // getDisposable is read only after subscribe has been called on the same observer.
        RxHelper.subscribe(ApiClient.apiService().getRecommendStrategies(accountId), mObserver)
        return mObserver.getDisposable()
    }

    override fun fundCheckDepositStatusApi(
        body: RequestBody?,
        mObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().checkDepositStatus(body), mObserver)
        return mObserver.getDisposable()
    }

    override fun bffUserFinancialProfileQueryApi(
        body: RequestBody?,
        mObserver: BaseObserver<*>
    ): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().queryBffUserProfile(body), mObserver)
        return mObserver.getDisposable()
    }

    override fun userQueryUserLevel(map: HashMap<String, Any>, mObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getUserLevelRx(map),mObserver)
        return mObserver.getDisposable()
    }

    override fun imgCloseApi(map: HashMap<String, Any>, mObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().closeImage(map),mObserver)
        return mObserver.getDisposable()
    }
}
