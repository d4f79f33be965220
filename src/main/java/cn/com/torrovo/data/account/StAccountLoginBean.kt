/*
 * Models a login response: a status code, a message and a nullable Data payload of account
 * identifiers and a token.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class StAccountLoginBean(
    val code:String?,
    val data:Data?,
    val msg:String?
){
    /**
     * Every field is a mutable nullable var that defaults to null, so Data() builds an empty
     * payload.
     */
    @Keep
    data class Data(
       var appUserId: String? = null,
       var token: String? = null,
       var stUserId: String? = null,
       var accountId: String? = null,
       var portfolioId: String? = null,
       var area: String? = null,
       var isAgent: Boolean? = null,
       var accountRegion: String? = null,
       var groupName: String? = null
    )
}
