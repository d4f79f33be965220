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
    @Suppress("UNCHECKED_CAST")
    fun subscribe(observable: Observable<*>, observer: Observer<*>) {
        // The page models pass their observer as BaseObserver<*>; it receives what the request emits.
        (observable as Observable<Any?>).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer as Observer<Any?>)
    }
}
