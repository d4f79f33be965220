/*
 * Holds the fields of a registration submission and passes them between Android components, either
 * by Java serialization or as a Parcel. writeToParcel and the Parcel constructor are a matched
 * pair that write and read every field in one fixed order, so they must always change together.
 */
package cn.com.torrovo.page

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

/**
 * Every property is mutable and has a default, so an instance can start empty and be filled in
 * step by step; styleType starts at 1, accountType and handleType at 0.
 */
data class RegisterRequestBean(//提交注册信息
        var mobile: String? = null,
        var referral: String? = null,
        var randStr: String? = null,
        var msgInfo: String? = null,
        var countryCode: String? = null,
        var countryName: String? = null,
        var countryNum: String? = null,
        var styleType: Int = 1,
        var smsCode: String? = null,
        var accountType: Int? = 0,
        var handleType: Int = 0,
        var readingProtocol: Boolean? = null,
        var email: String? = null,
        var pwd: String? = null,
) : Serializable, Parcelable {
        // Nullable values are stored as a presence flag followed by the value
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()) {
        }

        /**
         * The order here must match the Parcel constructor exactly, or every later read lands on
         * the wrong value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(mobile)
                parcel.writeString(referral)
                parcel.writeString(randStr)
                parcel.writeString(msgInfo)
                parcel.writeString(countryCode)
                parcel.writeString(countryName)
                parcel.writeString(countryNum)
                parcel.writeInt(styleType)
                parcel.writeString(smsCode)
                // For example, accountType 2 writes 1 then 2, while null writes only 0, which the
                // reader takes as absent and so skips the second read.
                if (accountType != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(accountType!!)
                } else {
                        parcel.writeInt(0)
                }
                parcel.writeInt(handleType)
                // true writes 1,1, false writes 1,0, and null writes only 0; the reader turns any
                // nonzero second int into true.
                if (readingProtocol != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(if (readingProtocol!!) 1 else 0)
                } else {
                        parcel.writeInt(0)
                }
                parcel.writeString(email)
                parcel.writeString(pwd)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field the Parcelable
         * framework uses to rebuild instances and arrays.
         */
        companion object CREATOR : Parcelable.Creator<RegisterRequestBean> {
                override fun createFromParcel(parcel: Parcel): RegisterRequestBean {
                        return RegisterRequestBean(parcel)
                }

                override fun newArray(size: Int): Array<RegisterRequestBean?> {
                        return arrayOfNulls(size)
                }
        }
}
