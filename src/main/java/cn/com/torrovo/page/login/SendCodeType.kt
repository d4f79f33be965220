/*
 * Lists the channels a verification code can be sent through, each with a string value. The
 * channels are Parcelable by constant name.
 */
package cn.com.torrovo.page.login

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class SendCodeType(val value: String) : Parcelable {
    PHONE("1"),
    WHATSAPP("2"),
    ZALO("3"),
    VOICE("4"),
    EMAIL("5");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the name is written, and value comes back with the constant that createFromParcel
        // finds.
        dest.writeString(name)
    }

    class SendCodeTypeCreator : Parcelable.Creator<SendCodeType> {
        override fun createFromParcel(parcel: Parcel): SendCodeType {
            // Throws on a null or unknown name.
            return SendCodeType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SendCodeType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SendCodeType> = SendCodeTypeCreator()
    }
}
