/*
 * Opens a position for the given symbol via the strategy trade API.
 */
package cn.com.torrovo.trade.viewmodel

import okhttp3.RequestBody
import unnamed.ApiClient

suspend fun createOrderResponse(symbol: String, body: RequestBody) =
    ApiClient.strategyTradeApi().openPosition(symbol, body)
