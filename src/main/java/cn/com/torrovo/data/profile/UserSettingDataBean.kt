/*
 * Wraps a nullable list of UserSettingObjBean entries under the field obj.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep

@Keep
data class UserSettingDataBean (
    val obj: MutableList<UserSettingObjBean>?
)
