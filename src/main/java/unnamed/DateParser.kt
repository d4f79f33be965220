package unnamed

import java.text.SimpleDateFormat
import java.util.Locale

/** Reads the date texts that the server sends. */
object DateParser {

    /** [text] read with [pattern], in milliseconds since the epoch; 0 when it cannot be read. */
    @JvmStatic
    fun parseTime(text: String?, pattern: String): Long {
        if (text.isNullOrBlank()) return 0L
        return runCatching { SimpleDateFormat(pattern, Locale.ENGLISH).parse(text)?.time }.getOrNull() ?: 0L
    }
}
