package unnamed

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 请求在 IO 线程执行，结果回到主线程交给 observer
 */
object RxHelper {

    @JvmStatic
    fun <T> subscribe(observable: Observable<T>, observer: Observer<in T>) {
        observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
