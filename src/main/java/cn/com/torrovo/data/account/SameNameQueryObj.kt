/*
 * Holds a nullable activeAccountId and a nullable existUnderReviewAccount flag.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class SameNameQueryObj(
    var activeAccountId: String?,
    var existUnderReviewAccount: Boolean?
)
