package unnamed

import android.widget.TextView
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Measures a cache folder off the main thread and shows its size ("0.00 MB", "12.34 KB") in
 * [textView]; nothing is shown when the view is gone by then.
 */
class CacheSizeTask(textView: TextView) {

    private val target = WeakReference(textView)

    fun execute(dir: File) {
        thread(name = "cache-size") {
            val size = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
            val text = formatSize(size)
            target.get()?.let { view -> view.post { view.text = text } }
        }
    }

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        return when {
            kb < 1 -> "0.00 KB"
            kb < 1024 -> String.format(Locale.ENGLISH, "%.2f KB", kb)
            kb < 1024 * 1024 -> String.format(Locale.ENGLISH, "%.2f MB", kb / 1024)
            else -> String.format(Locale.ENGLISH, "%.2f GB", kb / 1024 / 1024)
        }
    }
}
