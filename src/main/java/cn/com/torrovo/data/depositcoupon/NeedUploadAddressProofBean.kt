/*
 * Wraps the proof-of-address answer as the data of a BaseBean reply.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class NeedUploadAddressProofBean(
    var data: NeedUploadAddressProofData? = null
) : BaseBean()
