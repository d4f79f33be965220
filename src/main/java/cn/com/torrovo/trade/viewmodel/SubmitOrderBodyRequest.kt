/*
 * Submits an order request body through the strategy trade API's openOrder call.
 */
package cn.com.torrovo.trade.viewmodel

import okhttp3.RequestBody
import unnamed.ApiClient

suspend fun submitOrderBodyResponse(body: RequestBody) =
    ApiClient.strategyTradeApi().openOrder(body)
