package unnamed

import androidx.lifecycle.DefaultLifecycleObserver

/**
 * 页面的一个功能块：驱动宿主（Activity / Fragment / 弹窗）binding 中属于它的那些视图。
 * 注册到宿主的 [WatchlistAdapter] 后立即 [onAttach]，随宿主的生命周期收到回调，
 * 产品或行情数据变化时收到 [onProductDataChanged]。
 */
abstract class Performance : DefaultLifecycleObserver {

    /** 注册时调用一次：初始化视图、设置监听 */
    open fun onAttach() {}

    /** 产品、行情或账户数据已更新 */
    open fun onProductDataChanged() {}
}
