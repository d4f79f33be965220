/*
 * Makes a nullable list of nullable entries, each made of three nullable strings, passable through
 * an Android Parcel. writeToParcel emits a list presence flag, then the size, then a presence flag
 * before each entry. MsgInAppTypeDataCreator reads that same sequence back, so the two must change
 * together. Each Obj writes its own strings, and its creator rebuilds it from them.
 */
package cn.com.torrovo.data.msg

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class MsgInAppTypeData(val obj: List<Obj?>? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Example: the list [A, null] writes 1, then 2, then 1 followed by A's three strings, then
        // 0.
        if (obj == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(obj.size)
            var index: Int = 0
            val size: Int = obj.size
            while (index < size) {
                val item: Obj? = obj.get(index)
                if (item == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    item.writeToParcel(dest, flags)
                }
                ++index
            }
        }
    }

    @Keep
    data class Obj(val code: String? = null, var count: String? = null, val name: String? = null) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The order code, count, name must match the constructor argument order the creator
            // reads them into.
            dest.writeString(this.code)
            dest.writeString(this.count)
            dest.writeString(this.name)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Obj> = MsgInAppTypeObjCreator()
        }

        class MsgInAppTypeObjCreator : Parcelable.Creator<Obj> {
            override fun createFromParcel(parcel: Parcel): Obj {
                return Obj(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Obj?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MsgInAppTypeData> = MsgInAppTypeDataCreator()
    }

    class MsgInAppTypeDataCreator : Parcelable.Creator<MsgInAppTypeData> {

        override fun createFromParcel(parcel: Parcel): MsgInAppTypeData {
            return MsgInAppTypeData(
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val obj = ArrayList<Obj?>(size)
                    for (i in 0 until size) {
                        // a zero flag marks a null element
                        var item: Obj? = null
                        if (parcel.readInt() != 0) {
                            item = Obj.CREATOR.createFromParcel(parcel)
                        }
                        obj.add(item)
                    }
                    obj
                }
            )
        }

        override fun newArray(size: Int): Array<MsgInAppTypeData?> {
            return arrayOfNulls(size)
        }
    }
}
