package unnamed

import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException

/** The type and size of picked files, and writing text files. */
object FileUtils {

    /**
     * The image type of the content behind [uri] ("png", "jpg", "bmp", "gif"), read from its first
     * bytes; for other content, the extension of its MIME type, or "" when that is unknown.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getFileType(uri: Uri): String {
        val resolver = AppContextProvider.getContext().contentResolver
        val head = ByteArray(8)
        val read = resolver.openInputStream(uri)?.use { it.read(head) } ?: throw IOException("cannot open $uri")
        fun starts(vararg bytes: Int) = read >= bytes.size && bytes.indices.all { head[it] == bytes[it].toByte() }
        return when {
            starts(0x89, 0x50, 0x4E, 0x47) -> "png"
            starts(0xFF, 0xD8, 0xFF) -> "jpg"
            starts(0x42, 0x4D) -> "bmp"
            starts(0x47, 0x49, 0x46) -> "gif"
            else -> MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: ""
        }
    }

    /** The size in bytes of the content behind [uri], or 0 when it is unknown. */
    @JvmStatic
    fun getFileSize(uri: Uri): Long {
        val resolver = AppContextProvider.getContext().contentResolver
        if (uri.scheme == "file") return uri.path?.let { File(it).length() } ?: 0L
        resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) return cursor.getLong(index)
        }
        return runCatching { resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull()
            ?.takeIf { it >= 0 } ?: 0L
    }

    /** Writes [content] to the file at [path], replacing it, and creates its folders. */
    @JvmStatic
    fun writeString(content: String, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.writeText(content)
    }
}
