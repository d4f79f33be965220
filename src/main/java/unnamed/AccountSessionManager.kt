/*
 * Shares a single self-reposting tick on the main looper among all subscribers. The first register
 * starts it, each tick reposts itself while anyone is still subscribed, and unregister or clear
 * cancels it. clear also calls AccountState.reInit, so stopping the refresh and reloading the
 * account data happen together.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 定时刷新：行情与账户数据由长连接持续写入内存，页面注册后每隔 [REFRESH_INTERVAL_MS]
 * 在主线程收到一次 [EventBusSubscriber.refreshData]；没有订阅者时停止计时。
 */
class AccountSessionManager private constructor() {

    private val subscribers = CopyOnWriteArraySet<EventBusSubscriber>()
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    /**
     * The copy-on-write set lets a subscriber unregister from inside refreshData without breaking
     * this loop; the empty check after the loop then stops the reposting.
     */
    private val tick = object : Runnable {
        override fun run() {
            for (subscriber in subscribers) {
                subscriber.refreshData()
            }
            if (subscribers.isEmpty()) {
                running = false
            } else {
                handler.postDelayed(this, REFRESH_INTERVAL_MS)
            }
        }
    }

    fun register(subscriber: EventBusSubscriber) {
        subscribers.add(subscriber)
        // The running flag keeps a second register from posting a second tick, which would double
        // the refresh rate.
        if (!running) {
            running = true
            handler.postDelayed(tick, REFRESH_INTERVAL_MS)
        }
    }

    fun unregister(subscriber: EventBusSubscriber) {
        subscribers.remove(subscriber)
        if (subscribers.isEmpty()) {
            handler.removeCallbacks(tick)
            running = false
        }
    }

    /** 登出或切换账户时移除全部订阅 */
    /** 切换账户：停止刷新，账户数据按新账户重新加载 */
    fun clear() {
        subscribers.clear()
        handler.removeCallbacks(tick)
        running = false
        AccountState.reInit()
    }

    companion object {
        const val REFRESH_INTERVAL_MS = 500L

        private val sInstance by lazy { AccountSessionManager() }

        @JvmStatic
        fun getInstance(): AccountSessionManager = sInstance
    }
}
