package cn.com.torrovo

import android.os.Looper
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import unnamed.DomainConfig

/**
 * The trading server's stand-in for tests: a local MockWebServer that answers each path with the
 * JSON a test gives it (404 for any other path). [start] points DomainConfig at it.
 */
object ServerStandIn {
    private val answers = ConcurrentHashMap<String, String>()
    private val requests = LinkedBlockingQueue<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.requestUrl?.encodedPath.orEmpty()
                val body = answers.entries.firstOrNull { path.endsWith(it.key) }?.value
                    ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
        start()
    }

    fun start() {
        answers.clear()
        requests.clear()
        System.setProperty("torrovo.server", server.url("/").toString())
        DomainConfig.clear()
    }

    fun answer(path: String, json: String) {
        answers[path] = json
    }

    /** Waits for the app's request to [path], then runs the main looper until [done] holds. */
    fun awaitRequest(path: String, done: () -> Boolean = { true }): RecordedRequest {
        var request: RecordedRequest? = null
        var end = System.currentTimeMillis() + 10_000
        while (request?.requestUrl?.encodedPath?.endsWith(path) != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            request = requests.poll(20, TimeUnit.MILLISECONDS) ?: request
        }
        assertNotNull("no request to $path", request?.takeIf { it.requestUrl!!.encodedPath.endsWith(path) })
        end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return request!!
    }
}

/** Every event that [model] sends from now on, in order. */
fun collectEvents(model: cn.com.torrovo.common.mvvm.base.BaseViewModel): List<Any?> {
    val events = java.util.Collections.synchronizedList(mutableListOf<Any?>())
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
        model.eventFlow.collect { events.add(it) }
    }
    return events
}
