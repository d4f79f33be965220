/*
 * Kotlin extension shorthands that replace null with a default or parse text into numbers,
 * delegating to StringUtils and NumberFormatUtils.
 */
package unnamed

/**
 * 空值兜底与安全的数字转换
 */

fun String?.ifNull(default: String = ""): String = StringUtils.ifNull(this, default)

fun CharSequence?.ifNull(default: CharSequence = ""): CharSequence = StringUtils.ifNull(this, default)

fun Int?.ifNull(default: Int = 0): Int = StringUtils.ifNull(this, default)

fun Long?.ifNull(default: Long = 0L): Long = StringUtils.ifNull(this, default)

fun Float?.ifNull(default: Float = 0f): Float = StringUtils.ifNull(this, default)

fun Double?.ifNull(default: Double = 0.0): Double = StringUtils.ifNull(this, default)

fun Boolean?.ifNull(default: Boolean = false): Boolean = StringUtils.ifNull(this, default)

/** 空字符串同样使用默认值 */
fun String?.ifNullOrEmpty(default: String = ""): String = StringUtils.ifNullOrEmpty(this, default)

/**
 * Commas are removed and any decimals are dropped, so "1,234.9" gives 1234. Text that is not a
 * number gives default.
 */
fun String?.toIntSafe(default: Int = 0): Int = NumberFormatUtils.toIntOrDefault(this, default)

/**
 * The receiver is already an Int, so only null falls back to default.
 */
fun Int?.toIntSafe(default: Int = 0): Int = this ?: default

fun String?.toLongSafe(default: Long = 0L): Long = NumberFormatUtils.toLongOrDefault(this, default)

/**
 * Commas are removed before parsing, so "1,234.5" gives 1234.5. Unparsable text gives default.
 */
fun String?.toDoubleSafe(default: Double = 0.0): Double = NumberFormatUtils.toDoubleOrDefault(this, default)

/** 不区分线程的 lazy，只在单线程（主线程）使用 */
fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
