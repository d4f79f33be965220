/*
 * upload builds a multipart form on the caller's thread and then sends it on an IO coroutine. The
 * scope for that coroutine lives as long as the lazy singleton. The SupervisorJob means one failed
 * child does not cancel the scope for later uploads.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

/**
 * Sends session log records to the server (userLogs/addLog), off the main thread. A failed
 * upload is logged and dropped.
 */
class LogCollector private constructor() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun upload(entry: SessionLogEntry) {
        // The token is read when upload is called, not when the request goes out.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("token", UserSession.getToken())
            .addFormDataPart("logContent", entry.toLogContent())
            .build()
        scope.launch {
            // runCatching also catches network exceptions. A reply that is not a success and a
            // thrown error are both only logged, and nothing is retried.
            runCatching { ApiClient.networkApi().addUserLog(body) }
                .onSuccess { if (!it.isSuccess()) LogUtil.w("LogCollector", "upload failed: ${it.message()}") }
                .onFailure { LogUtil.w("LogCollector", "upload failed: ${it.message}") }
        }
    }

    companion object {
        private val collector by lazy { LogCollector() }

        @JvmStatic
        fun getInstance(): LogCollector = collector
    }
}
