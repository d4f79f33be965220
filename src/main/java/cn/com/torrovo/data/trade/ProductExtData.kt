/*
 * Wraps a nullable list of product extension records, one per symbol and server.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

import java.util.ArrayList

@Keep
class ProductExtData {

    @Keep
    class ProductExt {
        var createTime: String? = null
        var id: String? = null
        var leverage: String? = null
        var serverId: String? = null
        /**
         * status is the only field kept as a number; leverage and both timestamps stay strings.
         */
        var status: Int? = null
        var symbol: String? = null
        var updateTime: String? = null
    }

    var data: ArrayList<ProductExt>? = null
}
