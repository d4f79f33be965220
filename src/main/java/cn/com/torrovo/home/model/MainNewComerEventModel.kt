/*
 * Gives the newcomer-event screen two requests, each started at once by subscribing the caller's
 * observer through RxHelper and returning that observer's Disposable. queryMT4AccountState sends
 * its body to the same hgwApi endpoint as MainModel's method of that name. The status query goes
 * through apiService instead.
 */
package cn.com.torrovo.home.model

import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.RxHelper
import cn.com.torrovo.home.presenter.MainNewComerEventContract
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody

class MainNewComerEventModel : MainNewComerEventContract.Model {
    override fun newerGiftActivityGetWBPStatusApi(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().getWbpStatus(map), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun queryMT4AccountState(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getMt4AccountApplyTypeRx(body), baseObserver)
        return baseObserver.getDisposable()
    }
}
