/*
 * Holds the account, symbol, security and match-group lists of a rule's filter; each may be null.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class RuleFilter{
    var accounts: ArrayList<String>? = null
    var symbols: ArrayList<String>? = null
    var securities: ArrayList<String>? = null
    var matchGroups: ArrayList<String>? = null
}
