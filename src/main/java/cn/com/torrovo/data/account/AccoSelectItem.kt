package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * One option of an account-opening select list (title, ID type, proof-of-address type).
 */
@Keep
data class AccoSelectItem(
    var id: Int? = null,
    var displayName: String? = null,
    var valueName: String? = null,
)
