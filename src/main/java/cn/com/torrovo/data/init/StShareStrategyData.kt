package cn.com.torrovo.data.init

import androidx.annotation.Keep
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * @Desc 公共的正跟单单
 */
@Keep
data class StShareStrategyData(
    var profit: Double = 0.0,
    var isRefresh: Boolean = true,          //标识 是否已经刷新了实时价格

    // 冗余相关信号主页数据
    var followTotalProfit: Double = 0.0,
    var pnlUI: String?,
    var roi: Double = 0.0,
    var returnUI: String?,
    var balanceUI: String?,
    var equityUI: String?,
    var investedUI: String?,
    var totalShareProfitUI: String?,

    var balance: String?,
    var copyDate: String?,
    var followingStatus: String?,
    var hasPendingOrder: Boolean?,
    var pausedDate: String?,
    var investmentAmount: String?,
    var investmentCredit: String?,
    var marginUsed: Double = 0.0,
    var portfolioId: String?,
    var profilePictureUrl: String?,
    var profitShareRatio: String?,
    var strategyId: String?,
    var strategyName: String?,
    var stUserNickname: String?,
    var strategyNo: String?,
    var totalSharedProfit: Double = 0.0,
    var totalHistoryProfit: Double = 0.0,
    val minFollowAmount: String?,
    var positions: CopyOnWriteArrayList<ShareOrderData>?,
    var pendingClose: ArrayList<ShareOrderData>?,
    var pendingOpen: ArrayList<ShareOrderData>?,
    var totalSharedProfitUI: String?,
    var applyDate: String?,
    var reviewDate: String?,
    var reviewDeadline: String?,
    var copyExistingPositions: Boolean?,
    var copyMode: String?,
    var copyModeValue: Double?,
    var currency: String?,
    var equity: String?,
    var followRequestId: String?,
    var minVolRoundup: Boolean?,
    var status: String?,
    var stopLossPercentage: String?,
    var takeProfitPercentage: String?,

    var offerId: String?,
    var sharingDisabled: Boolean? = null,//跟随的该信号是否已关闭分润
)
