package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * 手写状态机协程的基类：子类在 [invokeSuspend] 中按 label 推进，挂起时返回
 * [CoroutineIntrinsics.getSuspendedMarker]；恢复时结果（或失败）交回 [invokeSuspend]，
 * 完成后把结果交给 [completion]。
 */
abstract class SuspendLambda(
    val arity: Int,
    private val completion: Continuation<Any?>?
) : Continuation<Any?> {

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    /** A fresh instance of this coroutine for [value], finishing into [completion]. */
    abstract fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?>

    /** Runs the next step; [result] is Unit at the start and the boxed [Result] on a resume. */
    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            invokeSuspend(result)
        } catch (e: Throwable) {
            completion?.resumeWith(Result.failure(e)) ?: throw e
            return
        }
        if (outcome === COROUTINE_SUSPENDED) return
        completion?.resumeWith(Result.success(outcome))
    }
}

/** 挂起标记 */
object CoroutineIntrinsics {

    @JvmStatic
    fun getSuspendedMarker(): Any = COROUTINE_SUSPENDED
}

/** 恢复结果的检查 */
object ResultChecks {

    /** Rethrows the failure of a resumed [Result]; any other value passes. */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) {
            result.exceptionOrNull()?.let { throw it }
        }
    }
}
