/*
 * Pairs a filter with margin settings and a time-point flag.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class Rule{
    var filter: RuleFilter? = null
    var margin: RuleMargin? = null
        /**
         * Read-only outside this class.
         */
        private set
    var isTimePoint: Boolean? = false
}
