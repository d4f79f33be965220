/*
 * Base view model that keeps Rx subscriptions in a CompositeDisposable, which is disposed in
 * onCleared. It reports loading in two ways: through the showLoadingData LiveData that the
 * activity observes, and through a LoadingHandler reference. The Rx helpers move work to io and
 * results to main, toggle loading around a subscription, and record each disposable. launch runs a
 * coroutine in viewModelScope with the same loading toggle and an error callback.
 */
package cn.com.torrovo.common.base.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.LoadingHandler
import unnamed.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class BaseViewModel : ViewModel() {

    /**
     * This is set by BaseMvvmActivity in onCreate; until then it is null, and showLoading and
     * hideLoading do nothing.
     */
    var loading: LoadingHandler? = null

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    open fun <T> applyLoading(showLoading: Boolean = true) = ObservableTransformer<T, T> {
        // doFinally runs on complete, on error and on dispose, so the loading flag is cleared even
        // when the subscription is cancelled.
        it.doOnSubscribe {
            if (showLoading) {
                showLiveDataLoading()
            }
        }.doFinally {
            if (showLoading) {
                hideLiveDataLoading()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun <T> Observable<T>.bindTLiveData(
        liveData: MutableLiveData<T>,
        callback: (() -> Unit)? = null
    ) {
        addDisposable(
            subscribe({ liveData.setValue(it) }) {
                LogUtil.i("dev", "[BaseViewModel] exception: ${it.message}")
                // On error this hides the loading through the handler, not through
                // showLoadingData.
                hideLoading()
                callback?.invoke()
            }
        )
    }

    open fun <T> threadToMain() = ObservableTransformer<T, T> {
        it.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> Observable<T>.subscribeBy(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        addDisposable(
            subscribe(onNext, onError)
        )
    }

    fun <T> Observable<T>.subscribeBy(onNext: (T) -> Unit) {
        addDisposable(
            subscribe({ onNext(it) }) { LogUtil.i("dev", "[BaseViewModel] exception: ${it.message}"); hideLoading() }
        )
    }

    fun setLoadingHandler(loading: LoadingHandler) {
        this.loading = loading
    }

    val showLoadingData = MutableLiveData(false)

    inline fun showLiveDataLoading() {
        showLoadingData.setValue(true)
    }

    inline fun hideLiveDataLoading() {
        showLoadingData.setValue(false)
    }

    fun showLoading() {
        loading?.showLoading()
    }

    fun hideLoading() {
        loading?.hideLoading()
    }

    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: (Throwable) -> Unit = {},
        onComplete: () -> Unit = {},
        isShowLoading: Boolean = true
    ) {
        val errorHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                onError.invoke(exception)
            }
        }
        
        // viewModelScope dispatches on the main thread, so the setValue calls inside are allowed.
        // An exception from block skips the first hide, passes through finally, and then reaches
        // errorHandler, which forwards it to onError.
        viewModelScope.launch(errorHandler) {
            try {
                if (isShowLoading) showLiveDataLoading()
                block()
                if (isShowLoading) hideLiveDataLoading()
            } finally {
                // onComplete runs after success, failure or cancellation, and the flag is cleared
                // here again so it never stays true.
                onComplete()
                if (isShowLoading) hideLiveDataLoading()
            }
        }
    }
}
