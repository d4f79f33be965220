/*
 * Declares the newcomer event page's two network calls as a Model contract, each taking a
 * BaseObserver and returning the request's Disposable. It pairs them with an abstract Presenter
 * bound to an MT4AccountStateListener view and that Model.
 */
package cn.com.torrovo.home.presenter

import unnamed.MT4AccountStateListener
import cn.com.torrovo.data.discover.WbpStatusData
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter

/**
 * Groups the Model and Presenter contracts of the newcomer event page.
 */
class MainNewComerEventContract {
    interface Model : BaseModel {
        fun newerGiftActivityGetWBPStatusApi(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun queryMT4AccountState(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
    }

    abstract class Presenter : BasePresenter<MT4AccountStateListener, Model>() {
        abstract fun newerGiftActivityGetWBPStatusApi()
        abstract fun queryMT4AccountState(data: WbpStatusData.Activity?)
    }
}
