/*
 * Carries a card's management details and makes them a Parcelable so they can be passed between
 * Android components. writeToParcel writes six strings, then a nullable boolean, another string,
 * and two more nullable booleans. CREATOR.createFromParcel reads them back in that exact order, so
 * any field change must be made on both sides together. Each nullable boolean takes a presence
 * int, followed by a value int only when it is present.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardManagerResultBean(
    var cardHolderName: String? = "",
    var cardNo: String? = "",
    var cardStatus: String? = "",
    var cardLevel: String? = "",
    var cardType: String? = "",
    var cardholderId: String? = "",
    var enableUpgradeLimit: Boolean? = false,
    var poaAuditStatus: String? = null,
    val showPaymentSettingsMenu: Boolean?=null,
    val googlePaySwitch: Boolean?=false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardManagerResultBean> =
            object : Parcelable.Creator<CardManagerResultBean> {
                // Arguments are positional and evaluated left to right, so each readInt pair reads
                // the presence flag before the value. For example, the ints 1,0 give false, and a
                // lone 0 gives null.
                override fun createFromParcel(parcel: Parcel) =
                    CardManagerResultBean(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    )

                override fun newArray(size: Int) = arrayOfNulls<CardManagerResultBean>(size)
            }
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardHolderName)
        dest.writeString(cardNo)
        dest.writeString(cardStatus)
        dest.writeString(cardLevel)
        dest.writeString(cardType)
        dest.writeString(cardholderId)
        // Null is written as a single 0 with no value int, so the reader must skip its second read
        // in that case.
        if (enableUpgradeLimit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (enableUpgradeLimit == true) 1 else 0)
        }
        dest.writeString(poaAuditStatus)
        if (showPaymentSettingsMenu == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (showPaymentSettingsMenu == true) 1 else 0)
        }
        if (googlePaySwitch == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (googlePaySwitch == true) 1 else 0)
        }
    }

}
