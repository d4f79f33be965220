/*
 * Holds eight nullable upgrade strings and implements Parcelable by hand. writeToParcel writes the
 * fields in declaration order, and the nested creator reads them back in that same order through
 * the primary constructor, so the two lists must always change together.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UpgradeCardBean(
    var cardId: String?,
    var userId: String?,     //会员UID
    var cardLevel: String?,   //会员层级
    var upgradeStatus: String?,     //升级状态
    var perMaxPayAmt: String?,     //单笔消费最高限额
    var maxYearlyAmt: String?,    //年度最高消费限额
    var perMaxPayAmtCurrency: String?,   //单笔货币种类
    var maxYearlyAmtCurrency: String?,  //年度货币种类
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the parcel layout; reordering or adding a field without matching
     * createFromParcel shifts every later value into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardId)
        dest.writeString(userId)
        dest.writeString(cardLevel)
        dest.writeString(upgradeStatus)
        dest.writeString(perMaxPayAmt)
        dest.writeString(maxYearlyAmt)
        dest.writeString(perMaxPayAmtCurrency)
        dest.writeString(maxYearlyAmtCurrency)
    }

    class UpgradeCardBeanCreator : Parcelable.Creator<UpgradeCardBean> {
        override fun createFromParcel(parcel: Parcel): UpgradeCardBean {
            return UpgradeCardBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<UpgradeCardBean?> {
            return arrayOfNulls<UpgradeCardBean>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeCardBean> = UpgradeCardBeanCreator()
    }
}
