package unnamed

import android.util.Base64
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

/**
 * The socket's market payload: the JSON array of ticks, sent either as it is or gzip-compressed
 * and Base64-encoded.
 */
object SocketTextUtil {

    @JvmStatic
    fun decode(text: String?): String {
        if (text.isNullOrBlank()) return ""
        val trimmed = text.trim()
        if (trimmed.startsWith("[") || trimmed.startsWith("{")) return trimmed
        return try {
            val bytes = Base64.decode(trimmed, Base64.DEFAULT)
            GZIPInputStream(ByteArrayInputStream(bytes)).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            LogUtil.e("SocketTextUtil", "decode failed: ${e.message}")
            ""
        }
    }
}
