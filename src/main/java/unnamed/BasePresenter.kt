package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable

/**
 * MVP 的 Presenter。页面（BaseFrameActivity/BaseFrameFragment）创建后调用 attach 交入
 * Context、View 与 Model；页面销毁时调用 detach，取消所有仍在进行的请求。
 */
abstract class BasePresenter<V, M> {

    lateinit var context: Context
    var mView: V? = null
    var mModel: M? = null

    // 请求的 Disposable，detach 时统一取消
    val mRxManager = CompositeDisposable()

    fun attach(context: Context, view: V?, model: M?) {
        this.context = context
        mView = view
        mModel = model
        onStart()
    }

    open fun onStart() {}

    open fun detach() {
        mRxManager.clear()
        mView = null
    }

    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // Not started from an Activity context, the new activity needs its own task.
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
