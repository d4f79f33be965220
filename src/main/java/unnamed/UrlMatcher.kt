package unnamed

/**
 * Reads web page URLs for the offline packages.
 */
object UrlMatcher {

    /**
     * The URL of the file that [url] asks for, without its query and fragment; empty when the URL
     * names no file (its last path segment has no extension), as an entry page does.
     */
    @JvmStatic
    fun getAbsolutelyUrl(url: String?): String {
        if (url.isNullOrBlank()) return ""
        val end = url.indexOfAny(charArrayOf('?', '#')).let { if (it < 0) url.length else it }
        val path = url.substring(0, end)
        val schemeEnd = path.indexOf("://")
        val lastSegment = if (schemeEnd >= 0 && path.indexOf('/', schemeEnd + 3) < 0) "" else path.substringAfterLast('/')
        return if (lastSegment.contains('.')) path else ""
    }
}
