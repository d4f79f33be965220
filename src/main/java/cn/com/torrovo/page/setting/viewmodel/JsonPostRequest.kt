/*
 * Serializes the params map to JSON with GsonUtil and posts it with the symbol to the trade API's
 * queryKline; each invoke builds a fresh body.
 */
package cn.com.torrovo.page.setting.viewmodel

import unnamed.ApiClient
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class JsonPostRequest(private val params: HashMap<String, Any>, private val symbol: String) {
    suspend operator fun invoke() : Any {
        val requestBody = GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
        return ApiClient.tradeApi().queryKline(requestBody, symbol)
    }
}
