package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * 页面功能块的管理者：按注册顺序持有 [owner] 的各个功能块，把它们挂到 [owner] 的生命周期上，
 * 并把产品/行情数据的变化转发给每个 [Performance]。[owner] 销毁时一并清空。
 */
class WatchlistAdapter(private val owner: LifecycleOwner) {

    private val components = mutableListOf<DefaultLifecycleObserver>()

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                components.clear()
            }
        })
    }

    /**
     * 注册一个功能块；同一个只注册一次。[Performance] 先 [Performance.onAttach]，再跟随生命周期
     * （已过的生命周期事件会补发给它）。
     */
    fun register(component: DefaultLifecycleObserver) {
        if (components.contains(component)) return
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        components.add(component)
        (component as? Performance)?.onAttach()
        owner.lifecycle.addObserver(component)
    }

    /** 产品或行情数据变化：依注册顺序通知每个功能块 */
    fun onProductDataChanged() {
        for (component in components.toList()) {
            (component as? Performance)?.onProductDataChanged()
        }
    }
}
