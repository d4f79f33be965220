package cn.com.torrovo.data.account

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The balance figures of one account; amounts are numbers sent as strings. upgradeable: the
 * account may move up to the next account group.
 */
@Keep
data class AccountDetail(
    var equity: String? = null,
    var currencyType: String? = null,
    var upgradeable: Boolean? = null,
) : Serializable
