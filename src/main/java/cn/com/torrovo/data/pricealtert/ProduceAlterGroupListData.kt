/*
 * Groups alert entries under a group name and count, and carries the whole group across Parcels.
 * writeToParcel writes the name and the count. It then writes a flag telling whether list is null,
 * followed by the size and each item's own parcel data. ParcelCreator reads the fields in the same
 * order and rebuilds each item through ProduceAlterSymbolListData.CREATOR.
 */
package cn.com.torrovo.data.pricealtert

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep


@Keep
data class ProduceAlterGroupListData(
    val groupName: String? = "",
    var count: String? = "",
    var list: List<ProduceAlterSymbolListData>? = emptyList()
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(groupName)
        dest.writeString(count)
        // A null list writes only flag 0 and comes back as null, while an empty list writes flag 1
        // and size 0 and comes back as an empty list.
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(list!!.size)
            for (item in list!!) {
                item.writeToParcel(dest,flags)
            }
        }
    }

    class ParcelCreator : Parcelable.Creator<ProduceAlterGroupListData>{
        override fun createFromParcel(parcel: Parcel): ProduceAlterGroupListData {
            val groupName = parcel.readString()
            val count = parcel.readString()
            var list = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // Items are read back to back, so this only stays aligned if
                // ProduceAlterSymbolListData reads exactly what its writeToParcel wrote; for
                // example, size 2 reads two consecutive item blocks.
                ArrayList<ProduceAlterSymbolListData>(size).apply {
                    repeat(size) {
                        add( ProduceAlterSymbolListData.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            return ProduceAlterGroupListData(groupName,count,list)
        }

        override fun newArray(size: Int): Array<ProduceAlterGroupListData?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProduceAlterGroupListData> = ParcelCreator()
    }
}
