/*
 * Holds seven nullable Telegram profile strings and implements Parcelable by hand. writeToParcel
 * writes them in declaration order, and ParcelCreator, exposed as CREATOR, reads them back in that
 * same order.
 */
package cn.com.torrovo.data.profile

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TelegramH5ResBean (
    val id:String?,
    val first_name:String?,
    val last_name:String?,
    val auth_date:String?,
    val hash:String?,
    val username:String?,
    val photo_url:String?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match the reads in createFromParcel; reordering either side shuffles the
        // fields.
        dest.writeString(id)
        dest.writeString(first_name)
        dest.writeString(last_name)
        dest.writeString(auth_date)
        dest.writeString(hash)
        dest.writeString(username)
        dest.writeString(photo_url)
    }

    class ParcelCreator : Parcelable.Creator<TelegramH5ResBean> {
        override fun createFromParcel(parcel: Parcel): TelegramH5ResBean {
            // Each readString fills the next constructor parameter by position.
            return TelegramH5ResBean(
                parcel.readString(),parcel.readString(),
                parcel.readString(),parcel.readString(),
                parcel.readString(),parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TelegramH5ResBean?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        /**
         * JvmField makes CREATOR a static Java field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TelegramH5ResBean> = ParcelCreator()
    }


}
