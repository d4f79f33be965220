/*
 * One copier row; equity, copy mode and account values all arrive as nullable strings, so numbers
 * need parsing before use.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StCopiersListBean(
    val avatar: String?,
    val portfolioId: String?,
    val nickname: String?,
    val masterTradeAccountNo: String?,
    val tradeAccountNo: String?,
    val equity: String?,
    val currency: String?,
    val copyMode: String?,
    val copyModeValue: String?,
    val serverId: String?
)
