package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The review state of the user's live account application.
 */
@Keep
data class AccountAuditObj(
    var accountAuditStatus: String? = null,
)
