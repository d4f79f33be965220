/*
 * Rebuilds a StrategyBean from a Parcel by reading values in the same order
 * StrategyBean.writeToParcel wrote them and passing each one as a named constructor argument.
 * Kotlin evaluates named arguments in the order they are written at the call site, so the order of
 * this listing is the read order, whatever the constructor's own parameter order is. Fields with a
 * flag read an int first and read the value only when that int is non-zero.
 */
package cn.com.torrovo.data.strategy

import android.os.Parcel
import android.os.Parcelable

/**
 * Android reaches this object only through StrategyBean.CREATOR.
 */
class StrategyBeanCreator : Parcelable.Creator<StrategyBean> {
    /**
     * Each `if (parcel.readInt() == 0) null else …` reads the flag first, and the value read in
     * the else branch happens only when the flag was non-zero. This keeps the cursor in step with
     * the writer. Constructor defaults such as profitShareRatio "0.00" or minLotsPerOrder "0.01"
     * are not restored here: a null that was written reads back as null.
     */
    override fun createFromParcel(parcel: Parcel): StrategyBean {
        // Nested tenant and summaryData objects are decoded in place by their own CREATORs.
        // summaryData calls back into this same method, so a chain of summaries is rebuilt level
        // by level.
        return StrategyBean(
            stUserId = parcel.readString(),
            nickname = parcel.readString(),
            avatar = parcel.readString(),
            strategyId = parcel.readString(),
            strategyName = parcel.readString(),
            description = parcel.readString(),
            sourceAccount = parcel.readString(),
            sourceAccountServerId = parcel.readString(),
            sourceAccountPlatform = parcel.readString(),
            sourceAccountCurrency = parcel.readString(),
            currency = parcel.readString(),
            paymentAccount = parcel.readString(),
            paymentAccountServerId = parcel.readString(),
            paymentAccountPlatform = parcel.readString(),
            paymentAccountCurrency = parcel.readString(),
            profitShareRatio = parcel.readString(),
            copierReview = parcel.readInt() != 0,
            reviewType = parcel.readString(),
            minInvestmentPerCopy = parcel.readString(),
            minLotsPerOrder = parcel.readString(),
            minLotsMultiplePerOrder = parcel.readString(),
            minLotsRatioPerOrder = parcel.readString(),
            nextSettlementTime = parcel.readString(),
            settlementFrequency = parcel.readString(),
            currentSettlementFrequency = parcel.readString(),
            nextSettlementFrequency = parcel.readString(),
            comments = parcel.readString(),
            copiers = if (parcel.readInt() == 0) null else parcel.readInt(),
            totalCopiers = if (parcel.readInt() == 0) null else parcel.readInt(),
            months = parcel.readString(),
            returnRate = parcel.readString(),
            riskLevel = parcel.readString(),
            winRate = parcel.readString(),
            country = parcel.readString(),
            tenant = if (parcel.readInt() == 0) null else SignalDetailsTenantBean.CREATOR.createFromParcel(parcel),
            daysJoin = parcel.readString(),
            strategyNo = parcel.readString(),
            followerStatus = if (parcel.readInt() == 0) null else parcel.readInt()!= 0,
            pendingApplyApproval = parcel.readInt() != 0,
            copyDate = parcel.readString(),
            appliedDate = parcel.readString(),
            owner = parcel.readInt() != 0,
            offLine = parcel.readInt() != 0,
            summaryData = if (parcel.readInt() == 0) null else StrategyBean.CREATOR.createFromParcel(parcel),
            followAmount = parcel.readString(),
            copyAum = parcel.readString(),
            totalReceivedProfit = parcel.readString(),
            localCreateTime = if (parcel.readInt() == 0) null else parcel.readLong(),
            portfolioId = parcel.readString(),
            followRequestId = parcel.readString(),
            totalFansCount = parcel.readString(),
            totalWatchingCount = parcel.readString(),
            watchingStatus = parcel.readInt() != 0,
            allowToUpdateSettlementFrequency = if (parcel.readInt() == 0) null else parcel.readInt()!= 0,
            pendingProfit = parcel.readString(),
            loginAccountId = parcel.readString(),
            loginAccountCurrency = parcel.readString(),
            isProfitShieldStrategy = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            totalScore = parcel.readString(),
            offerId = parcel.readString(),
            active = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            isExpired = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            accessMode = parcel.readString(),
            targetAudience = parcel.readString(),
            activateNum = parcel.readString(),
            offerNum = parcel.readString(),
            offers = if (parcel.readInt() ==0) null else arrayListOf<StrategyOfferBean>().apply {
                // Reads the size int the writer put after the flag and then decodes that many
                // offers in the same order, so the list order survives the round trip. A size of 0
                // yields an empty list.
                repeat(parcel.readInt()) {
                    add(StrategyOfferBean.CREATOR.createFromParcel(parcel))
                }
            },
            sharingDisabled = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        )
    }

    /**
     * Gives Parcel an array of the requested size filled with nulls, which it fills when reading
     * arrays of this type.
     */
    override fun newArray(size: Int): Array<StrategyBean?> {
        return arrayOfNulls(size)
    }
}
