package cn.com.torrovo.common.base.fragment

import android.os.Bundle
import cn.com.torrovo.common.base.FrameTypeArgs
import unnamed.BaseModel
import unnamed.BasePresenter

/**
 * MVP Fragment 基类：按子类声明的泛型参数创建 Presenter（第一个）与 Model（第二个），
 * 在 onCreate 中交给 Presenter；Fragment 销毁时 Presenter 取消未完成的请求。
 */
abstract class BaseFrameFragment<P : BasePresenter<*, *>, M : BaseModel> : BaseFragment() {

    lateinit var presenter: P
    lateinit var model: M

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = FrameTypeArgs.newInstance(javaClass, BaseFrameFragment::class.java, 0) as P
        model = FrameTypeArgs.newInstance(javaClass, BaseFrameFragment::class.java, 1) as M
        (presenter as BasePresenter<Any, Any>).attach(requireContext(), this, model)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }
}
