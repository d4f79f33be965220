/*
 * Wallet balance record made Parcelable by hand. writeToParcel stores the fields in declaration
 * order. Each nullable Int or Double gets an int presence flag first (0 for null, 1 followed by
 * the value), while Strings go straight through writeString. AccountAssetCreator reads the same
 * sequence back positionally. Reordering, adding or removing a field on one side only shifts every
 * later read onto the wrong bytes.
 */
package cn.com.torrovo.data.wallet

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AccountAsset(
    val accountType: Int? = null,
    val totalCryptoBalance: String? = null,
    val totalOriginCryptoBalance: Double? = null,
    val totalFiatBalance: String? = null,
    val totalOriginFiatBalance: Double? = null,
    val percentage: Double? = null,
    val availableBalance: String? = null,
    val originAvailableBalance: Double? = null,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountAsset> = AccountAssetCreator()
    }

    /**
     * Returning 0 declares that no file descriptors are stored in the parcel.
     */
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // val "accountType"
            if (accountType == null) writeInt(0) else {
                // Flag 1 tells the reader a value follows; when the field is null only the 0 flag
                // is written and nothing else.
                writeInt(1)
                writeInt(accountType)
            }
            // val "totalCryptoBalance"
            writeString(totalCryptoBalance)
            // val "totalOriginCryptoBalance"
            if (totalOriginCryptoBalance == null) writeInt(0) else {
                writeInt(1)
                writeDouble(totalOriginCryptoBalance)
            }
            // val "totalFiatBalance"
            writeString(totalFiatBalance)
            // val "totalOriginFiatBalance"
            if (totalOriginFiatBalance == null) writeInt(0) else {
                writeInt(1)
                writeDouble(totalOriginFiatBalance)
            }
            // val "percentage"
            if (percentage == null) writeInt(0) else {
                writeInt(1)
                writeDouble(percentage)
            }
            // val "availableBalance"
            writeString(availableBalance)
            // val "originAvailableBalance"
            if (originAvailableBalance == null) writeInt(0) else {
                writeInt(1)
                writeDouble(originAvailableBalance)
            }
        }
    }

    class AccountAssetCreator : Parcelable.Creator<AccountAsset> {
        /**
         * Constructor arguments come in writeToParcel order. For example, a null accountType wrote
         * a single 0, so readInt() returns 0, yields null, and the next read starts at
         * totalCryptoBalance.
         */
        override fun createFromParcel(source: Parcel) = AccountAsset(
            source.run { if (readInt() == 0) null else readInt() },
            source.readString(),
            source.run { if (readInt() == 0) null else readDouble() },
            source.readString(),
            source.run { if (readInt() == 0) null else readDouble() },
            source.run { if (readInt() == 0) null else readDouble() },
            source.readString(),
            source.run { if (readInt() == 0) null else readDouble() },
        )

        /**
         * Returns a null-filled array of the requested length for the framework to fill.
         */
        override fun newArray(size: Int): Array<AccountAsset?> = arrayOfNulls(size)
    }
}
