/*
 * Implements a Compose frame clock on top of an Android Choreographer. Each withFrameNanos call
 * suspends and posts a FrameContinuation, which runs the lambda on the next frame and resumes with
 * its result. It also registers removal of that callback if the coroutine is cancelled. The
 * callback goes through an AndroidUiDispatcher when one driving the same choreographer is
 * available, and straight to the choreographer otherwise.
 */
package unnamed

import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ChoreographerDispatcher(
    val choreographer: Choreographer,
    private val frameCallbackScheduler: AndroidUiDispatcher?
) : MonotonicFrameClock {

    override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {
        // Falls back to the coroutine's own dispatcher when that is an AndroidUiDispatcher.
        val scheduler = frameCallbackScheduler
            ?: coroutineContext[ContinuationInterceptor] as? AndroidUiDispatcher
        return suspendCancellableCoroutine { continuation ->
            val callback = FrameContinuation(continuation, this, onFrame)

            // A dispatcher is used only when it wraps this same choreographer; with any other
            // dispatcher, or none, the callback is posted directly.
            if (scheduler != null && scheduler.choreographer == choreographer) {
                scheduler.postFrameCallback(callback)
                continuation.invokeOnCancellation(FrameCallbackRemover(scheduler, callback))
            } else {
                choreographer.postFrameCallback(callback)
                continuation.invokeOnCancellation {
                    choreographer.removeFrameCallback(callback)
                }
            }
        }
    }
}
