/*
 * Carries a permission list, an OpenCardBean and a level string across Android Parcels through
 * hand-written serialization. writeToParcel and CardCoverParcelCreator.createFromParcel must agree
 * field by field: a presence int comes before each nullable field, and the level string comes
 * last.
 */
package cn.com.torrovo.data.card

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardCoverBean(
    val permissionList: List<BaseOpenCardPermissionBean>? = null,
    val originalBean: OpenCardBean? = null,
    val level: String = "",
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is a flag, then a count and one parcelable per permission, then a flag and the
     * OpenCardBean fields, then level. For example, two permissions and a null bean write 1, 2,
     * p1, p2, 0, level.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (permissionList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(permissionList.size)
            for (p in permissionList) {
                dest.writeParcelable(p, flags)
            }
        }
        if (originalBean == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            originalBean.writeToParcel(dest, flags)
        }
        dest.writeString(level)
    }

    class CardCoverParcelCreator : Parcelable.Creator<CardCoverBean> {
        override fun createFromParcel(source: Parcel): CardCoverBean {
            var permissionList: ArrayList<BaseOpenCardPermissionBean>? = null
            if (source.readInt() != 0) {
                var s = source.readInt()
                permissionList = ArrayList()
                while (s-- > 0) {
                    // The class loader is passed so the permission classes can be resolved, and a
                    // null entry throws.
                    val p = source.readParcelable<BaseOpenCardPermissionBean>(
                        CardCoverBean::class.java.getClassLoader()
                    )!!
                    permissionList.add(p)
                }
            }
            var originalBean: OpenCardBean? = null
            if (source.readInt() != 0) {
                originalBean = OpenCardBean.CREATOR.createFromParcel(source)
            }
            // level is read last to match the write order, and the !! relies on writeToParcel
            // always writing a non-null String.
            return CardCoverBean(permissionList, originalBean,source.readString()!!)
        }

        override fun newArray(i: Int): Array<CardCoverBean?> {
            return arrayOfNulls<CardCoverBean>(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardCoverBean> = CardCoverParcelCreator()
    }

}
