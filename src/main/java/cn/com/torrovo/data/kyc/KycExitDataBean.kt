/*
 * Carries a card level, two flags, a title and two CharSequence contents, and flattens them to and
 * from an Android Parcel. writeToParcel and ParcelCreator must handle the fields in the same
 * order, because a Parcel stores values by position and not by name.
 */
package cn.com.torrovo.data.kyc

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import androidx.annotation.Keep

@Keep
data class KycExitDataBean(
    var cardLevel: String? = "",
    var isPoi: Boolean = true,
    var isUpgrade: Boolean = false,
    var title: String? = "",
    var content1: CharSequence? = "",
    var content2: CharSequence? = ""
) : Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardLevel)
        // Booleans travel as ints, 1 or 0, and the reader treats any non-zero value as true.
        dest.writeInt(if (isPoi) 1 else 0)
        dest.writeInt(if (isUpgrade) 1 else 0)
        dest.writeString(title)
        // TextUtils keeps supported spans and null values, where writeString would drop the
        // styling.
        TextUtils.writeToParcel(content1, dest, flags)
        TextUtils.writeToParcel(content2, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KycExitDataBean> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<KycExitDataBean> {
        override fun createFromParcel(parcel: Parcel) = KycExitDataBean(
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
            TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        )
        override fun newArray(size: Int): Array<KycExitDataBean?> = arrayOfNulls(size)
    }
}
