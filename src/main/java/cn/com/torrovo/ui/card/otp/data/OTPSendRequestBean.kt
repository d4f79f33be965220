/*
 * Holds the inputs for sending an OTP code and flattens them into a Parcel so the request can be
 * passed between Android components. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them.
 */
package cn.com.torrovo.ui.card.otp.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import cn.com.torrovo.ui.card.otp.vm.OTPViewModel

@Keep
data class OTPSendRequestBean(

    var sendCodeType: OTPViewModel.OTPVerifyType? = null,
    var srcId: String? = null,
    var validCodes: String? = null,
    var verifyList: List<String>? = null,
    var eventTag: String = "",
    var businessId: String? = null,
): Parcelable {
    /**
     * Rebuilds the bean from a Parcel: the leading int tells whether sendCodeType follows, and a
     * missing eventTag falls back to an empty string.
     */
    constructor(parcel: Parcel) : this(
        // 处理可空枚举字段
        if (parcel.readInt() == 0) null else OTPViewModel.OTPVerifyType.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        // 处理可空字符串字段
        parcel.readString() ?: "",
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // 写入可空枚举字段
        if (sendCodeType == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            sendCodeType!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(srcId)
        parcel.writeString(validCodes)
        // A null list still round-trips as null, because createStringArrayList returns null for
        // it.
        parcel.writeStringList(verifyList)
        parcel.writeString(eventTag)
        parcel.writeString(businessId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OTPSendRequestBean> {
        override fun createFromParcel(parcel: Parcel) = OTPSendRequestBean(parcel)
        override fun newArray(size: Int): Array<OTPSendRequestBean?> = arrayOfNulls(size)
    }

}
