/*
 * Describes a card payment limit as two amount strings and a progress float. It is a
 * BaseOpenCardPermissionBean whose type is 4. Only the three constructor values are written to the
 * parcel.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardPaymentDiamondFullBean(
    var paymentLimitAmt:String,
    var maximum:String,
    var progress: Float,
) : BaseOpenCardPermissionBean(), Parcelable {

	/**
	 * type is not written to the parcel, so a rebuilt object gets 4 again from this initializer.
	 */
	override var type: Int = 4

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paymentLimitAmt)
        dest.writeString(maximum)
        dest.writeFloat(progress)
    }

    class CardPaymentDiamondFullBeanCreator : Parcelable.Creator<CardPaymentDiamondFullBean> {
        override fun newArray(size: Int): Array<CardPaymentDiamondFullBean?> = arrayOfNulls(size)

		override fun createFromParcel(source: Parcel): CardPaymentDiamondFullBean =
			CardPaymentDiamondFullBean(
				source.readString()!!,
				source.readString()!!,
				source.readFloat())
    }

	companion object {
        @JvmField
        val CREATOR = CardPaymentDiamondFullBeanCreator()
	}
}
