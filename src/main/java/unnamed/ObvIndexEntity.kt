package unnamed

import androidx.annotation.Keep
import com.github.zaldavex.kchartlib.helper.bean.BaseIndexEntity

/** OBV (on-balance volume) of a k-line item and its moving average; NaN until computed. */
@Keep
class ObvIndexEntity : BaseIndexEntity() {
    var obv: Float = Float.NaN
    var maObv: Float = Float.NaN
}
