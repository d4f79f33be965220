/*
 * Builds the presenter and model from the subclass's generic arguments before
 * BaseActivity.onCreate runs, so initStatusBar and every later hook can use them.
 */
package cn.com.torrovo.common.base.activity

import android.os.Bundle
import unnamed.BaseModel
import unnamed.BasePresenter
import cn.com.torrovo.common.base.FrameTypeArgs

/**
 * MVP 页面基类：按子类声明的泛型参数创建 Presenter（第一个）与 Model（第二个），
 * 在 onCreate 中交给 Presenter；页面销毁时 Presenter 取消未完成的请求。
 */
abstract class BaseFrameActivity<P : BasePresenter<*, *>, M : BaseModel> : BaseActivity() {

    lateinit var presenter: P
    lateinit var model: M

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws when the subclass leaves P or M without a concrete class with a no-argument
        // constructor, and activity creation then fails.
        presenter = FrameTypeArgs.newInstance(javaClass, BaseFrameActivity::class.java, 0) as P
        model = FrameTypeArgs.newInstance(javaClass, BaseFrameActivity::class.java, 1) as M
        (presenter as BasePresenter<Any, Any>).attach(this, this, model)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Detached before super.onDestroy hides loading and removes the activity from
        // ActivityStack.
        presenter.detach()
        super.onDestroy()
    }
}
