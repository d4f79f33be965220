/*
 * Holds a margin type string and its list of level ranges.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class RuleMargin{
    var type: String? = null
    var levelRanges: ArrayList<LevelRange>? = null
}
