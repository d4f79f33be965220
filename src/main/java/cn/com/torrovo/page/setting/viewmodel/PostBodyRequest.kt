/*
 * Posts a prebuilt request body with the symbol to the strategy trade API's getKLine, returning
 * its result.
 */
package cn.com.torrovo.page.setting.viewmodel

import unnamed.ApiClient
import okhttp3.RequestBody

class PostBodyRequest(private val body: RequestBody, private val symbol: String) {
    suspend operator fun invoke() : Any {
        // 发送请求
        return ApiClient.strategyTradeApi().getKLine(body, symbol)
    }
}
