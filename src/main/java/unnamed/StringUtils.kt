package unnamed

/**
 * Null-safe defaults and conversions for values that come from the server or from intents.
 * Each ifNull overload gives back the value, or the default when the value is null.
 */
object StringUtils {

    @JvmStatic
    @JvmOverloads
    fun ifNull(value: String?, default: String = ""): String = value ?: default

    @JvmStatic
    @JvmOverloads
    fun ifNull(value: CharSequence?, default: CharSequence = ""): CharSequence = value ?: default

    @JvmStatic
    @JvmOverloads
    fun ifNull(value: Int?, default: Int = 0): Int = value ?: default

    @JvmStatic
    @JvmOverloads
    fun ifNull(value: Long?, default: Long = 0L): Long = value ?: default

    @JvmStatic
    @JvmOverloads
    fun ifNull(value: Float?, default: Float = 0f): Float = value ?: default

    @JvmStatic
    @JvmOverloads
    fun ifNull(value: Double?, default: Double = 0.0): Double = value ?: default

    @JvmStatic
    @JvmOverloads
    fun ifNull(value: Boolean?, default: Boolean = false): Boolean = value ?: default

    /** The value, or [default] when it is null or empty. */
    @JvmStatic
    @JvmOverloads
    fun ifNullOrEmpty(value: String?, default: String = ""): String =
        if (value.isNullOrEmpty()) default else value

    /** The first of [values] that is not blank, or "" when all are. */
    @JvmStatic
    fun firstNonBlank(vararg values: String?): String = values.firstOrNull { !it.isNullOrBlank() } ?: ""

    /** The value without leading and trailing white space; null stays null. */
    @JvmStatic
    fun trim(value: String?): String? = value?.trim()

    @JvmStatic
    fun toSafeString(value: Any?): String = value?.toString() ?: ""

    /** A number or numeric text as an Int; 0 when it is null or not a number. */
    @JvmStatic
    fun toSafeInt(value: Any?): Int = when (value) {
        is Number -> value.toInt()
        null -> 0
        else -> value.toString().trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: 0 }
    }

    /** A number or numeric text as a Long; 0 when it is null or not a number. */
    @JvmStatic
    fun toSafeLong(value: Any?): Long = when (value) {
        is Number -> value.toLong()
        null -> 0L
        else -> value.toString().trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() ?: 0L }
    }

    /** A number or numeric text as a Float; [default] when it is null or not a number. */
    @JvmStatic
    @JvmOverloads
    fun toFloatOrDefault(value: Any?, default: Float = 0f): Float = when (value) {
        is Number -> value.toFloat()
        null -> default
        else -> value.toString().trim().toFloatOrNull() ?: default
    }

    /** A number or numeric text as a Double; [default] when it is null or not a number. */
    @JvmStatic
    @JvmOverloads
    fun toDoubleOrDefault(value: Any?, default: Double = 0.0): Double = when (value) {
        is Number -> value.toDouble()
        null -> default
        else -> value.toString().trim().toDoubleOrNull() ?: default
    }
}
