package unnamed

import android.view.Choreographer

/**
 * Cancellation handler that unregisters the frame callback. The cause is ignored.
 */
internal class FrameCallbackRemover(
    private val scheduler: FrameCallbackScheduler,
    private val callback: Choreographer.FrameCallback
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        scheduler.removeFrameCallback(callback)
    }
}
