/*
 * Holds one card payment order: amounts and currencies as strings, times as nullable longs. It
 * flattens them into a Parcel in a fixed field order, and the creator rebuilds the object by
 * reading the fields in exactly that order. Any field that is added, removed or moved must be
 * changed in both writeToParcel and createFromParcel together.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardPayOrderData(
    val cardNumber: String? = null,
    val estimatedFrozenAmount: String? = null,
    val estimatedFrozenCurrency: String? = null,
    val expireAt: Long? = null,
    val merchantName: String? = null,
    val orderNo: String? = null,
    val originalAmount: String? = null,
    val originalCurrency: String? = null,
    val serverTime: Long? = null,
    val transactionTime: Long? = null,
    val authForm: String? = null,
    val otpCode: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardNumber)
        dest.writeString(estimatedFrozenAmount)
        dest.writeString(estimatedFrozenCurrency)
        // Each nullable long has a 0/1 presence flag before its value. A null expireAt costs one
        // int, while a set one costs an int plus a long.
        dest.writeInt((if (expireAt == null) 0 else 1))
        expireAt?.let { dest.writeLong(it) }
        dest.writeString(merchantName)
        dest.writeString(orderNo)
        dest.writeString(originalAmount)
        dest.writeString(originalCurrency)
        dest.writeInt((if (serverTime == null) 0 else 1))
        serverTime?.let { dest.writeLong(it) }
        dest.writeInt((if (transactionTime == null) 0 else 1))
        transactionTime?.let { dest.writeLong(it) }
        dest.writeString(authForm)
        dest.writeString(otpCode)
    }

    class CardPayOrderDataCreator : Parcelable.Creator<CardPayOrderData> {
        override fun newArray(size: Int): Array<CardPayOrderData?> = arrayOfNulls(size)

        /**
         * The arguments are positional and mirror the write order. The three flag checks map back
         * to expireAt, serverTime and transactionTime in turn.
         */
        override fun createFromParcel(source: Parcel) = CardPayOrderData(
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else source.readLong(),
            if (source.readInt() == 0) null else source.readLong(),
            source.readString(),
            source.readString(),
        )
    }

    companion object {
        @JvmField
        val CREATOR = CardPayOrderDataCreator()
    }
}
