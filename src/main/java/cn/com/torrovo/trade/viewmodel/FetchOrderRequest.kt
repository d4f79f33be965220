/*
 * Opens a position via the trade API, using the session's server ID and the given order type.
 */
package cn.com.torrovo.trade.viewmodel

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.UserSession

suspend fun fetchOrderResponse(orderType: String, body: RequestBody) =
    ApiClient.tradeApi().openPosition(UserSession.getServerId(), orderType, body)
