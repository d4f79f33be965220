/*
 * Wraps one nullable WalletPoiResultBean, walletPoi, with no default.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

@Keep
data class KycPoiProofResultBean(
    var walletPoi: WalletPoiResultBean?
)
