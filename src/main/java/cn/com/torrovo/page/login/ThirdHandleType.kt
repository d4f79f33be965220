/*
 * Names the third-party sign-in sources and makes them Parcelable by writing the constant name,
 * which CREATOR maps back with valueOf.
 */
package cn.com.torrovo.page.login

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class ThirdHandleType: Parcelable {
    TELEGRAM, GOOGLE;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Reordering the constants does not change parceled values, because the name is written
        // and not the ordinal.
        dest.writeString(name)
    }

    class ThirdHandleTypeCreator : Parcelable.Creator<ThirdHandleType> {
        override fun createFromParcel(parcel: Parcel): ThirdHandleType {
            return ThirdHandleType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ThirdHandleType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThirdHandleType> = ThirdHandleTypeCreator()
    }
}
