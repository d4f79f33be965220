/*
 * Describes one language entry; searchKey has no default and must be given, while isSelected is
 * mutable and starts false.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep

@Keep
data class LanguageBean(
    val languageCode: String?,
    val sourceLanguageName: String?,
    val translatedLanguageName: String?,
    val appLanguageName: String?,
    var isSelected: Boolean = false,
    var searchKey: String,
)
