/*
 * Wraps a LanguageObjBean under obj, which is nullable and must be checked.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep

@Keep
data class LanguageDataBean(
    val obj: LanguageObjBean?
)
