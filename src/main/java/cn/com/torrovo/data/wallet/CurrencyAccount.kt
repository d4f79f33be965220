/*
 * Holds one currency's wallet figures as nullable strings, plus an optional AccountAsset list, and
 * carries them between Android components through a Parcel. writeToParcel writes the ten strings
 * in declaration order and then the list; Creator.createFromParcel reads back in exactly that
 * order, so the two methods must change together. CREATOR exposes the Creator in the way Android
 * expects for Parcelable types.
 */
package cn.com.torrovo.data.wallet

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CurrencyAccount(
    val currency:String?="",//币种 Code
    val currencyWholeName:String?="",//币种全称
    val balance:String?="",//币种余额
    val currencyValue:String?="",//币种估值
    val availableBalance:String?="",//币种可用余额
    val availableFiatBalance:String?="",//可用余额法定货币估值
    val frozen:String?="",//账户冻结金额
    val frozenFiat:String?="",//账户冻结法定货币估值
    val totalYield:String?="",//累计收益
    val totalFiatYield:String?="",//累计收益法定货币估值
    val accountAssetRes:MutableList<AccountAsset>?=null//额外参数

) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(currency)
        dest.writeString(currencyWholeName)
        dest.writeString(balance)
        dest.writeString(currencyValue)
        dest.writeString(availableBalance)
        dest.writeString(availableFiatBalance)
        dest.writeString(frozen)
        dest.writeString(frozenFiat)
        dest.writeString(totalYield)
        dest.writeString(totalFiatYield)
        // A 0 flag marks a null list and a 1 flag a present one, so an empty list (flag 1, size 0)
        // reads back as an empty list, not null.
        if (accountAssetRes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size goes before the items so the reader knows how many AccountAsset records
            // follow; two assets write 1, 2, then each asset's own fields.
            dest.writeInt(accountAssetRes!!.size)
            for (accountAsset in accountAssetRes!!) {
                accountAsset.writeToParcel(dest, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<CurrencyAccount> {
        override fun createFromParcel(parcel: Parcel): CurrencyAccount {
            val currency = parcel.readString()
            val currencyWholeName = parcel.readString()
            val balance = parcel.readString()
            val currencyValue = parcel.readString()
            val availableBalance = parcel.readString()
            val availableFiatBalance = parcel.readString()
            val frozen = parcel.readString()
            val frozenFiat = parcel.readString()
            val totalYield = parcel.readString()
            val totalFiatYield = parcel.readString()
            var accountAssetRes: MutableList<AccountAsset>? = null
            // Any nonzero flag means a list follows; a mismatch with the write order would shift
            // every later read.
            if (parcel.readInt() != 0) {
                accountAssetRes =  mutableListOf<AccountAsset>()
                val listSize = parcel.readInt()
                for (i in 0 until listSize) {
                    accountAssetRes.add(AccountAsset.CREATOR.createFromParcel(parcel))
                }
            }
            return CurrencyAccount(currency, currencyWholeName, balance, currencyValue, availableBalance, availableFiatBalance, frozen, frozenFiat, totalYield, totalFiatYield, accountAssetRes)
        }

        override fun newArray(n: Int): Array<CurrencyAccount?> {
            return arrayOfNulls(n)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrencyAccount> = CurrencyAccount.Creator()
    }
}
