/*
 * Holds a mutable ArrayList of Rule entries, null until assigned.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class LeverageRuleBean {

    var rules: ArrayList<Rule>? = null

}
