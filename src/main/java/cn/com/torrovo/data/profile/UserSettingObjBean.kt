/*
 * One setting entry holding a code, an item name and a string value.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep

@Keep
data class UserSettingObjBean (
    val code: String?,
    val itemName: String?,
    val value: String?
)
