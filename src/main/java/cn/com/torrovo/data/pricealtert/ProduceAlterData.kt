/*
 * Describes one price alert, turns its coded fields into localized text, and carries it across
 * Android Parcels. getAlertName and getFrequencyName read string resources through the context
 * from AppContextProvider, so that context must be available whenever they run. writeToParcel
 * writes the seven strings and then isSelect as an int. ParcelCreator reads them back in the same
 * order straight into the constructor. CREATOR exposes that creator to the Parcelable machinery.
 */
package cn.com.torrovo.data.pricealtert

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import cn.com.torrovo.R

import unnamed.AppContextProvider

@Keep
data class ProduceAlterData(
    val alertType: String? = null,
    val direction: String? = null,
    var enable: String? = null,
    val id: String? = null,
    val value: String? = null,
    val frequency: String? = null,
    val isExecute: String? = null,
    var isSelect: Boolean = false
): Parcelable {
    fun getAlertName(): String {
        // For alertType "0" and "1", direction "0" picks the buy text and any other direction,
        // null included, picks the sell text; every alertType other than "0", "1" or "2", null
        // included, lands in the fall-percent branch.
        when (alertType) {
            "0" -> {
                return if (direction == "0") {
                    AppContextProvider.getContext().getString(R.string.buy_price_rises_above_x,value)
                } else {
                    AppContextProvider.getContext().getString(R.string.sell_price_rises_above_x,value)
                }
            }

            "1" -> {
                return if (direction == "0") {
                    AppContextProvider.getContext().getString(R.string.buy_price_falls_to_x,value)
                } else {
                    AppContextProvider.getContext().getString(R.string.sell_price_falls_to_x,value)
                }
            }

            "2" -> {
                // A percent sign is appended to value, so "5" becomes "5%", and a null value
                // becomes "null%" through the string template.
                return AppContextProvider.getContext().getString(R.string._d_rise_exceeds_x,"$value%")
            }

            else -> {
                return AppContextProvider.getContext().getString(R.string._d_fall_exceeds_x,"$value%")
            }
        }
    }

    fun getFrequencyName(): String {
        // Only "0" and "1" have their own texts; any other frequency, null included, falls through
        // to every_time.
        return if (frequency == "0") {
            AppContextProvider.getContext().getString(R.string.once_only)
        } else if (frequency=="1") {
            AppContextProvider.getContext().getString(R.string.once_every_24h)
        } else {
            AppContextProvider.getContext().getString(R.string.every_time)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Parcel values are read back by position, so this order must stay in step with the argument
     * order in ParcelCreator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(alertType)
        dest.writeString(direction)
        dest.writeString(enable)
        dest.writeString(id)
        dest.writeString(value)
        dest.writeString(frequency)
        dest.writeString(isExecute)
        // isSelect is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        dest.writeInt(if (isSelect) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<ProduceAlterData>{
        override fun createFromParcel(parcel: Parcel): ProduceAlterData {
            return ProduceAlterData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()!=0
            )
        }

        override fun newArray(size: Int): Array<ProduceAlterData?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProduceAlterData> = ParcelCreator()
    }

}
