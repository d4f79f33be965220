/*
 * Nests the reply as obj, then list, then each account's id; every level may be null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The accounts statements can be e-mailed for.
 */
@Keep
data class AccountObjBean(
    var obj: AccountListBean? = null,
) {
    @Keep
    data class AccountListBean(
        var list: List<Account>? = null,
    ) {
        @Keep
        data class Account(
            var accountId: String? = null,
        )
    }
}
