/*
 * Holds a default language code and the list of available languages.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep

@Keep
data class LanguageObjBean (
    val defaultLanguageCode: String?,
    val availableLanguages: MutableList<LanguageBean>?
)
