package cn.com.torrovo.data.account

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The balance figures of one account; amounts are numbers sent as strings.
 */
@Keep
data class AccountDetail(
    var equity: String? = null,
    var currencyType: String? = null,
) : Serializable
