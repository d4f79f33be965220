package cn.com.torrovo.trade.bean

import androidx.annotation.Keep

/**
 * What the landscape TradingView chart draws: the symbol ([nameEn]) and its base symbol, the
 * price digits and the chosen interval as a list position.
 */
@Keep
data class HKLineChartNetBean(
    var nameEn: String = "",
    var baseNameEn: String = "",
    var digits: Int = 2,
    var periodPosition: Int = 1
)
