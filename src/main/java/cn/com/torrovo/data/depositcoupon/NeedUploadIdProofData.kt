package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * Whether proof of identity and address must be uploaded before withdrawing.
 */
@Keep
data class NeedUploadIdProofData(
    var data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        var obj: Obj? = null,
    )

    @Keep
    data class Obj(
        var needUploadIdPoaProof: String? = null,
        var msg: String? = null,
    )
}
