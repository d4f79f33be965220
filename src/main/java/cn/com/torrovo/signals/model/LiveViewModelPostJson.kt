/*
 * Converts params to a JSON string with GsonUtil, wraps it as an application/json request body,
 * and posts it through hgwApi's postJson, returning that call's result as Any.
 */
package cn.com.torrovo.signals.model

import cn.com.torrovo.util.GsonUtil

import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.ApiClient

suspend fun LiveViewModel.postJson(
    params: HashMap<String, Any>,
): Any{
    return ApiClient.hgwApi().postJson(
        GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
    )
}
