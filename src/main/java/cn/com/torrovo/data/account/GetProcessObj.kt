package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The answers the user gave so far in the account-opening guide.
 */
@Keep
data class GetProcessObj(
    var step: String? = null,
)
