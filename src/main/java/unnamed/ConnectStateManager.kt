package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The state of the quote socket (ConnectState.CONNECTING, OPEN, CLOSED) and the pages that show
 * it. The socket client reports each change with [setState]; callbacks hear of it on the main thread.
 */
object ConnectStateManager {

    /** A page that shows the connection state. */
    interface Callback {
        fun onConnectStateChanged(state: Int)
    }

    @Volatile
    private var state = ConnectState.CONNECTING
    private val callbacks = CopyOnWriteArrayList<Callback>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun addCallback(callback: Callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    @JvmStatic
    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    @JvmStatic
    fun isConnected(): Boolean = state == ConnectState.OPEN

    @JvmStatic
    fun getState(): Int = state

    @JvmStatic
    fun setState(newState: Int) {
        if (state == newState) return
        state = newState
        val notify = Runnable { callbacks.forEach { it.onConnectStateChanged(newState) } }
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else mainHandler.post(notify)
    }
}
