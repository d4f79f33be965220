package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * A live account a strategy can be created on: its id, currency, trading platform and server.
 */
@Keep
data class AccountBean(
    var accountId: String? = null,
    var currency: String? = null,
    var platform: String? = null,
    var serverId: String? = null,
)
