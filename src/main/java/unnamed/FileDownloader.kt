package unnamed

import cn.com.torrovo.offline.webview.OfflineWebManager
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads one URL to a file and reports progress and the result to an optional listener; each
 * call runs independently.
 */
class FileDownloader {

    interface DownloadListener {
        // Báo cáo khi có sự tiến triển, gồm tổng số byte và phần trăm đã tải
        fun onProgress(total: Int, percent: Int)

        // Báo cáo khi hoàn thành để trả về đối tượng File (null nếu thất bại)
        fun onComplete(file: File?)
    }

    private val client: OkHttpClient

    init {
        // Both timeouts are 30 seconds; the read timeout applies to each wait for data, not to the
        // whole download.
        client = OkHttpClient.Builder()
            .connectTimeout(30 * 1000.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(30 * 1000.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Returns a path ready to be written, or null if the directory cannot be made or an existing
     * file cannot be deleted. The file itself is created later by FileOutputStream.
     */
    fun getOrCreateFile(path: String, name: String): File? {
        val parent = File(path)
        if (!parent.exists() && !parent.mkdirs()) { // mkdirs() trả về true nếu thành công, false nếu thất bại
            return null // Không thể tạo thư mục
        }

        val file = File(parent, name)
        // Xóa file cũ nếu tồn tại, và tiếp tục nếu việc xóa thành công hoặc file không tồn tại
        if (!file.exists() || file.delete()) {
            return file
        }
        return null // Không thể xóa file cũ
    }

    /**
     * Example: 5120 of 20480 bytes gives 25. A zero total divides to Infinity, which is capped at
     * 100. An unknown (negative) total gives 0.
     */
    private fun calcPercent(downloadedBytes: Int, totalBytes: Int): Int {
        if (totalBytes < 0) return 0
        val progress = (downloadedBytes.toDouble() / totalBytes) * 100
        return (if (progress > 100) 100.0 else progress).toInt()
    }

    fun download(link: String?, dir: String, name: String, listener: DownloadListener?) {
        if (OfflineWebManager.isDebug()) {
            OfflineLogger.log("offline", "base: file: " + link)
        }
        // A new scope is made per call and is not cancelled by anything here, so the download
        // outlives whoever started it.
        CoroutineScope(Dispatchers.Main).launch {
            val file = withContext(Dispatchers.IO) {

                if (link.isNullOrEmpty()) {
                    if (OfflineWebManager.isDebug()) {
                        OfflineLogger.log("offline", "base: ERR: link is null or empty")
                    }

                    return@withContext null
                }

                // The identity encoding asks for an uncompressed body, so the bytes counted match
                // the declared content length used for percentages.
                val request = Request.Builder()
                    .url(link)
                    .addHeader("Accept-Encoding", "identity")
                    .addHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36"
                    )
                    .build()

                var inputStream: InputStream? = null
                var finalFile: File? = null
                var targetFile: File? = null
                var response: Response? = null

                try {
                    response = FirebasePerfOkHttpClient.execute(client.newCall(request))

                    if (!response.isSuccessful) {
                        if (OfflineWebManager.isDebug()) {
                            OfflineLogger.log(
                                "offline",
                                "ERR: HTTP request failed with code " + response.code
                            )
                        }

                        return@withContext null
                    }

                    val body = response.body
                    if (body == null) {
                        if (OfflineWebManager.isDebug()) {
                            OfflineLogger.log("offline", "ERR: Response body is null")
                        }

                        return@withContext null
                    }

                    inputStream = body.byteStream()
                    // contentLength() is -1 when the server gives no length; toInt() keeps only
                    // the low 32 bits of larger sizes.
                    val totalBytes = body.contentLength().toInt()

                    // Any old file is deleted only after a successful response with a body, so a
                    // failed request leaves it in place.
                    val file = getOrCreateFile(dir, name) ?: return@withContext null
                    targetFile = file

                    FileOutputStream(file).use { os ->
                        val data = ByteArray(1024 * 20)
                        var count: Int
                        var totalBytesRead = 0

                        var lastReportedPercent = -1

                        while ((inputStream.read(data).also { count = it }) != -1) {
                            os.write(data, 0, count)
                            totalBytesRead += count
                            val percent =
                                calcPercent(totalBytesRead, totalBytes)

                            // Each chunk switches to Main, and the listener fires only when the
                            // whole-number percent changes, so at most about one call per percent.
                            withContext(Dispatchers.Main) {
                                if (lastReportedPercent != percent) {
                                    lastReportedPercent = percent
                                    if (OfflineWebManager.isDebug()) {
                                        OfflineLogger.log(
                                            "offline",
                                            "progress: " + lastReportedPercent + "% for link: " + link
                                        )
                                    }
                                    listener?.onProgress(totalBytes, lastReportedPercent)
                                }
                            }
                        }
                    }

                    // Set only after the whole body is written, so any exception leaves the result
                    // null.
                    finalFile = file
                } catch (e: Exception) {
                    e.printStackTrace() // Log lỗi để dễ dàng theo dõi
                    targetFile?.delete()
                    if (OfflineWebManager.isDebug()) {
                        OfflineLogger.log("offline", "ERR: read http or save file err")
                    }
                } finally {
                    // Đảm bảo các tài nguyên được đóng lại trong mọi trường hợp.
                    // Sắp xếp để đóng luồng trước
                    inputStream?.close()
                    // Sau đó đóng response
                    response?.close()
                }


                finalFile
            }

            // Runs on Main exactly once per call, with null for an empty link, an HTTP error, a
            // missing body or any exception.
            listener?.onComplete(file)
        }
    }

    companion object
}
