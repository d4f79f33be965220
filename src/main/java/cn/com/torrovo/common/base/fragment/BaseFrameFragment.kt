/*
 * Adds MVP wiring and visibility tracking on top of BaseFragment. onCreate builds and attaches the
 * presenter and model from the generic arguments, and onViewCreated runs one more hook after
 * setup. The lifecycle callbacks and the show/hide callbacks all feed one visibility callback. The
 * fragment counts as visible only when it is resumed and not hidden.
 */
package cn.com.torrovo.common.base.fragment

import android.os.Bundle
import android.view.View
import cn.com.torrovo.common.base.FrameTypeArgs
import unnamed.BaseModel
import unnamed.BasePresenter

/**
 * MVP Fragment 基类：按子类声明的泛型参数创建 Presenter（第一个）与 Model（第二个），
 * 在 onCreate 中交给 Presenter；Fragment 销毁时 Presenter 取消未完成的请求。
 * 可见性变化时调用 onResumeData / onReleaseData。
 */
abstract class BaseFrameFragment<P : BasePresenter<*, *>, M : BaseModel> : BaseFragment() {

    lateinit var presenter: P
    lateinit var model: M

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment is attached by onCreate, so requireContext below succeeds. Creation runs
        // before super.onCreate, so a subclass override that calls super first can use presenter.
        presenter = FrameTypeArgs.newInstance(javaClass, BaseFrameFragment::class.java, 0) as P
        model = FrameTypeArgs.newInstance(javaClass, BaseFrameFragment::class.java, 1) as M
        (presenter as BasePresenter<Any, Any>).attach(requireContext(), this, model)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // super.onViewCreated has already run initParam through initListener.
        onAfterInit()
    }

    // initParam、initView、initData、initListener 之后调用
    open fun onAfterInit() {}

    override fun onStart() {
        super.onStart()
        onStarted()
    }

    open fun onStarted() {}

    override fun onResume() {
        super.onResume()
        // Skipped while hidden, because a hidden fragment gains no visibility when its host
        // resumes.
        if (!isHidden) onVisibleChanged(true, true)
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) onVisibleChanged(false, true)
    }

    /**
     * Fires on show() and hide(), not from the lifecycle. Example: hide() while resumed gives
     * onVisibleChanged(false, false), and the later onPause adds nothing because isHidden is true.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibleChanged(!hidden, false)
    }

    /**
     * Called when the fragment comes into or leaves sight, from onResume/onPause
     * (invokeInResumeOrPause true) or from show/hide (false).
     */
    open fun onVisibleChanged(isVisibleToUser: Boolean, invokeInResumeOrPause: Boolean) {
        // The default ignores invokeInResumeOrPause. Overrides can use it to tell a show/hide
        // switch apart from the page resuming or pausing.
        if (isVisibleToUser) onResumeData() else onReleaseData()
    }

    // 页面可见时刷新数据
    open fun onResumeData() {}

    // 页面不可见时释放资源
    open fun onReleaseData() {}

    override fun onDestroy() {
        // Detached in onDestroy rather than in onDestroyView, so the presenter stays attached
        // while only the view is recreated.
        presenter.detach()
        super.onDestroy()
    }
}
