/*
 * Frame callback that runs the frame lambda with the frame time and resumes the waiting coroutine
 * with its value, or with its exception if it throws.
 */
package unnamed

import android.view.Choreographer
import kotlinx.coroutines.CancellableContinuation

internal class FrameContinuation<R>(
    private val continuation: CancellableContinuation<R>,
    private val dispatcher: ChoreographerDispatcher,
    private val onFrame: (frameTimeNanos: Long) -> R
) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        continuation.resumeWith(runCatching { onFrame(frameTimeNanos) })
    }
}
