/*
 * Cancellation handler that withdraws a posted frame callback from an AndroidUiDispatcher,
 * whatever the cancellation cause.
 */
package unnamed

import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher

internal class FrameCallbackRemover(
    private val scheduler: AndroidUiDispatcher,
    private val callback: Choreographer.FrameCallback
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        scheduler.removeFrameCallback(callback)
    }
}
