/*
 * Tenant record that can be passed between Android components inside a Parcel; writeToParcel and
 * ParcelCreator must keep the same field order.
 */
package cn.com.torrovo.data.strategy

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SignalDetailsTenantBean(
    val id: String,
    val name: String?,
    val description: String?,
    val active: Int
): Parcelable {
    override fun describeContents(): Int  = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(active)
    }
    class ParcelCreator : Parcelable.Creator<SignalDetailsTenantBean> {
        /**
         * Reads fields in the order they were written (id, name, description, active); a null id
         * becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel) = SignalDetailsTenantBean(
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        )
        override fun newArray(size: Int) = arrayOfNulls<SignalDetailsTenantBean>(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SignalDetailsTenantBean> = ParcelCreator()
    }
}
