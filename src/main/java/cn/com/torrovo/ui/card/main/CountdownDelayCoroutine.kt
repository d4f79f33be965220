/*
 * Waits one second per invocation as a two-argument suspend lambda. invoke builds a fresh instance
 * through create and runs its state machine, whose label moves from 0 to 1 across the delay and
 * then ends with Unit.
 */
package cn.com.torrovo.ui.card.main

import kotlin.coroutines.Continuation
import unnamed.CoroutineDelay
import unnamed.CoroutineIntrinsics
import unnamed.ResultChecks
import unnamed.SuspendLambda

/**
 * 倒计时延时等待协程
 */
class CountdownDelayCoroutine(
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Int, Continuation<Any?>, Any?> {
    /**
     * Only 0 and 1 are valid; invokeSuspend throws for any other value.
     */
    @JvmField
    var label = 0

    override fun invoke(seconds: Int, continuation: Continuation<Any?>): Any? {
        return (create(Integer.valueOf(seconds), continuation) as CountdownDelayCoroutine).invokeSuspend(Unit)
    }

    /**
     * The Int passed as value is dropped, so every instance waits the same 1000 ms whatever
     * seconds it was given.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        return CountdownDelayCoroutine(completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineIntrinsics.getSuspendedMarker()
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            // The label is set before the delay so that a resume lands in the state-1 branch; a
            // returned suspend marker is passed up unchanged.
            label = 1
            if (CoroutineDelay.delay(1000L, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
