/*
 * Calls the trade API's pending-order endpoint with the session's server ID and the given order
 * type.
 */
package cn.com.torrovo.trade.viewmodel

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.UserSession

suspend fun updatePendingOrderResponse(orderType: String, body: RequestBody) =
    ApiClient.tradeApi().getPendingOrder(UserSession.getServerId(), orderType, body)
