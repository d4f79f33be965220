/*
 * Holds the settings of one strategy offer and lets Android pass it between components through
 * Parcelable. writeToParcel writes every field in a fixed order, and createFromParcel reads them
 * back in that same order. Nullable Int and Boolean fields are preceded by a presence flag. Any
 * new field must be added at the same position on both sides.
 */
package cn.com.torrovo.data.strategy

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class StrategyOfferBean(
    var offerNo: Int? = 1,
    var active: Boolean = false,
    var activeUI: Boolean = false,
    var profitShareRatio: String? = "0.00",
    var settlementFrequency: String? = "2",
    var currentSettlementFrequency: String? = null,
    var nextSettlementFrequency: String? = null,
    var nextSettlementTime: String? = null,
    var targetAudience: String = "1",
    var accessMode: String = "2",
    var expiryDate: String = "31/12/9999",
    var maxCopiers: String = "-1",
    var minInvestmentPerCopy: String? = null,
    var minLotsPerOrder: String? = null,
    var minLotsMultiplePerOrder: String? = null,
    var minLotsRatioPerOrder: String? = null,
    var shareUrl: String? = null,
    var remark: String? = null,
    var offerId: String? = null,
    var isEditOpen: Boolean? = false,
    var currency: String? = null,
):Parcelable {

    companion object CREATOR : Parcelable.Creator<StrategyOfferBean> {
        /**
         * Reading out of order would shift every later field. The four non-null strings are
         * unwrapped with !!, so a parcel holding null in those slots throws here.
         */
        override fun createFromParcel(parcel: Parcel): StrategyOfferBean {
            return StrategyOfferBean(
                offerNo = if (parcel.readInt() == 0) null else parcel.readInt(),
                active = parcel.readInt() != 0,
                activeUI = parcel.readInt() != 0,
                profitShareRatio = parcel.readString(),
                settlementFrequency = parcel.readString(),
                currentSettlementFrequency = parcel.readString(),
                nextSettlementFrequency = parcel.readString(),
                nextSettlementTime = parcel.readString(),
                targetAudience = parcel.readString()!!,
                accessMode = parcel.readString()!!,
                expiryDate = parcel.readString()!!,
                maxCopiers = parcel.readString()!!,
                minInvestmentPerCopy = parcel.readString(),
                minLotsPerOrder = parcel.readString(),
                minLotsMultiplePerOrder = parcel.readString(),
                minLotsRatioPerOrder = parcel.readString(),
                shareUrl = parcel.readString(),
                remark = parcel.readString(),
                offerId = parcel.readString(),
                isEditOpen = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                currency = parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size that holds only nulls.
         */
        override fun newArray(size: Int): Array<StrategyOfferBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A nullable Int is written as a flag followed by the value: 5 becomes 1 then 5, while
        // null writes only 0. The reader turns that 0 back into null.
        offerNo?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        // Booleans are written as 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (active) 1 else 0)
        dest.writeInt(if (activeUI) 1 else 0)
        dest.writeString(profitShareRatio)
        dest.writeString(settlementFrequency)
        dest.writeString(currentSettlementFrequency)
        dest.writeString(nextSettlementFrequency)
        dest.writeString(nextSettlementTime)
        // These four strings are non-null, so writing them never writes null.
        dest.writeString(targetAudience)
        dest.writeString(accessMode)
        dest.writeString(expiryDate)
        dest.writeString(maxCopiers)
        dest.writeString(minInvestmentPerCopy)
        dest.writeString(minLotsPerOrder)
        dest.writeString(minLotsMultiplePerOrder)
        dest.writeString(minLotsRatioPerOrder)
        dest.writeString(shareUrl)
        dest.writeString(remark)
        dest.writeString(offerId)
        // Three states are kept: null writes 0, false writes 1 then 0, and true writes 1 then 1.
        isEditOpen?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
        // Currency comes last here and is also read last.
        dest.writeString(currency)
    }
}
