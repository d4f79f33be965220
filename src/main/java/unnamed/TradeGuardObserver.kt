/*
 * Adds a resume observer to the owner's lifecycle, so each resume calls TradeGuard.refresh and
 * rechecks permission.
 */
package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 交易权限检查跟随页面：页面每次回到前台时重新检查一次（登录状态、账户可能已变）
 */
class TradeGuardObserver(private val owner: LifecycleOwner) {

    fun observe(guard: TradeGuard) {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                guard.refresh()
            }
        })
    }
}
