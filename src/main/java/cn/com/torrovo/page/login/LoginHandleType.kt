/*
 * Lets the two login handle types travel in an Intent or Bundle: writeToParcel stores the
 * constant's name and CREATOR turns that name back into the constant.
 */
package cn.com.torrovo.page.login

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class LoginHandleType: Parcelable {
    PHONE, EMAIL;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    class LoginHandleTypeCreator : Parcelable.Creator<LoginHandleType> {
        override fun createFromParcel(parcel: Parcel): LoginHandleType {
            // Throws if the string read is null or names no constant.
            return LoginHandleType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LoginHandleType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginHandleType> = LoginHandleTypeCreator()
    }
}
