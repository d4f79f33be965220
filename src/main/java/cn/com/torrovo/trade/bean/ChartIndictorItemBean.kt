/*
 * Carries one chart technical-indicator entry and makes it Parcelable by hand. writeToParcel
 * writes the six fields in constructor order, and Creator reads them back positionally in that
 * same order.
 */
package cn.com.torrovo.trade.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 技术指标item
 */
data class ChartIndictorItemBean(val type: String? = null,
                                 val indictor: String? = null,
                                 val itemType: Int = 1,
                                 var dataType: Int = 0,
                                 val isShow: Boolean = true,
                                 val priority: Int = 0
): Parcelable{

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Field order here is the parcel format: createFromParcel reads positionally, so reordering
   * either side shifts every later value.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(indictor)
    dest.writeInt(itemType)
    dest.writeInt(dataType)
    // isShow is written as the int 1 or 0, and any non-zero value reads back as true.
    dest.writeInt(if (isShow) 1 else 0)
    dest.writeInt(priority)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ChartIndictorItemBean> = Creator()
  }

  class Creator : Parcelable.Creator<ChartIndictorItemBean>{
    override fun createFromParcel(source: Parcel): ChartIndictorItemBean {
      return ChartIndictorItemBean(source.readString(), source.readString(),
          source.readInt(), source.readInt(),
          source.readInt() != 0, source.readInt())
    }

    override fun newArray(size: Int): Array<ChartIndictorItemBean?> {
     return arrayOfNulls(size)
    }
  }
}
