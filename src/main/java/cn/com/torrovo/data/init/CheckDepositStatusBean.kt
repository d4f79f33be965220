/*
 * Wraps a deposit-check result, nested as data then obj, in a BaseBean subclass.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class CheckDepositStatusBean(
    var data: Data? = null
) : BaseBean() {
    /**
     * Unlike data, obj is non-null with no default.
     */
    @Keep
    data class Data(
        val obj: Obj
    )

    @Keep
    data class Obj(
        val isDepositMoney: String? = null
    )
}
