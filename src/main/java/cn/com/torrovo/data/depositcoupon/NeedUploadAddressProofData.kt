package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

/**
 * needUploadAddressProof "0" means no proof of address is needed before withdrawing.
 */
@Keep
data class NeedUploadAddressProofData(
    var obj: Obj? = null,
) {
    @Keep
    data class Obj(
        var needUploadAddressProof: String? = null,
        var msg: String? = null,
    )
}
