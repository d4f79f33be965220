/*
 * Holds a message string and a type string, both nullable and defaulting to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class ChangeUserInfoData(var msg: String? = null,
                              var type: String? = null)
