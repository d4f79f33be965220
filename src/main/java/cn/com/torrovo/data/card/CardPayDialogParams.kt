/*
 * Carries one card payment order and an optional verification method between Android components as
 * a single Parcelable. The order is written first through its own writeToParcel, then the method,
 * and the creator reads them back in that same sequence.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable

data class CardPayDialogParams(
    val cardPayData: CardPayOrderData,
    val verifyMethod: Int?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flag: Int) {
        cardPayData.writeToParcel(dest, flag)
        // A 0/1 flag comes before the value so that null survives the trip. For example, method 2
        // writes 1 then 2, and null writes only 0.
        dest.writeInt(if (verifyMethod == null) 0 else 1)
        verifyMethod?.let { dest.writeInt(it) }
    }

    class CardPayDialogParamsCreator : Parcelable.Creator<CardPayDialogParams> {
        override fun newArray(size: Int): Array<CardPayDialogParams?> = arrayOfNulls(size)

        override fun createFromParcel(source: Parcel): CardPayDialogParams = CardPayDialogParams(
            CardPayOrderData.CREATOR.createFromParcel(source),
            if (source.readInt() == 0) null else source.readInt(),
        )
    }

    companion object {
        @JvmField
        val CREATOR = CardPayDialogParamsCreator()
    }
}
