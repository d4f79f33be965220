/*
 * Serializes the map to JSON with GsonUtil and posts it to submitJsonRequest on the hgw API as an
 * application/json body.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient

suspend fun postJsonMapRequest(map: HashMap<String, Any?>) = ApiClient.hgwApi().submitJsonRequest(
    GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
)
