/*
 * Models a trade-account login result on top of BaseBean; its nullable data object carries group
 * name, token, region and default domain.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class TradeAccountLoginBean(var data: TradeAccountLoginBean.Data?) : BaseBean() {
    @Keep
    class Data {
        var groupName: String? = null
        var token: String? = null
        val accountRegion: String? = null
        val defaultDomain: String? = null
    }
}
