package unnamed

import android.os.Handler
import android.os.Looper

/** Runs a piece of UI work a little later on the main thread. */
class UiDelay {

    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(delayMillis: Long, action: () -> Unit) {
        handler.postDelayed(action, delayMillis)
    }
}
