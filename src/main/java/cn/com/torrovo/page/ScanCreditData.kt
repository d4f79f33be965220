/*
 * Carries the seven nullable string fields of a card scan result between Android components as a
 * Parcel. @Keep leaves the class and its members unchanged when the build shrinks code.
 */
package cn.com.torrovo.page

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep//stop 混淆
data class ScanCreditData(var bank_name: String?, var card_num: String?, var valid_date: String?, var card_type: String?, var is_fake: String?, var request_id: String?, var success: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The strings go out in declaration order, and the Parcel constructor reads them back in that
     * order; writeString stores null itself, so no presence flag is needed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bank_name)
        parcel.writeString(card_num)
        parcel.writeString(valid_date)
        parcel.writeString(card_type)
        parcel.writeString(is_fake)
        parcel.writeString(request_id)
        parcel.writeString(success)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScanCreditData> {
        override fun createFromParcel(parcel: Parcel): ScanCreditData {
            return ScanCreditData(parcel)
        }

        override fun newArray(size: Int): Array<ScanCreditData?> {
            return arrayOfNulls(size)
        }
    }
}
