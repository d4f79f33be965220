package unnamed

import android.webkit.MimeTypeMap

/**
 * 按地址后缀取 MIME 类型，如 ".png" → "image/png"；取不到返回 null
 */
object MimeTypeUtils {

    @JvmStatic
    fun getMimeType(url: String?): String? {
        if (url.isNullOrBlank()) return null
        // The fragment and query are stripped first, so "a/b.PNG?x=1#t" becomes "a/b.PNG".
        val path = url.substringBefore('#').substringBefore('?')
        // If MimeTypeMap finds no extension, the text after the last dot is used instead. It is
        // lowercased before the lookup.
        val extension = MimeTypeMap.getFileExtensionFromUrl(path).ifEmpty { path.substringAfterLast('.', "") }
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    }
}
