/*
 * Serializes a map with non-null values to JSON and sends it to updateAccountConfig on the hgw API
 * as an application/json body.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient

suspend fun postMapRequest(map: HashMap<String, Any>) = ApiClient.hgwApi().updateAccountConfig(
    GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
)
