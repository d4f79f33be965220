/*
 * Writes the bitmap as a PNG into the app cache and passes it to the system chooser through a
 * FileProvider URI, with read permission granted.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File

/** Shares a picture of a page through the system share sheet. */
object ShareManager {

    @JvmStatic
    fun shareImage(activity: Activity, bitmap: Bitmap?) {
        bitmap ?: return
        // A null bitmap or a failed write ends the share with nothing shown.
        val file = runCatching {
            val dir = File(activity.cacheDir, "shared_images").apply { mkdirs() }
            File(dir, "share_${System.currentTimeMillis()}.png").also { target ->
                target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }.getOrNull() ?: return
        // getUriForFile needs a provider under this authority whose paths include the
        // shared_images cache folder.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.installapkdemo", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
