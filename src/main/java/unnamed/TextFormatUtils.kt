package unnamed

/**
 * Text made of parts around a separator ("Provider ID：123"), put in reading order for the
 * layout direction of the locale.
 */
object TextFormatUtils {
    fun formatBySeparator(text: String, separator: String): String = text.arrangeBySeparator(separator)
}
