/*
 * Checks each response's JSON body for business error codes without consuming it. Some codes
 * become EventBus posts, and one updates the stored regions and then throws HttpCodeException. If
 * parsing yields null or no code matches, the original response passes through unchanged. Any
 * exception raised during the check is reported with the URL and raw body, the response is closed,
 * and the exception is rethrown.
 */
package cn.com.torrovo.common.http

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.event.RegionErrorData
import cn.com.torrovo.common.event.TokenErrorData
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.util.GsonUtil

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import okhttp3.Interceptor
import okhttp3.Response

import org.json.JSONObject

import unnamed.CrashReporter
import unnamed.DomainRegions
import org.greenrobot.eventbus.EventBus
import unnamed.HttpCodeException
import unnamed.LogUtil
import unnamed.UserSession

class HttpCodeInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Declared outside the try so the catch can include the raw body in its reports; it stays
        // empty if peeking fails.
        var response = ""
        val request = chain.request()
        val originResponse = chain.proceed(request)
        try {
            // peekBody copies the body without consuming it, so the original response can still be
            // returned and read downstream; Long.MAX_VALUE lets the whole body be buffered.
            response = originResponse.peekBody(Long.MAX_VALUE).string()
            val type = object : TypeToken<ApiResponse<Any>>() {}.type
            val apiResponse = GsonUtil.fromJson<ApiResponse<Any>>(response, type)
            if (apiResponse == null) {
                return originResponse
            }
            val responseCode = apiResponse.code()
            when (responseCode) {
                "V70000" -> {
                    EventBus.getDefault().post("login_error_high_frequency_ip")
                }
                // token errors are reported as a login error event
                "V50002" -> {
                    // data() must be a String holding JSON; any other type throws
                    // ClassCastException, which the catch reports as an OtherException.
                    val msgInner = GsonUtil.fromJson(apiResponse.data() as String?, TokenErrorData::class.java)
                    msgInner?.let {
                        EventBus.getDefault().post(DataEvent("login_error_of_token", it))
                    }
                }
                "1010100026" -> {
                    val msgInner = GsonUtil.fromJson(apiResponse.data() as String?, TokenErrorData::class.java)
                    msgInner?.let {
                        EventBus.getDefault().post(DataEvent("login_error_of_token", it))
                    }
                }
                // region mismatch: store the regions returned by the server and fail the request
                "669" -> {
                    // Throws JSONException, which is reported below, if data is not JSON object
                    // text; optString gives an empty string when obj is absent.
                    val jsonObject = JSONObject(apiResponse.data().toString())
                    val obj = jsonObject.optString("obj")
                    // Uses the nested obj string when present, otherwise data itself, as the
                    // region payload.
                    val jsObject = if (obj.isNullOrBlank()) apiResponse.data() as String? else obj
                    val data = GsonUtil.fromJson(jsObject, RegionErrorData::class.java) ?: return originResponse

                    // For logged-in users both domains are updated from the payload, skipping
                    // blank regions; otherwise only the stored region account is cleared.
                    if (UserSession.isLoggedIn()) {
                        if (!data.userRegion.isNullOrBlank()) {
                            DomainRegions.setNontradeDomain(data.userRegion, true)
                        }
                        if (!data.accountRegion.isNullOrBlank()) {
                            DomainRegions.setTradeDomain(data.accountRegion, true)
                        }
                    } else {
                        SpManager.setRegionAccount("")
                    }

                    LogUtil.log(
                        "DomainManager",
                        "httpCodeInterceptor: 区域错误, 登录区域=${data.userRegion}, 账号区域=${data.accountRegion} url ${request.url}"
                    )

                    throw HttpCodeException(
                        apiResponse.code(),
                        "${apiResponse.message()} url is ${request.url}",
                        "${request.url}"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is JsonSyntaxException) {
                CrashReporter.recordException(Exception("Report JsonSyntaxException url=${request.url},data=$response"))
            } else if (e is IllegalStateException) {
                CrashReporter.recordException(Exception("Report IllegalStateException url=${request.url},data=$response"))
            } else {
                CrashReporter.recordException(Exception("Report OtherException exception=$e, url=${request.url},data=$response"))
            }
            // The response is not returned on this path, so it is closed before rethrowing to
            // release its body and connection.
            originResponse.close()
            throw e
        }

        return originResponse
    }
}
