/*
 * Response bean with a mutable, nullable OpenWalletObj payload that starts as null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
class OpenWalletBean : BaseBean() {
    var data: OpenWalletObj? = null
}
