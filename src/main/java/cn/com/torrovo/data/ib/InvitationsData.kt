/*
 * Holds the user's invitation details, InvitationsObj, under obj, defaulting to null.
 */
package cn.com.torrovo.data.ib

import androidx.annotation.Keep

@Keep
data class InvitationsData(
    var obj: InvitationsObj? = null,
)
