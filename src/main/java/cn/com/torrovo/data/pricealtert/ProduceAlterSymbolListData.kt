/*
 * Holds a symbol's price-alert list with related string fields and quotes, and writes it to an
 * Android Parcel so it can be passed between components. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order: a presence flag and size for the
 * list, then nine strings, then the boolean as an int. CREATOR gives the framework access to the
 * constructor.
 */
package cn.com.torrovo.data.pricealtert

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class ProduceAlterSymbolListData(
    var list: List<ProduceAlterData>? = emptyList(),
    val login: String? = "",
    val serverId: String? = "",
    val symbol: String? = "",
    val baseSymbol: String? = "",
    val token: String? = "",
    val userId: String? = "",
    var bid: String? = "",
    var ask: String? = "",
    var rate: String? = "",
    var isShowList: Boolean = true
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            // A flag of 0 means the list was written as null; any other value means a size and
            // that many items follow.
            if (it == 0) {
                null
            } else {
                val size = parcel.readInt()
                // Each item is read through ProduceAlterData's CREATOR, so it has to consume
                // exactly what ProduceAlterData.writeToParcel wrote, or every later field is
                // misread.
                ArrayList<ProduceAlterData>(size).apply {
                    repeat(size) {
                        add(ProduceAlterData.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0 // Reading the boolean
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null and empty stay distinct: an empty list writes 1 then 0 and reads back as an empty
        // list, not null.
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list!!.size)
            list?.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // The strings must stay in the constructor's read order; swapping any two silently swaps
        // their values on the other side.
        parcel.writeString(login)
        parcel.writeString(serverId)
        parcel.writeString(symbol)
        parcel.writeString(baseSymbol)
        parcel.writeString(token)
        parcel.writeString(userId)
        parcel.writeString(bid)
        parcel.writeString(ask)
        parcel.writeString(rate)
        // On read, any nonzero int becomes true.
        parcel.writeInt(if (isShowList) 1 else 0) // Writing the boolean
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProduceAlterSymbolListData> {
        override fun createFromParcel(parcel: Parcel): ProduceAlterSymbolListData {
            return ProduceAlterSymbolListData(parcel)
        }

        override fun newArray(size: Int): Array<ProduceAlterSymbolListData?> {
            return arrayOfNulls(size)
        }
    }

}
