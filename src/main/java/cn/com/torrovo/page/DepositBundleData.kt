/*
 * Carries a deposit request between Android components as a Parcelable: the trading account,
 * currency, coupon ids, amounts, rate, card and bank details, pay type, a credit-image Uri and a
 * flag for whether the pay type may change. writeToParcel and CREATOR must use one shared field
 * order, because a parcel is read back position by position.
 */
package cn.com.torrovo.page

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class DepositBundleData(
    var mt4AccountId: String? = null,
    var currency: String? = null,
    var couponId: String? = null,
    var userCouponId: String? = null,
    var orderAmount: String? = null,
    var realAmount: String? = null,
    var url: String? = null,
    var depositRate: String? = null,
    var title: String? = null,
    var tradeType: Int? = null,
    var depositeFrom: String? = null,
    var isDepositeMuchOf: Int? = null,
    var cardName: String? = null,
    var cardNumber: String? = null,
    var cardYear: String? = null,
    var cardMonth: String? = null,
    var cardCvv: String? = null,
    var bankName: String? = null,
    var payType: String? = null,
    var creditPath: Uri? = null,
    var canChangePayType: Boolean = true,
    var couponSource: String? = null
) : Parcelable {
    /**
     * No file descriptors or other special objects are flagged, so this returns 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any added field must go in at the same position here and in the CREATOR constructor call, or
     * every field after it will be misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(mt4AccountId)
        writeString(currency)
        writeString(couponId)
        writeString(userCouponId)
        writeString(orderAmount)
        writeString(realAmount)
        writeString(url)
        writeString(depositRate)
        writeString(title)
        // A nullable Int is written as a presence flag: null writes only 0, while a value of 3
        // writes 1 and then 3.
        tradeType.let {
            if (it == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(it)
            }
        }

        writeString(depositeFrom)
        isDepositeMuchOf.let {
            if (it == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(it)
            }
        }
        writeString(cardName)
        writeString(cardNumber)
        writeString(cardYear)
        writeString(cardMonth)
        writeString(cardCvv)
        writeString(bankName)
        writeString(payType)
        // The Uri is written as a Parcelable and is rebuilt by readParcelable with this class's
        // loader.
        writeParcelable(creditPath, flags)
        // The Boolean is stored as the int 1 or 0.
        writeInt(if (canChangePayType) 1 else 0)
        writeString(couponSource)

    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DepositBundleData> {
            // A flag of 0 gives null without consuming a value, and a non-zero flag reads the next
            // int.
            override fun createFromParcel(source: Parcel): DepositBundleData = DepositBundleData(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt().takeIf { it != 0 }?.let { source.readInt() },
                source.readString(),
                source.readInt().takeIf { it != 0 }?.let { source.readInt() },
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readParcelable(DepositBundleData::class.java.classLoader),
                source.readInt() != 0,
                source.readString()
            )

            // Makes an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<DepositBundleData?> = arrayOfNulls(size)
        }
    }
}
