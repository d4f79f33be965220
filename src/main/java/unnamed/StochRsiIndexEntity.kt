package unnamed

import androidx.annotation.Keep
import com.github.zaldavex.kchartlib.helper.bean.BaseIndexEntity

/** Stochastic RSI of a k-line item: K and D, from 0 to 100; NaN until computed. */
@Keep
class StochRsiIndexEntity : BaseIndexEntity() {
    var k: Float = Float.NaN
    var d: Float = Float.NaN
}
