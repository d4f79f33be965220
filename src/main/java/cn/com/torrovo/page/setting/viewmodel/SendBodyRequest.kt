/*
 * Sends a prebuilt body to the trade API's updatePosition, paired with the event id read from
 * ThemeHelper at each call.
 */
package cn.com.torrovo.page.setting.viewmodel

import unnamed.ApiClient
import unnamed.ThemeHelper
import okhttp3.RequestBody

class SendBodyRequest(private val body: RequestBody) {
    suspend operator fun invoke() : Any {

        // 发送请求
        return ApiClient.tradeApi().updatePosition(ThemeHelper.getEventId(),  body)
    }
}
