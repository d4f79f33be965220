package unnamed

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/** Images that web pages hand to the app: downloaded for sharing, or saved to the gallery. */
object ImageSaver {

    /**
     * Downloads [url] into the app's cache on a background thread; [callback] gets the file on the
     * main thread, or null when the download failed.
     */
    @JvmStatic
    fun download(activity: Activity, url: String, callback: (File?) -> Unit) {
        thread(name = "image-download") {
            val file = runCatching {
                val dir = File(activity.cacheDir, "shared_images").apply { mkdirs() }
                val target = File(dir, "image_${System.currentTimeMillis()}.png")
                URL(url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                target
            }.getOrNull()
            activity.runOnUiThread { callback(file) }
        }
    }

    /** The image in [base64] (without its data-url prefix), or null when it is not one. */
    @JvmStatic
    fun decode(base64: String): Bitmap? = runCatching {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }.getOrNull()

    /** Writes [bitmap] as a PNG into the shared Pictures collection; false when it could not. */
    @JvmStatic
    fun save(bitmap: Bitmap?): Boolean {
        bitmap ?: return false
        val resolver = AppContextProvider.getContext().contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "image_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val uri = runCatching { resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) }.getOrNull()
            ?: return false
        val written = runCatching {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
        }.getOrDefault(false)
        if (!written) resolver.delete(uri, null, null)
        return written
    }
}
