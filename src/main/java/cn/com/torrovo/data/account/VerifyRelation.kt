/*
 * A record of status, user id and verify module code, each nullable and defaulting to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class VerifyRelation(
    val status: Int? = null,
    val userId: Int? = null,
    val verifyModuleCode: Int? = null
)
