/*
 * Holds card payment settings, a nullable int switch and a nullable boolean permission, and writes
 * each one behind a 0/1 presence flag. The writer and the creator must keep the same order:
 * isFrictionless first, then allowEnableFrictionless.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardPaySettingData(
    /**
     * 免密支付总开关
     */
    var isFrictionless: Int? = null,
    val allowEnableFrictionless: Boolean? = null
) : Parcelable{
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt((if (isFrictionless == null) 0 else 1))
            isFrictionless?.let {
                dest.writeInt(it)
            }
            dest.writeInt((if (allowEnableFrictionless == null) 0 else 1))
            allowEnableFrictionless?.let {
                // The boolean is stored as an int after its flag, with true as 1 and false as 0.
                // For example, false writes 1 then 0.
                dest.writeInt(if (it) 1 else 0)
            }
        }

        class CardPaySettingDataCreator: Parcelable.Creator<CardPaySettingData> {
            override fun newArray(size: Int): Array<CardPaySettingData?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel) = CardPaySettingData(
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt() != 0
            )
        }

        companion object{
            @JvmField
            val CREATOR = CardPaySettingDataCreator()
        }
}
