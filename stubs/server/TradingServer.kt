// Stand-in for the trading server (placeholder until the full stand-in lands): a local MockWebServer that
// answers every path with the success envelope.
package server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object TradingServer {
    /** Starts listening on a free port of this machine; returns the base address for `torrovo.server`. */
    fun start(): String {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse()
                .setHeader("Content-Type", "application/json").setBody("""{"resultCode":"V00000","code":"200"}""")
        }
        server.start(java.net.InetAddress.getLoopbackAddress(), 0)
        return server.url("/").toString()
    }
}
