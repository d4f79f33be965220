/*
 * Carries one card operation history entry and makes it Parcelable by hand. writeToParcel and
 * createFromParcel must walk the twelve fields in the same order: each nullable number goes as an
 * int flag, 0 for null or 1 followed by the value, while strings are written directly since Parcel
 * strings can hold null.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardOperationHistoryItemBean(
    var id: Int?,
    var userId: Int?,
    var cardId: String?,
    var cardType: String?,
    var cardNo: String?,
    var operationType: Int?,
    var operationStyle: Int?,
    var reason: Int?,
    var note: String?,
    var createTimeMillis: Long?,
    var createTime: String?,
    var createUser: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the wire format; adding or reordering a field needs the same change in
     * createFromParcel, or every later read shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The !! is needed because id is a var property, so Kotlin cannot smart-cast it after
            // the null check.
            dest.writeInt(id!!)
        }
        if (userId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(userId!!)
        }
        dest.writeString(cardId)
        dest.writeString(cardType)
        dest.writeString(cardNo)
        if (operationType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(operationType!!)
        }
        if (operationStyle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(operationStyle!!)
        }
        if (reason == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(reason!!)
        }
        dest.writeString(note)
        if (createTimeMillis == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // createTimeMillis uses writeLong, so createFromParcel must read it with readLong
            // after its flag.
            dest.writeLong(createTimeMillis!!)
        }
        dest.writeString(createTime)
        dest.writeString(createUser)
    }

    companion object CREATOR : Parcelable.Creator<CardOperationHistoryItemBean> {
        /**
         * Each conditional reads the flag first and only then the value, matching the write side;
         * for example a null id consumes a single int.
         */
        override fun createFromParcel(parcel: Parcel): CardOperationHistoryItemBean {
            return CardOperationHistoryItemBean(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CardOperationHistoryItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
