package cn.com.torrovo.page.user.openAccountFirst

import cn.com.torrovo.data.account.RealAccountCacheBean
import io.reactivex.disposables.Disposable
import unnamed.BaseObserver
import unnamed.ToastUtils

/**
 * One step of the account-opening form: loads the answers saved before for [step] and hands them
 * to the page; its requests end with the presenter.
 */
abstract class OpenAccountStepPresenter(val step: String) : OpenAccountCacheContract.Presenter() {

    /**
     * An observer whose request the presenter cancels on detach; a failed request hides the loading
     * dialog, then runs [onFailure].
     */
    protected fun <T : Any> observer(onFailure: () -> Unit = {}, onSuccess: (T) -> Unit) = object : BaseObserver<T>() {
        override fun onHandleSubscribe(d: Disposable) {
            mRxManager.add(d)
        }

        override fun onHandleSuccess(t: T) {
            onSuccess(t)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            mView?.hideNetDialog()
            onFailure()
        }
    }

    override fun getRealInfo() {
        val map = hashMapOf<String, Any>("apiVersion" to 1, "step" to step)
        mModel?.getRealInfo(map, observer<RealAccountCacheBean>(::onRealInfoFailed) { t ->
            mView?.hideNetDialog()
            if (t.code != "200") {
                ToastUtils.showToast(t.msg)
            }
            mView?.showRealInfo(t.data)
        })
    }

    /**
     * What the page shows when the saved answers cannot be loaded: nothing, unless a step says so.
     */
    open fun onRealInfoFailed() {}
}
