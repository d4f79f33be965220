/*
 * Pairs an integer icon resource id with optional currency JSON data.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class WalletCurrencyData(
    val iconResId: Int,
    val jsonData: WalletCurrencyJsonData? = null
) {
    /**
     * These three getters return null whenever jsonData is null.
     */
    val description: String?
        get() = jsonData?.description
    val key: String?
        get() = jsonData?.key
    val value: String?
        get() = jsonData?.value
}
