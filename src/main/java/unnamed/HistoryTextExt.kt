package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The value as it is, or "" where there is none. */
fun String?.toValueText(): String = this ?: ""

/**
 * The parts between [separator] trimmed and joined with one space on each side of it
 * ("01/12/2024-08/12/2024" → "01/12/2024 - 08/12/2024"); null when every part is blank.
 */
fun String.formatSeparator(separator: String): String? {
    val parts = split(separator).map { it.trim() }
    if (parts.all { it.isEmpty() }) return null
    return parts.joinToString(" $separator ")
}

/** The list, or an empty one where there is none. */
fun <T> List<T>?.orEmptyList(): List<T> = this ?: emptyList()

/** The live data as read-only to observers. */
fun <T> MutableLiveData<T>.toLiveData(): LiveData<T> = this
