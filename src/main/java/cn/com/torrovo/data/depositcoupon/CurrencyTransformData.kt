/*
 * Nested holders in which data holds obj and obj holds money as a string, read as data?.obj?.money
 * because every level is nullable.
 */
package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class CurrencyTransformData(
    val data: Data?,
) : BaseBean() {
    @Keep
    data class Data(
        var obj: Obj? = null,
    )

    @Keep
    data class Obj(
        var money: String? = null, 
    )
}
