package cn.com.torrovo.ui.card.otp.vm

import android.os.Parcel
import android.os.Parcelable
import cn.com.torrovo.common.mvvm.base.BaseViewModel

/**
 * The one-time-code page's view model. So far only the ways a code can be sent; the page's state
 * and calls are still to come.
 */
class OTPViewModel : BaseViewModel() {

    /** How the one-time code is sent; passed in a Parcel by its position. */
    enum class OTPVerifyType : Parcelable {
        EMAIL,
        PHONE,
        VOICE,
        GOOGLE,
        WHATSAPP,
        ZALO;

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ordinal)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OTPVerifyType> {
                override fun createFromParcel(parcel: Parcel): OTPVerifyType = entries[parcel.readInt()]
                override fun newArray(size: Int): Array<OTPVerifyType?> = arrayOfNulls(size)
            }
        }
    }
}
