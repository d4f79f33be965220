/*
 * Carries a KYC result between Android components as a Parcelable, writing kycType, status, a 0/1
 * flag plus the nested card when present, then processedNotes; the creator must read them back in
 * that same order.
 */
package cn.com.torrovo.data.kyc

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import cn.com.torrovo.data.card.OpenCardBean

@Keep
data class KycResultBean(
    var kycType: String,
    var status: String?,
    var cardBean: OpenCardBean?,
    var processedNotes: String? = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(kycType)
            writeString(status)
            // The flag tells the reader whether card fields follow; without it the reader could
            // not tell where processedNotes begins.
            if (cardBean == null) {
                writeInt(0)
            } else {
                writeInt(1)
                cardBean!!.writeToParcel(dest, flags)
            }
            writeString(processedNotes)
        }
    }

    class KycResultBeanCreator : Parcelable.Creator<KycResultBean> {
        override fun createFromParcel(parcel: Parcel): KycResultBean {
            return KycResultBean(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    OpenCardBean.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<KycResultBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<KycResultBean> = KycResultBeanCreator()
    }
}
