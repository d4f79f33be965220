/*
 * Carries a nullable list of WebTVObj between Android components through a Parcel. writeToParcel
 * and CREATOR.createFromParcel must agree on layout: an int flag for null, then the size, then
 * each item in WebTVObj's own format; reading in another order would misalign every later value.
 */
package cn.com.torrovo.data.discover

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class WebTVData : Parcelable {
    var obj: MutableList<WebTVObj>? = null


    constructor(
        obj: MutableList<WebTVObj>?
    ) {
        this.obj = obj
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null marker, then the list size followed by each item
        obj?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebTVData> {
        override fun createFromParcel(parcel: Parcel): WebTVData {
            val webTVData = WebTVData(
                (
                        if (parcel.readInt() != 0) {
                            val listSize = parcel.readInt()
                            // Slots fill in order, one item read per slot; for example, flag 1 and
                            // size 2 rebuild two WebTVObj in the sequence they were written.
                            MutableList(listSize) {
                                WebTVObj.CREATOR.createFromParcel(parcel)
                            }
                        } else null)
            )
            return webTVData
        }

        override fun newArray(size: Int): Array<WebTVData?> {
            return arrayOfNulls(size)
        }
    }
}
