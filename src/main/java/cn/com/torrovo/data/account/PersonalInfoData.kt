/*
 * Wraps one optional PersonalInfoObj, which is null when not supplied.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class PersonalInfoData(
   var obj: PersonalInfoObj? = null,
)
