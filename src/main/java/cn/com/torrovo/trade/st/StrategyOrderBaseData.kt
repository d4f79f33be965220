/*
 * Serializable holder for one strategy follow order. Every field is nullable and starts as null,
 * and amounts such as balance, equity and pnl are kept as strings.
 */
package cn.com.torrovo.trade.st

import androidx.annotation.Keep
import cn.com.torrovo.data.enums.EnumStrategyFollowState
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
class StrategyOrderBaseData : Serializable {
    var balance: String? = null
    var date: String? = null
    var equity: String? = null
    var followRequestId: String? = null
    var invested: String? = null
    var investmentCredit: String? = null
    var offerId: String? = null
    var pnl: String? = null
    var portfolioId: String? = null
    var profilePictureUrl: String? = null
    var reviewDate: String? = null
    var roi: String? = null
    var sharingDisabled: Boolean? = null
    var signalStrategyId: String? = null
    var signalStrategyName: String? = null
    var stopDate: String? = null
    var type: EnumStrategyFollowState? = null
}
