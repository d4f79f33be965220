/*
 * Sends the same kind of JSON body to updateAccountConfig as postMapRequest, but accepts a map
 * whose values may be null.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient

suspend fun postMapRequestAlt(map: HashMap<String, Any?>) =
    ApiClient.hgwApi().updateAccountConfig(GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull()))
