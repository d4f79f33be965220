package unnamed

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

/**
 * One WebSocket connection to a quote or trade-event socket ([url] gives the address at each
 * connect). It reports its state (ConnectState.CONNECTING, OPEN, CLOSED) to [onState], sends the
 * user's and the language's messages once open, and hands every text message to WsManager.
 */
class WsClient(
    private val url: () -> String,
    private val onState: (Int) -> Unit = {},
) {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build()
    }

    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var state = ConnectState.CLOSED

    fun getState(): Int = state

    private fun setState(newState: Int) {
        state = newState
        onState(newState)
    }

    /** Opens the connection unless one is open or opening. */
    @Synchronized
    fun connect() {
        if (socket != null && state != ConnectState.CLOSED) return
        setState(ConnectState.CONNECTING)
        val request = Request.Builder().url(url()).build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (webSocket !== socket) return
                setState(ConnectState.OPEN)
                WsManager.sendUserParams(this@WsClient)
                WsManager.sendLanguageMsg(this@WsClient)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (webSocket !== socket) return
                try {
                    WsManager.dispatchMessage(this@WsClient, text)
                } catch (e: Exception) {
                    LogUtil.e("WsClient", "message failed: ${e.message}")
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (webSocket === socket) setState(ConnectState.CLOSED)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                LogUtil.e("WsClient", "socket failed: ${t.message}")
                if (webSocket === socket) setState(ConnectState.CLOSED)
            }
        })
    }

    /** Closes the connection. */
    @Synchronized
    fun disconnect() {
        val old = socket ?: return
        socket = null
        old.close(1000, null)
        setState(ConnectState.CLOSED)
    }

    /**
     * Starts over with a new connection (after logout, account or language change), so that the
     * socket's user and language messages are sent anew.
     */
    fun reset() {
        disconnect()
        connect()
    }

    /** Sends [text]; false when the socket is not open. */
    fun sendText(text: String): Boolean {
        val open = socket
        if (open == null || state != ConnectState.OPEN) return false
        return open.send(text)
    }
}
