/*
 * Groups commission tiers under one product group. Each nested tier keeps its currency, from/to
 * range, minimal/maximal limits, mode, type and value as nullable strings.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class CommissionsBean {
    var productGroup: String? = null
    var tiers: ArrayList<Tier>? = null

    @Keep
    class Tier {
        var currency: String? = null
        var from: String? = null
        var maximal: String? = null
        var minimal: String? = null
        var mode: String? = null
        var to: String? = null
        var type: String? = null
        var value: String? = null
    }
}
