/*
 * Holds one demo account's fields as nullable strings, including numeric values such as equity and
 * leverage, plus a display flag.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class DemoAccountItem(
    var mt4AccountId: String?,
    var mt4AccountType: String?,
    var accountTypeName: String?,
    var accountServer: String?,
    var currency: String?,
    var equity: String?,
    var isArchive: String?,
    var margin: String?,
    var balance: String?,
    var leverage: String?,
    var platFrom: String?,
    var accountRegion: String?,
    var showAccountInfo: Boolean = false
)
