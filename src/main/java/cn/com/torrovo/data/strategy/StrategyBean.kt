/*
 * Holds one copy-trading strategy record and flattens it into an Android Parcel so it can pass
 * between components, with StrategyBeanCreator (reached through CREATOR) rebuilding it.
 * writeToParcel writes values in the exact order the creator reads them back, so both sides must
 * change together: adding, dropping or reordering one field on only one side shifts every later
 * read and corrupts the rest of the object. Nullable non-string values are written as an int flag
 * (0 for null, 1 for present) followed by the value. Nested beans and the offer list are written
 * inline through their own writeToParcel.
 */
package cn.com.torrovo.data.strategy

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 跟单策略
 */

@Keep
data class StrategyBean(
    var stUserId: String? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    /**
     * 策略ID
     */
    var strategyId: String? = null,
    var strategyName: String? = null,
    var description: String? = null,
    var sourceAccount: String? = null,
    var sourceAccountServerId: String? = null,
    var sourceAccountPlatform: String? = null,
    var sourceAccountCurrency: String? = null,
    var currency: String? = null,
    var paymentAccount: String? = null,
    var paymentAccountServerId: String? = null,
    var paymentAccountPlatform: String? = null,
    var paymentAccountCurrency: String? = null,
    var profitShareRatio: String? = "0.00",
    var copierReview: Boolean = false,
    var reviewType: String? = null,
    var minInvestmentPerCopy: String? = null,
    var minLotsPerOrder: String? = "0.01",
    var minLotsMultiplePerOrder: String? = "0.1",
    var minLotsRatioPerOrder: String? = "1",
    var nextSettlementTime: String? = null,
    var settlementFrequency: String? = null,
    var currentSettlementFrequency: String? = null,
    var nextSettlementFrequency: String? = null,
    var comments: String? = null,
    var copiers: Int? = null,
    var totalCopiers: Int? = null,
    var months: String? = null,
    var returnRate: String? = null,
    var riskLevel: String? = null,
    var winRate: String? = null,
    var country: String? = null,//用户地区
    val tenant: SignalDetailsTenantBean? = null,
    var daysJoin: String? = null,
    var strategyNo: String? = null,//策略编号
    var followerStatus: Boolean? = false,//是否跟随了此策略
    var pendingApplyApproval: Boolean = false,//是否已经申请了此策略
    //跟单历史专用
    val copyDate: String? = null,
    val appliedDate: String? = null,
    val owner: Boolean = false,
    val offLine: Boolean = false,
    val summaryData: StrategyBean? = null,
    val followAmount: String? = null,//跟随金额
    val copyAum: String? = null,
    val totalReceivedProfit: String? = null,//跟随收益

    //创作章节下的策略使用
    var localCreateTime: Long? = null,

    //跟单信息的ID
    var portfolioId: String? = null,
    //跟单的订单ID
    var followRequestId: String? = null,
    var totalFansCount: String? = null,//粉丝数量
    var totalWatchingCount: String? = null,//isWatching = true 的数量
    var watchingStatus: Boolean = false,//关注状态
    //是否允许更新结算周期
    var allowToUpdateSettlementFrequency: Boolean? = null,
    //待结算利润
    var pendingProfit: String? = null,
    //跟单帐号ID
    var loginAccountId: String? = null,
    //跟单帐号币种
    var loginAccountCurrency: String? = null,
    //是否是对冲策略
    var isProfitShieldStrategy: Boolean? = null,
    //评论高级分析
    var totalScore: String? = null,
    //上下架策略ID
    var offerId: String? = null,
    // 是否上架：true-上架 ,false-下架
    var active: Boolean? = null,
    // 是否过期下架 true-是 ,false-否
    var isExpired: Boolean? = null,
    var accessMode: String? = null,
    var targetAudience: String? = null,
    var activateNum: String? = null,
    var offerNum: String? = null,
    var offers: ArrayList<StrategyOfferBean>? = null,
    // 是否允许被跟单，true-不允许，false-允许
    var sharingDisabled: Boolean? = null
) : Parcelable {

    // Returns 0 because the flattened form carries no file descriptors or other special objects.
    override fun describeContents(): Int {
        return 0
    }

    // Strings go straight to writeString, which stores null itself and needs no flag. Every other
    // value follows the flag or 1/0 encodings below, in constructor order, ending with
    // sharingDisabled.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(stUserId)
            writeString(nickname)
            writeString(avatar)
            writeString(strategyId)
            writeString(strategyName)
            writeString(description)
            writeString(sourceAccount)
            writeString(sourceAccountServerId)
            writeString(sourceAccountPlatform)
            writeString(sourceAccountCurrency)
            writeString(currency)
            writeString(paymentAccount)
            writeString(paymentAccountServerId)
            writeString(paymentAccountPlatform)
            writeString(paymentAccountCurrency)
            writeString(profitShareRatio)
            // A non-null Boolean is one int, 1 or 0. The reader treats any non-zero value as true.
            writeInt(if (copierReview) 1 else 0)
            writeString(reviewType)
            writeString(minInvestmentPerCopy)
            writeString(minLotsPerOrder)
            writeString(minLotsMultiplePerOrder)
            writeString(minLotsRatioPerOrder)
            writeString(nextSettlementTime)
            writeString(settlementFrequency)
            writeString(currentSettlementFrequency)
            writeString(nextSettlementFrequency)
            writeString(comments)
            // A nullable Int takes a presence flag and then the value. For example, copiers = 5
            // writes 1, 5, while null writes only 0, so the reader must check the flag before
            // reading a second int.
            if (copiers == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(copiers!!)
            }
            if (totalCopiers == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(totalCopiers!!)
            }
            writeString(months)
            writeString(returnRate)
            writeString(riskLevel)
            writeString(winRate)
            writeString(country)
            // tenant is written inline by its own writeToParcel after the flag. The reader decodes
            // it with SignalDetailsTenantBean.CREATOR, so that class's write and read order must
            // also match for the fields after it to line up.
            if (tenant == null) {
                writeInt(0)
            } else {
                writeInt(1)
                tenant.writeToParcel(dest, flags)
            }
            writeString(daysJoin)
            writeString(strategyNo)
            // A nullable Boolean takes two ints, a flag and then 1 or 0. For example,
            // followerStatus = false writes 1, 0, and null writes only 0, which keeps false and
            // null distinct after a round trip.
            if (followerStatus == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (followerStatus!!) 1 else 0)
            }
            writeInt(if (pendingApplyApproval) 1 else 0)
            writeString(copyDate)
            writeString(appliedDate)
            writeInt(if (owner) 1 else 0)
            writeInt(if (offLine) 1 else 0)
            // summaryData is itself a StrategyBean, so this call recurses, and the parcel grows
            // with every level of nested summary.
            if (summaryData == null) {
                writeInt(0)
            } else {
                writeInt(1)
                summaryData.writeToParcel(dest, flags)
            }
            writeString(followAmount)
            writeString(copyAum)
            writeString(totalReceivedProfit)
            // The flag is an int and the value follows as a long, which matches the creator's
            // readInt then readLong.
            if (localCreateTime == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(localCreateTime!!)
            }
            writeString(portfolioId)
            writeString(followRequestId)
            writeString(totalFansCount)
            writeString(totalWatchingCount)
            writeInt(if (watchingStatus) 1 else 0)
            if (allowToUpdateSettlementFrequency == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (allowToUpdateSettlementFrequency!!) 1 else 0)
            }
            writeString(pendingProfit)
            writeString(loginAccountId)
            writeString(loginAccountCurrency)
            if (isProfitShieldStrategy == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isProfitShieldStrategy!!) 1 else 0)
            }
            writeString(totalScore)
            writeString(offerId)
            if (active == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (active!!) 1 else 0)
            }
            if (isExpired == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isExpired!!) 1 else 0)
            }
            writeString(accessMode)
            writeString(targetAudience)
            writeString(activateNum)
            writeString(offerNum)
            // The list is written as a flag, its size and then each offer in list order. Two
            // offers write 1, 2, offer A, offer B. An empty list writes 1, 0 and reads back as an
            // empty list, not null.
            if (offers == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(offers!!.size)
                offers?.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
            // This is the last value written, so it must stay the last value read in the creator.
            if (sharingDisabled == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (sharingDisabled!!) 1 else 0)
            }
        }
    }

    // Parcel looks up the static CREATOR field by name. @JvmField exposes it as a plain static
    // field instead of a companion getter, which that lookup needs.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StrategyBean> = StrategyBeanCreator()
    }

}
