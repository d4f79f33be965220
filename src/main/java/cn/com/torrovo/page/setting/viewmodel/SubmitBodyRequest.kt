/*
 * Sends a prebuilt body to the strategy trade API's updatePosition and returns whatever it yields.
 */
package cn.com.torrovo.page.setting.viewmodel

import unnamed.ApiClient
import okhttp3.RequestBody

class SubmitBodyRequest(private val body: RequestBody) {
    suspend operator fun invoke() : Any {
        // 发送请求
        return ApiClient.strategyTradeApi().updatePosition(body)
    }
}
