/*
 * Lets a hand-written continuation wait through kotlinx.coroutines delay without a suspend
 * signature.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * 在手写状态机协程中等待：挂起时返回挂起标记，到时后恢复 [continuation]
 */
object CoroutineDelay {

    @JvmStatic
    fun delay(timeMillis: Long, continuation: Continuation<Any?>): Any? {
        val wait: suspend Long.() -> Any? = { kotlinx.coroutines.delay(this) }
        // Runs without interception.
        return wait.startCoroutineUninterceptedOrReturn(timeMillis, continuation)
    }
}
