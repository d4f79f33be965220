package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The value as it is, or "" where there is none. */
fun String?.toValueText(): String = this ?: ""

/** The text with its parts around [separator] in reading order (see arrangeBySeparator). */
fun String.formatSeparator(separator: String): String = arrangeBySeparator(separator)

/** The list, or an empty one where there is none. */
fun <T> List<T>?.orEmptyList(): List<T> = this ?: emptyList()

/** The live data as read-only to observers. */
fun <T> MutableLiveData<T>.toLiveData(): LiveData<T> = this
