package unnamed

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * 网络请求的回调。订阅时保存 Disposable（getDisposable() 返回它，供取消请求），
 * 再交给 onHandleSubscribe；结果交给 onHandleSuccess。子类可直接覆写 onSubscribe/onNext/onError。
 */
abstract class BaseObserver<T : Any> : Observer<T> {

    private var currentDisposable: Disposable? = null

    /**
     * The Disposable of the running request; before the subscription starts it is an already
     * disposed one, so cancelling it does nothing.
     */
    fun getDisposable(): Disposable = currentDisposable ?: Disposables.disposed()

    override fun onSubscribe(d: Disposable) {
        currentDisposable = d
        onHandleSubscribe(d)
    }

    override fun onNext(t: T) {
        onHandleSuccess(t)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {}

    open fun onHandleSubscribe(d: Disposable) {}

    open fun onHandleSuccess(t: T) {}
}
