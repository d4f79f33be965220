/*
 * Carries one card tier's offer terms (fees, bonuses, cashback caps, payment limits, apply
 * thresholds) as nullable fields, and lets Android pass it between components by flattening it
 * into a Parcel. writeToParcel emits the fields in declaration order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class OpenCardBean(
    var tierCode: String?,
    var recommend: Boolean?,
    var cardCurrency: String?,
    var issuanceFee: String?,
    var applyBonus: String?,
    var bonusCurrency: String?,
    var cashbackCap: String?,
    var redeemablePoints: String?,
    var ongoingCashbackCap: String?,
    var monthlyCashbackCapAmt: String?,
    var monthlyCashbackCapCurrency: String?,
    var supportVipCardDesign: Boolean?,
    var applyThreshold: List<String>?,
    var paymentLimitAmt: String?,
    var paymentLimitCurrency: String?,
    var singleMaximumAmt: String?,
    var singleMaximumCurrency: String?
) : Parcelable {
    /**
     * Each read must match writeToParcel's order. For the nullable Booleans, a leading 0 yields
     * null without reading a value int, so written ints 1,0 give false and a single 0 gives null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tierCode)
        // Presence flag for the nullable Boolean, followed by its value when present
        parcel.writeInt(if (recommend == null) 0 else 1)
        // Skipped for null, so the stream holds one int instead of two and the reader stays
        // aligned.
        recommend?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeString(cardCurrency)
        parcel.writeString(issuanceFee)
        parcel.writeString(applyBonus)
        parcel.writeString(bonusCurrency)
        parcel.writeString(cashbackCap)
        parcel.writeString(redeemablePoints)
        parcel.writeString(ongoingCashbackCap)
        parcel.writeString(monthlyCashbackCapAmt)
        parcel.writeString(monthlyCashbackCapCurrency)
        parcel.writeInt(if (supportVipCardDesign == null) 0 else 1)
        supportVipCardDesign?.let { parcel.writeInt(if (it) 1 else 0) }
        // A null list is written so that createStringArrayList returns null rather than an empty
        // list.
        parcel.writeStringList(applyThreshold)
        parcel.writeString(paymentLimitAmt)
        parcel.writeString(paymentLimitCurrency)
        parcel.writeString(singleMaximumAmt)
        parcel.writeString(singleMaximumCurrency)
    }

    /**
     * No file descriptors are stored, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpenCardBean> {
        override fun createFromParcel(parcel: Parcel): OpenCardBean {
            return OpenCardBean(parcel)
        }

        override fun newArray(size: Int): Array<OpenCardBean?> {
            return arrayOfNulls(size)
        }
    }
}
