/*
 * Holds a product with its selection state and search key, and implements Parcelable by hand. The
 * Parcel constructor must read fields in the same order writeToParcel writes them: the product as
 * Serializable, the selection as an int 1 or 0, then the key. A null key is read back as an empty
 * string.
 */
package cn.com.torrovo.trade.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import cn.com.torrovo.data.init.ShareProductData
import unnamed.ShareProductCopier

@Keep
data class SymbolItemBean(
    var product: ShareProductData,
    var isSelected: Boolean,
    var searchKey: String = ""
) : Parcelable {
    /**
     * Calling copy() alone would share the same product reference, so the product is passed
     * through ShareProductCopier instead.
     */
    fun deepCopy(): SymbolItemBean {
        return copy(
            product = ShareProductCopier.copy(product),
            isSelected = isSelected,
            searchKey = searchKey
        )
    }

    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as ShareProductData,
        parcel.readInt() != 0,
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(product)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(searchKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<SymbolItemBean> {
        override fun createFromParcel(parcel: Parcel): SymbolItemBean {
            return SymbolItemBean(parcel)
        }

        override fun newArray(size: Int): Array<SymbolItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
